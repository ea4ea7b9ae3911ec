/*
 * Phone-layout version of the mall page. It inflates its own layout and prepares the picture
 * helper, handler, keyboard height and receivers. It then builds the mall URL and a WebViewWrapper
 * whose onCompleted callback inserts the web view into the shop_layout container and loads that
 * URL. A productId given to the constructor is consumed the first time the page finishes loading
 * and sent to the page through goToMarketProducts after 200 ms. While resumed and not hidden, the
 * fragment is BackManager's back listener; back presses first ask the page's window.nativeBack()
 * and, failing that, fall back to the web view's own history.
 */
package com.briretix.student.lib.market.phone;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import cn.briretix.yxt.base.RecordJavaScriptInterface;
import cn.briretix.yxt.base.base.BackManager;
import cn.briretix.yxt.base.base.SinglePageFragment;
import cn.briretix.yxt.homework.ZyFragmentNew;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.url.SingleUrlGetter;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;

import net.evtatec.image.picturelib.PictureProcess;

public class SShopFragmentNewWeb extends ZyFragmentNew implements BackManager.BackListener {
    RelativeLayout view;
    @Deprecated
    public static final String NAVIGATE_USER = "navigate_to_user_fragment";
    public static final String GOTOMARKET = "go_to_market";
    public static final String GO_TO_MARKET_DETAIL = "go_to_market_detail";
    public static final String PRODUCT_ID = "product_id";
    private String initMallQuery;

    public SShopFragmentNewWeb() {
    }

    public SShopFragmentNewWeb(String id) {
      this.teacherId = id;
    }

    /**
     * Stores both ids in inherited fields; productId drives the one-time product jump in
     * onPageFinished.
     */
    public SShopFragmentNewWeb(String id, String productId){
        this.teacherId = id;
        this.productId = productId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_fragment_new_layout, container, false);

        mRoot = (RelativeLayout) view.findViewById(R.id.shop_layout);
        // mContext is assigned before initWebView runs, because the URL builder there takes it as
        // an argument.
        mContext = getActivity();
        mPictureProcess = new PictureProcess(this);
        mPictureProcess.setOrientation(1);
        mBaseHandler = new SinglePageFragment.WeakHandler(this);
        getKeyBoardHeight();
        initReceiver();
        // Runs last, after the handler, picture helper and receivers exist, and only creates the
        // wrapper; the actual view is attached later in onCompleted.
        initWebView(view);

        return view;
    }

    public void initWebView(final View view) {
        // Unlike the pad version, only "state_back_button" is read and no page title is passed;
        // the flag stays false when the arguments or the key are missing.
        boolean backBtnState = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            backBtnState = bundle.getBoolean("state_back_button");
        }
        String url = SingleUrlGetter.shopFragmentNew(mContext, teacherId, backBtnState);
        // initMallQuery must be set through setInitMallQuery before onCreateView to take effect; a
        // null or empty value leaves the URL as built.
        if (!TextUtils.isEmpty(initMallQuery)) {
            url = SingleUrlGetter.appendRawQuery(url, initMallQuery);
        }
        YXTLog.d("zh", "商城: " + url);
        webView = new WebViewWrapper(getActivity());
        // Effectively final copy of the reassigned url, so the anonymous listener can capture it.
        String pageUrl = url;
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                ((RelativeLayout)view.findViewById(R.id.shop_layout)).addView(webView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setWebContentsDebuggingEnabled((view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(pageUrl);
                YXTLog.d(TAG, "sshopframent:url:"+pageUrl);
                webView.addJavascriptInterface(SShopFragmentNewWeb.this, "upimeNative_");
                webView.addJavascriptInterface(SShopFragmentNewWeb.this, "p403");
            }

            @Override
            public void onPageFinished() {
                super.onPageFinished();
                // productId is cleared before the delayed call, so later page-finished events do
                // not repeat the jump.
                if (!TextUtils.isEmpty(productId)) {
                    final String finalDetailId = productId;
                    productId = null;
                    new Handler().postDelayed(() -> goToMarketProducts(finalDetailId), 200);
                }
            }
        });

    }

    public void setInitMallQuery(String initMallQuery) {
        this.initMallQuery = initMallQuery;
    }

    private static final String TAG = SShopFragmentNewWeb.class.getName();

    @Override
    public String getName() {
        return "商城";
    }

    @Override
    public void onResume() {
        JsUtil.exeAppForeground(webView);
        if (!isHidden()) {
            BackManager.setBackListener(this);
        }
        // A new RecordJavaScriptInterface is built on every resume, bound to the current wrapper;
        // the pad version builds it once, when the view is created.
        mRecordJavaScriptInterface = new RecordJavaScriptInterface(getContext(), webView);
        super.onResume();
    }

    @Override
    public void onPause() {
        BackManager.setBackListener(null);
        super.onPause();
        JsUtil.exeAppBackground(webView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        BackManager.setBackListener(hidden?null:this);
    }

    public void goToMarketProducts(String params) {
        YXTLog.d(TAG, "params: " + params);
        // Null becomes an empty string, so the page always receives a string argument.
        if (params == null) {
            params = "";
        }
        JsUtil.exeWinGoToMarketProducts(webView, params);
    }

    public void goToTeacherDetail(String teacherId) {
        YXTLog.d(TAG, "teacherId: " + teacherId);
        if (teacherId == null) {
            teacherId = "";
        }
        JsUtil.exeWinGoToMarketTeacherById(webView, teacherId);
    }

    @Override
    public boolean onBackPressed() {
        // The result of window.nativeBack() arrives asynchronously. When it is the string "null"
        // (the script produced no value or null), the web view steps back in its own history. The
        // boolean returned below does not wait for that result and is always the negation of the
        // inherited inmain flag.
        if (webView != null) {
            webView.evaluateJavascript("window.nativeBack();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (s.equals("null")) {
                        webView.goBack();
                    }
                }
            });
        }
        return !inmain;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
