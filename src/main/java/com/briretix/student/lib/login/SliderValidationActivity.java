/*
 * Hosts a local slider-captcha HTML page in a web view and hands the page's verdict back to
 * whichever screen started this activity. initView builds the wrapper, exposes this activity to
 * page scripts as "jsBridge" and loads the asset page. When the page finishes loading, loadData
 * fetches a captcha id on an IO thread and passes it into the page's loadValidata function on the
 * main thread. The page answers through getData, which returns RESULT_OK with the result under
 * "INTENT_VALIDATION_RESULT", or through getDataFail, which just finishes.
 */
package com.briretix.student.lib.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseWebViewActivity;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.model.CapaChaId;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SliderValidationActivity extends BaseWebViewActivity{
    private WebViewWrapper webview;
    private static final String TAG = SliderValidationActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider_validation);
        initView();
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    private void initView(){
        FrameLayout webviewContainer = findViewById(R.id.webview);
        webview = new WebViewWrapper(this);
        // The base class's mWebView points at the same wrapper, which is why onDestroy clears both
        // references.
        mWebView = webview;
        webviewContainer.setBackgroundColor(getResources().getColor(R.color.transact_bg));
        webview.attachTo(webviewContainer);
        webview.setProperty();
        webview.setLoadWithOverviewMode(true);
        webview.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setJavaScriptEnabled(true);//启用js
        // Page scripts can call only the @JavascriptInterface methods below, getData and
        // getDataFail, through this name.
        webview.addJavascriptInterface(this,"jsBridge");
        webview.getView().setBackgroundColor(getResources().getColor(R.color.transact_bg));

        // Fetching the id only after the page has loaded ensures loadValidata already exists when
        // the script is evaluated.
        WebViewWrapper.Listener listener = new WebViewWrapper.Listener() {
            @Override
            public void onPageLoadFinished() {
                loadData();
            }
        };

        webview.setListener(listener);
        webview.loadUrl("file:///android_asset/slidervalidation.html");
    }

    @Override
    protected void onDestroy() {
        if (null != webview) {
            webview.destroy();
            webview = null;
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadData(){

        // AutoDispose ends the request with the activity's lifecycle. On a failed fetch onError
        // finishes the activity, as getDataFail does.
        RetrofitHelper.getService().getCapaChaId()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SliderValidationActivity.this)))
                .subscribe(new Observer<CapaChaId>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CapaChaId capaChaId) {
                        // onDestroy nulls webview, so a response arriving after destruction is
                        // dropped here.
                        if (null == webview) return;
                        // The id is embedded as a single-quoted JavaScript string argument.
                        String js = "javascript:loadValidata('" + capaChaId.getCaptchaId() + "')";
                        webview.evaluateJavascript(js,null);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        YXTLog.d(TAG, "getCapaChaId failed:" + e);
                        finish();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Bridge calls arrive on a WebView background thread, so setting the result and finishing are
     * posted to the UI thread.
     */
    @JavascriptInterface
    public void getData(String result){
        YXTLog.d(TAG,"JsBridge:" + result);
        // An empty result is ignored and the activity stays open.
        if (TextUtils.isEmpty(result))return;
        runOnUiThread(()->{
            Intent intent = new Intent();
            intent.putExtra("INTENT_VALIDATION_RESULT",result);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @JavascriptInterface
    public void getDataFail(String result){
        System.out.println("JsBridge:" + result);
        runOnUiThread(()->{
            finish();
        });
    }
}
