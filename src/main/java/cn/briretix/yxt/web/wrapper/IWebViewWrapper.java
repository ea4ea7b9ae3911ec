/*
 * A web page holder as the app's pages and bridges use it (WebViewWrapper implements it): its
 * view, the engine's web view, loading, the JavaScript bridge and the page's orientation.
 */
package cn.briretix.yxt.web.wrapper;

import android.view.View;
import android.webkit.ValueCallback;

import cn.briretix.yxt.web.impl.IWebView;

public interface IWebViewWrapper {

    View getView();

    IWebView getWebView();

    void destroy();

    void loadUrl(String url);

    void addJavascriptInterface(Object jsInterface, String tag);

    void evaluateJavascript(String script, ValueCallback<String> callback);

    void toPortrait();

    void toLandscape();
}
