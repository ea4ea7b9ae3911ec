/*
 * Stand-in for the Chromium WebView (crwebview) class of the same name (not the library); the
 * engine is not in this build, so this is a plain stand-in with the members that are called.
 */
package org.chromium.android_crwebview.webkit;

/**
 * Holds web view settings as plain fields with fixed starting values; each setter only stores its
 * argument and nothing reads the fields back, except getUserAgentString, so unlike the engine's
 * settings, no setting here changes how any page loads or behaves.
 */
public class WebSettings {
    public static final int MIXED_CONTENT_ALWAYS_ALLOW = 0;
    public static final int MIXED_CONTENT_NEVER_ALLOW = 1;
    public static final int MIXED_CONTENT_COMPATIBILITY_MODE = 2;

    private String userAgent = "Mozilla/5.0 (Linux; Android) crwebview";
    private int mixedContentMode = MIXED_CONTENT_NEVER_ALLOW;
    private int textZoom = 100;
    private int minimumFontSize = 8;
    private int cacheMode = -1;
    private boolean allowFileAccess;
    private boolean allowContentAccess = true;
    private boolean allowFileAccessFromFileUrls;
    private boolean allowUniversalAccessFromFileUrls;
    private boolean mediaPlaybackRequiresUserGesture = true;
    private boolean geolocationEnabled = true;
    private boolean useWideViewPort;
    private boolean domStorageEnabled;
    private boolean javaScriptEnabled;
    private boolean loadWithOverviewMode;

    public String getUserAgentString() {
        return userAgent;
    }

    public void setUserAgentString(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setMixedContentMode(int mode) {
        mixedContentMode = mode;
    }

    public void setTextZoom(int textZoom) {
        this.textZoom = textZoom;
    }

    public void setMinimumFontSize(int size) {
        minimumFontSize = size;
    }

    public void setCacheMode(int mode) {
        cacheMode = mode;
    }

    public void setAllowFileAccess(boolean allow) {
        allowFileAccess = allow;
    }

    public void setAllowContentAccess(boolean allow) {
        allowContentAccess = allow;
    }

    public void setAllowFileAccessFromFileURLs(boolean flag) {
        allowFileAccessFromFileUrls = flag;
    }

    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        allowUniversalAccessFromFileUrls = flag;
    }

    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        mediaPlaybackRequiresUserGesture = require;
    }

    public void setGeolocationEnabled(boolean flag) {
        geolocationEnabled = flag;
    }

    public void setUseWideViewPort(boolean use) {
        useWideViewPort = use;
    }

    public void setDomStorageEnabled(boolean flag) {
        domStorageEnabled = flag;
    }

    public void setJavaScriptEnabled(boolean flag) {
        javaScriptEnabled = flag;
    }

    public void setLoadWithOverviewMode(boolean overview) {
        loadWithOverviewMode = overview;
    }
}
