/*
 * Shows a web page in a borderless, title-less dialog and lets the page's JavaScript close the
 * dialog, report a token error as a broadcast, or write to the log. The web view wrapper is
 * created in the constructor. Only when the wrapper reports completion is its view added to the
 * layout, resized, configured and pointed at the url. When changeWidth is set, setSize and onStart
 * together give the dialog a fixed width and a height taken from the screen height.
 */
package com.briretix.student.lib.clazz.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import cn.briretix.yxt.commonui.util.screen.ScreenUtils;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.web.jsb.JsbUtil;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;

public class TTestReportDialogWeb extends Dialog {
    private static final String TAG = "TTestReportDialogWeb";

    private RelativeLayout viewLayout;

    private boolean changeWidth = false;

    /**
     * This constructor never sets url, so the page later loaded is whatever url holds, which is
     * null here.
     */
    public TTestReportDialogWeb(Context context) {
        super(context);
        this.context = context;
        initWebView();
        setCanceledOnTouchOutside(false);
        // A ColorDrawable with colour 0 is fully transparent, so only the inflated layout's own
        // background is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public TTestReportDialogWeb(Context context, String url,boolean changeWidth) {
        super(context);
        this.context = context;
        this.url = url;
        this.changeWidth = changeWidth;
        initWebView();
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    Context context;
    private String url;

    WebViewWrapper webView;

    public void initWebView() {
        // Android requires window features to be requested before setContentView, so these two
        // calls must stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_test_reporter);
        // The context must be an Activity, or this cast throws ClassCastException.
        webView =new WebViewWrapper((Activity) context);
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // The layout is looked up only here, so a setSize call before completion finds
                // viewLayout null and does nothing.
                viewLayout = findViewById(R.id.rlParent);
                setSize();
                viewLayout.addView(webView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setWebContentsDebuggingEnabled(
                        (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);

                webView.setProperty();
                webView.loadUrl(url);
                // The same dialog object is registered under two names, so pages that use either
                // name reach the same three annotated methods.
                webView.addJavascriptInterface(TTestReportDialogWeb.this, "upimeNative_");
                webView.addJavascriptInterface(TTestReportDialogWeb.this,"p403");
            }
        });
    }

    @JavascriptInterface
    public  void navigationBack(String json){
        dismiss();
    }

    @JavascriptInterface
    public  void tokenError(String json){
        context.sendBroadcast(new Intent("token error no tip"));
    }

    @JavascriptInterface
    public void writeLog(String message) {
        JsbUtil.writeLog(message);
    }

    private void setSize() {
        if(viewLayout != null && changeWidth){
            ViewGroup.LayoutParams layoutParams = viewLayout.getLayoutParams();
            // Width is fixed at 600 dp and height is the screen height less 40 dp; with a 1600 px
            // screen where 40 dp is 80 px, the height is 1520 px.
            layoutParams.width = ViewUtil.dp2px(context, 600);
            layoutParams.height = ScreenUtils.getScreenHeightPixels(context) - ViewUtil.dp2px(context, 40);
            viewLayout.setLayoutParams(layoutParams);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Dialogs built without changeWidth keep their default window attributes.
        if(!changeWidth){
            return;
        }
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.height = ScreenUtils.getScreenHeightPixels(context);
        mWindow.setAttributes(lp);
    }
}
