/*
 * Stand-in for the Chromium WebView (crwebview) class org.chromium.android_crwebview.webkit.WebView
 * (not the library). The browser engine is not in this build: this plain stand-in is a frame that
 * keeps its settings, clients, JavaScript interfaces and the URLs it was asked to load (with
 * back navigation), and shows nothing; it runs no page and no script, like Robolectric's WebView.
 */
package org.chromium.android_crwebview.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.chromium.android_crwebview.aw.AwContents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebView extends FrameLayout {
    private static String dataDirectorySuffix;
    private static boolean contentsDebuggingEnabled;

    private final WebSettings settings = new WebSettings();
    private final List<String> history = new ArrayList<>();
    private final Provider provider = new Provider();
    private WebViewClient webViewClient = new WebViewClient();
    private WebChromeClient webChromeClient = new WebChromeClient();

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setDataDirectorySuffix(String suffix) {
        dataDirectorySuffix = suffix;
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        contentsDebuggingEnabled = enabled;
    }

    /** The engine's provider; its mAwContents holds the page's JavaScript interfaces. */
    private static final class Provider implements WebViewProvider {
        private final AwContents mAwContents = new AwContents();
    }

    public WebViewProvider getWebViewProvider() {
        return provider;
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        webViewClient = client;
    }

    public void setWebChromeClient(WebChromeClient client) {
        webChromeClient = client;
    }

    public void loadUrl(String url) {
        history.add(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        loadUrl(url);
    }

    public void reload() {
    }

    public void stopLoading() {
    }

    public String getUrl() {
        return history.isEmpty() ? null : history.get(history.size() - 1);
    }

    public void goBack() {
        if (history.size() > 1) {
            history.remove(history.size() - 1);
        }
    }

    public void clearHistory() {
        String current = getUrl();
        history.clear();
        if (current != null) {
            history.add(current);
        }
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
    }

    public void removeJavascriptInterface(String name) {
        provider.mAwContents.getWebContents().removeJavascriptInterface(name);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        history.clear();
        removeAllViews();
    }

    public HitTestResult getHitTestResult() {
        return new HitTestResult();
    }

    /** What is under the last touch; nothing is rendered, so always of unknown type. */
    public static class HitTestResult {
        public static final int UNKNOWN_TYPE = 0;
        public static final int IMAGE_TYPE = 5;

        public int getType() {
            return UNKNOWN_TYPE;
        }

        public String getExtra() {
            return null;
        }
    }
}
