/*
 * Wraps a WebView for the local player with the engine choice left unforced. It installs the
 * alternate chrome and view clients before each load.
 */
package cn.briretix.yxt.web.wrapper;

import android.app.Activity;

public class LocalPlayerWebviewWrapper extends WebViewWrapper {

    /**
     * 构造
     * @param activity activity
     */
    public LocalPlayerWebviewWrapper(Activity activity) {
        super(activity, false, false);
    }

    @Override
    public void loadUrl(String url) {
        mIWebView.setWebChromeClient2();
        mIWebView.setWebViewClient2();
        mIWebView.loadUrl(url);
    }
}
