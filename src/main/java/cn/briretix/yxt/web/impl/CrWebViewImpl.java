/*
 * Wraps an embedded Chromium-based WebView behind the IWebView contract. It creates the view
 * lazily, applies settings, and routes page, permission, file-chooser and fullscreen callbacks to
 * a WebViewWrapper.Listener and the hosting Activity. It also serves files under the app's package
 * directory for requests that pass a page-origin check. Every setter does nothing while the view
 * is null, so callers must call getView first. The JavaScript and DOM storage flags, the
 * registered bridge objects and the last loaded URL are kept in fields. When the renderer process
 * dies, they are replayed onto a rebuilt view that takes the old one's place in its parent.
 * mPageUrl is written by request-interception and page-start callbacks and read when deciding
 * whether a request may read app files.
 */
package cn.briretix.yxt.web.impl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.util.EnvUtil;
import cn.briretix.yxt.util.ThreadUtils;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.DeviceUtil;
import cn.briretix.yxt.web.R;
import cn.briretix.yxt.web.url.SingleUrlGetter;
import cn.briretix.yxt.web.util.MyWebViewUtil;
import cn.briretix.yxt.web.util.WebViewUtil;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.briretix.util.BriretixProp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.chromium.android_crwebview.aw.AwContents;
import org.chromium.android_crwebview.webkit.GeolocationPermissions;
import org.chromium.android_crwebview.webkit.PermissionRequest;
import org.chromium.android_crwebview.webkit.RenderProcessGoneDetail;
import org.chromium.android_crwebview.webkit.ValueCallback;
import org.chromium.android_crwebview.webkit.WebChromeClient;
import org.chromium.android_crwebview.webkit.WebSettings;
import org.chromium.android_crwebview.webkit.WebView;
import org.chromium.android_crwebview.webkit.WebViewClient;
import org.chromium.android_crwebview.webkit.WebViewProvider;
import org.chromium.content_public.browser.JavascriptInjector;

/**
 * Holds at most one WebView at a time in webView. Only getView creates one, apart from a
 * renderer-loss rebuild that swaps a new one in. onDestroy, or a rebuild that gives up, sets the
 * field back to null.
 */
public class CrWebViewImpl implements IWebView {
    private static final String TAG = "CrWebViewImpl";
    /**
     * Null before the first getView, after onDestroy, and after a rebuild that gives up. Every
     * public method checks it before use.
     */
    private WebView webView;
    /**
     * Serves as context for permission requests, assets, toasts, the decor view used for
     * fullscreen, and the rebuilt WebView.
     */
    private final Activity mActivity;

    // 全屏自定义视图相关成员变量
    public View myCustomView;
    /**
     * myCustomView is non-null only while a fullscreen view sits on the decor view. This callback
     * is set in the same step and answered when that view is hidden.
     */
    public WebChromeClient.CustomViewCallback myCallBack;


    // crwebview 使用独立的数据目录后缀
    static {
        // Runs once when the class is loaded, so it comes before the constructor and before every
        // WebView this class creates.
        WebView.setDataDirectorySuffix("crwebview");
    }
    /**
     * Saved in onShowCustomView and restored in onHideCustomView. On phones that restore is then
     * replaced by portrait.
     */
    private int mOriginalOrientation;
    /**
     * Decor-view UI flags saved before fullscreen sets SYSTEM_UI_FLAG_FULLSCREEN. onHideCustomView
     * and toPortrait write them back.
     */
    private int mOriginalSystemUiVisibility = 0;
    /**
     * May be null. Every callback checks it before notifying, so page events are simply dropped
     * until setListener is called.
     */
    private WebViewWrapper.Listener listener;
    /**
     * At most one pending chooser callback. It is answered once, by a newer openFileChooser (with
     * null), by cancelFileChoose (with null) or by onActivityResult (with the picked URIs), and
     * then cleared.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Shares mCameraImageUri with this class. Every path that answers or replaces
     * mFilePathCallback also resets that field.
     */
    private final FileChooserSupport mChooser;
    /**
     * Bridge name to bridge object. Adding a name again replaces the earlier object. The map is
     * replayed onto a rebuilt view after renderer loss and emptied by onDestroy.
     */
    private final Map<String, Object> mJsInterfaces = new HashMap<>();
    /**
     * Remembered even while the view is null, so that a rebuild after renderer loss restores the
     * same JavaScript and DOM storage state.
     */
    private boolean mJavaScriptEnabled = false;
    private boolean mDomStorageEnabled = false;
    /**
     * Counts renderer losses over this instance's life. Only onDestroy resets it. Once it passes
     * 3, the view is destroyed rather than rebuilt.
     */
    private int mRenderProcessGoneCount = 0;
    /**
     * The URL last passed to loadUrl. setProperty reapplies the mixed-content mode from it, so a
     * rebuilt view gets the mode of the last page loaded through this class.
     */
    private String mShellUrlForMixedContent;
    /** 主框架当前页面的地址；第三方页面发出的请求不返回应用内文件。 */
    private volatile String mPageUrl;

    /** 第三方壳地址允许混合内容，其余使用兼容模式。 */
    private void applyMixedContentMode(String url) {
        // Called from setProperty and loadUrl. Without a view there are no settings to change.
        if (webView == null) {
            return;
        }
        // The shell check decides the mode. A third-party shell URL gets ALWAYS_ALLOW; any other
        // URL, including one the check rejects, gets COMPATIBILITY_MODE.
        int mode = WebViewUtil.isThirdPartyShellUrl(url)
                ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                : WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;
        webView.getSettings().setMixedContentMode(mode);
    }


    /**
     * The helper gets cancelFileChoose as a method reference, so it can answer the pending WebView
     * callback with null without touching this class's fields directly.
     */
    public CrWebViewImpl(Activity activity){
        mActivity=activity;
        mChooser = new FileChooserSupport(activity, this::cancelFileChoose);
    }

    /** 解析请求路径中的本应用文件，规范化后仍须位于以包名命名的目录下，否则返回 null。 */
    @Nullable
    private File resolvePackageLocalFile(@Nullable String path) {
        // The package name is the marker a path must contain, both before and after
        // canonicalisation.
        final String packageName = mActivity.getApplicationContext().getPackageName();
        // A cheap pre-check. A null path or a path that never mentions the package is rejected
        // before any file-system call.
        if (path == null || !path.contains(packageName)) {
            return null;
        }
        try {
            // Canonicalising removes "." and ".." segments before the check. For example,
            // "/x/pkg.name/../other/f" becomes "/x/other/f" and is rejected. Requiring separators
            // on both sides also rejects "/x/pkg.name.extra/f" and the bare directory
            // "/x/pkg.name".
            final File file = new File(path).getCanonicalFile();
            return file.getPath().contains(File.separator + packageName + File.separator) ? file : null;
        } catch (IOException e) {
            YXTLog.e(TAG, "resolvePackageLocalFile failed: " + e);
            return null;
        }
    }

    /** 第三方页面在主框架请求时即记下，本应用页面到 onPageStarted 才记下。 */
    private void notePageRequest(boolean forMainFrame, @NonNull Uri uri) {
        // Only main-frame requests to third-party pages update mPageUrl here. Subresource requests
        // and app-page navigations leave it unchanged until onPageStarted.
        if (forMainFrame && WebViewUtil.isThirdPartyShellUrl(uri.toString())) {
            mPageUrl = uri.toString();
        }
    }

    /** 主框架不是第三方页面时，仅本地文件页面、本地地址占位域名或本应用服务器的请求可读取应用内文件。 */
    private boolean isLocalFileRequest(@NonNull Uri uri) {
        return !WebViewUtil.isThirdPartyShellUrl(mPageUrl)
                && ("loadlocalurl".equals(uri.getHost()) || !WebViewUtil.isThirdPartyShellUrl(uri.toString()));
    }

    @Override
    public View getView(@NonNull Context context) {
        // The first call builds the view. Later calls return the same instance and ignore the
        // Context passed in.
        if (webView == null) {
            webView = createWebView(context);
        }
        return webView;
    }

    private WebView createWebView(@NonNull Context context) {
        // A bare view with no settings or clients. Callers, and the renderer-loss rebuild, must
        // follow up with setProperty, the client setters and the bridges.
        WebView newWebView = new WebView(context);
        // Gets R.id.activity_main, the same id for every view this class creates, including a
        // rebuilt one.
        newWebView.setId(R.id.activity_main);
        newWebView.setFocusable(true);
        newWebView.setFocusableInTouchMode(true);
        // Fills the parent. A rebuild reuses the old view's layout params when it has them
        // instead.
        newWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return newWebView;

    }

    @Override
    public void setProperty() {
        // Does nothing before getView. The rebuild path calls this again on each new view.
        if (webView != null) {
            WebSettings settings=webView.getSettings();
            // File and content URLs may load, but a page loaded from a file URL cannot read other
            // file URLs or other origins.
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            // Resets text zoom to 100 percent, so calling this after setFontSize discards the size
            // set there.
            settings.setTextZoom(100);
            // Uses the URL from the last loadUrl. Before any load this is null, and the result
            // then depends on how isThirdPartyShellUrl treats null.
            applyMixedContentMode(mShellUrlForMixedContent);
            settings.setMediaPlaybackRequiresUserGesture(false);
            settings.setGeolocationEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setMinimumFontSize(0);
            // The user agent is built in two steps. MyWebViewUtil first edits the default string,
            // then a tab, "/briretix platform=" and the OEM value from BriretixProp are appended.
            // For example, a default "UA" becomes "UA(edited)\t/briretix platform=<oem>".
            String self_user_agent = settings.getUserAgentString();
            self_user_agent = MyWebViewUtil.addTabletInUserAgent(self_user_agent);
            String briretix_user_agent = self_user_agent + "\t/briretix platform=" + BriretixProp.getOem();
            webView.getSettings().setUserAgentString(briretix_user_agent);
            // Removes these three bridge names in case they are registered on the view. Interfaces
            // added through addJavascriptInterface use their own names and are unaffected.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    @Override
    public void setFontSize(int fontSize) {
        // The value is a text zoom percentage, where 100 is normal size. It is not remembered, so
        // a later setProperty or a rebuild resets it to 100.
        if (webView != null) {
            WebSettings settings=webView.getSettings();
            settings.setTextZoom(fontSize);
        }
    }

    @Override
    public void onDestroy() {
        // Answers any pending file chooser with null before the view goes away, so the page is not
        // left waiting for a result.
        cancelFileChoose();
        if (webView != null) {
            // 清除历史记录
            webView.clearHistory();
            // Teardown order: blank the page, pause, drop child views and the drawing cache, then
            // destroy and clear the field. After this, getView builds a fresh view that needs
            // settings, clients and bridges applied again.
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
        // Bridges and the loss count are reset along with the view. The JavaScript and DOM storage
        // flags are kept.
        mJsInterfaces.clear();
        mRenderProcessGoneCount = 0;
    }

    @Override
    public void releasePendingFileChooser() {
        cancelFileChoose();
    }

    @Override
    public void setDomStorageEnabled(boolean enabled) {
        // Recorded even with no view, but only a renderer-loss rebuild replays it. A view created
        // later by getView does not pick it up automatically.
        mDomStorageEnabled = enabled;
        if (webView != null) {
            webView.getSettings().setDomStorageEnabled(enabled);
        }
    }

    @Override
    public void setWebContentsDebuggingEnabled(boolean enabled) {
        // Static, so it applies to every WebView of this kind in the process, not just this
        // instance.
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    @Override
    public String getUrl() {
        if (webView != null) {
            return webView.getUrl();
        }
        return null;
    }

    @Override
    public void setJavaScriptEnabled(boolean enabled) {
        // Enabling JavaScript also forces DOM storage on and records that. So
        // setJavaScriptEnabled(true) followed by setJavaScriptEnabled(false) leaves DOM storage
        // on, because the else branch reapplies the recorded true.
        mJavaScriptEnabled = enabled;
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(enabled);
            if (enabled) {
                mDomStorageEnabled = true;
                webView.getSettings().setDomStorageEnabled(true);
            } else {
                webView.getSettings().setDomStorageEnabled(mDomStorageEnabled);
            }
        }
    }

    @Override
    public void setLoadWithOverviewMode(boolean enabled) {
        if (webView != null) {
            webView.getSettings().setLoadWithOverviewMode(enabled);
        }
    }

    @Override
    public void setCacheMode(int cacheMode) {
        if (webView != null) {
            webView.getSettings().setCacheMode(cacheMode);
        }
    }

    @Override
    public void evaluateJavascript(String script, android.webkit.ValueCallback<String> resultCallback) {
        // With no view, the script is not run and resultCallback is never called. A null
        // resultCallback is allowed and the result is then dropped.
        if (webView != null) {
            webView.evaluateJavascript(script, value -> {
                if (resultCallback != null) {
                    resultCallback.onReceiveValue(value);
                }
            });
        }
    }

    @Override
    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean enabled) {
        if (webView != null) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(enabled);
        }
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void saveImageToGallery(Activity activity, boolean enable) {
        if (webView != null) {
            // Replaces any earlier long-click listener. The dialog is shown only for image hits
            // when enable is true, with the hit's extra passed as the image reference.
            webView.setOnLongClickListener(v -> {
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                // 如果是图片类型
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE && enable) {
                    // 弹出保存图片的对话框
                    MyWebViewUtil.showDialog(activity, hitTestResult.getExtra());
                    // Both branches return false, so the long press is not consumed and the view's
                    // default long-press handling still runs.
                    return false;
                }
                return false;
            });
        }
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // The pair is recorded even when no view exists yet, so a renderer-loss rebuild can
        // reinstall it. A null object or name is neither stored nor installed.
        if (object != null && name != null) {
            mJsInterfaces.put(name, object);
        }
        if (webView == null || object == null || name == null) {
            return;
        }
        // Installs on the current view. A view created later by getView does not receive the
        // stored bridges.
        addCrJavascriptInterface(webView, object, name);
    }

    /**
     * Reaches the provider's private mAwContents field by reflection and registers the object with
     * the web contents' JavascriptInjector. JavascriptInterface.class is passed as the annotation
     * to check on exposed methods.
     */
    private static void addCrJavascriptInterface(@NonNull WebView webView, @NonNull Object object, @NonNull String name) {
        try {
            WebViewProvider provider = webView.getWebViewProvider();
            Field cntsField = provider.getClass().getDeclaredField("mAwContents");
            cntsField.setAccessible(true);
            AwContents contents = (AwContents) cntsField.get(provider);
            JavascriptInjector.fromWebContents(contents.getWebContents()).addPossiblyUnsafeInterface(object, name, JavascriptInterface.class);
        } catch (ReflectiveOperationException | RuntimeException e) {
            YXTLog.e(TAG, "crwebview js bridge failed: " + name + " " + e);
        }
    }

    @Override
    public void setWebChromeClient() {
        if (webView != null) {
            // Installs the primary chrome client. The renderer-loss rebuild always installs this
            // one, even if setWebChromeClient2 was used before.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(org.chromium.android_crwebview.webkit.WebView view, String title) {
                    // A received title also reports onPageFinished. The listener can therefore get
                    // onPageFinished more than once per load, here and from the view client.
                    if (listener != null) {
                        listener.onPageFinished();
                    }
                    super.onReceivedTitle(view, title);
                }

                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    handleWebViewPermissionRequest(request);
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    handleWebGeolocationPermission(origin, callback);
                }

                @Override
                public boolean onShowFileChooser(
                        org.chromium.android_crwebview.webkit.WebView webView,
                        ValueCallback<Uri[]> filePathCallback,
                        WebChromeClient.FileChooserParams fileChooserParams) {
                    // Returning true tells the view the app owns this chooser. The callback must
                    // then be answered later through onActivityResult or cancelFileChoose.
                    YXTLog.i(TAG, "onShowFileChooser(webview): acceptTypes=" + Arrays.toString(fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null) + ", mode=" + (fileChooserParams != null ? fileChooserParams.getMode() : -1));
                    openFileChooser(filePathCallback, fileChooserParams);
                    return true;
                }

                @Override
                public boolean onConsoleMessage(org.chromium.android_crwebview.webkit.ConsoleMessage consoleMessage) {
                    YXTLog.d(TAG, consoleMessage.message());
                    return super.onConsoleMessage(consoleMessage);
                }

                @Override
                public void onShowCustomView(View view, org.chromium.android_crwebview.webkit.WebChromeClient.CustomViewCallback callback) {
                    // A second show while one is active tells the new callback it is hidden and
                    // tears down the current fullscreen view. The result is that no fullscreen
                    // view stays up.
                    if (myCustomView != null) {
                        callback.onCustomViewHidden();
                        onHideCustomView();
                        return;
                    }
                    myCustomView = view;
                    // Saves UI flags, orientation and the callback before anything changes, so
                    // that onHideCustomView can restore them.
                    mOriginalSystemUiVisibility = mActivity.getWindow().getDecorView().getSystemUiVisibility();
                    mOriginalOrientation = mActivity.getRequestedOrientation();
                    myCallBack = callback;
                    ((FrameLayout) mActivity.getWindow().getDecorView()).addView(
                            myCustomView,
                            new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT));
                    mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    // Phones are turned to sensor landscape. Tablets keep their orientation. The
                    // broadcast action is sent with its spelling as shown.
                    if (!DeviceUtil.isPad()) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    mActivity.sendBroadcast(new Intent("go_to_landspace"));
                }

                @Override
                public void onHideCustomView() {
                    ((FrameLayout) mActivity.getWindow().getDecorView()).removeView(myCustomView);
                    myCustomView = null;
                    mActivity.getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
                    // The saved orientation is applied here. On phones, the portrait request below
                    // replaces it, so phones always end in portrait.
                    mActivity.setRequestedOrientation(mOriginalOrientation);
                    myCallBack.onCustomViewHidden();
                    myCallBack = null;
                    if (!DeviceUtil.isPad()) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    mActivity.sendBroadcast(new Intent("go_to_normal"));
                }
            });
        }
    }

    @Override
    public void setWebViewClient() {
        if (webView != null) {
            // Installs the primary view client. The renderer-loss rebuild always installs this
            // one, even if setWebViewClient2 was used before.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public org.chromium.android_crwebview.webkit.WebResourceResponse shouldInterceptRequest(org.chromium.android_crwebview.webkit.WebView view, org.chromium.android_crwebview.webkit.WebResourceRequest request) {
                    android.net.Uri uri = request.getUrl();
                    // The page URL is noted before the local-file check, so a main-frame request
                    // to a third-party page already counts as third-party for its own check.
                    notePageRequest(request.isForMainFrame(), uri);
                    String path = uri.getPath();
                    File file = isLocalFileRequest(uri) ? resolvePackageLocalFile(path) : null;
                    if (file != null) {
                        // The MIME type is guessed from the path's file extension. It can be null
                        // for an unknown extension, and the response is then built with a null
                        // type.
                        String mimeType = java.net.URLConnection.getFileNameMap().getContentTypeFor(path);
                        YXTLog.i(TAG, "SystemCore shouldInterceptRequest: " + path + ", " + mimeType);
                        // A path that resolves but does not exist falls through to the font check
                        // and then to normal loading.
                        if (file.exists()) {
                            try {
                                // The open stream is handed to the response, and the engine reads
                                // from it.
                                java.io.InputStream is = new java.io.FileInputStream(file);
                                return new org.chromium.android_crwebview.webkit.WebResourceResponse(mimeType, "UTF-8", is);
                            } catch (java.io.FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Any URL containing this marker, on any page, is answered with the bundled
                    // font from the assets, with type "font/otf".
                    if (uri.toString().contains("yxt-font://SourceHanSansSC-Regular.otf")) {
                        try {
                            java.io.InputStream is = mActivity.getAssets().open("fonts/SourceHanSansSC-Regular.otf");
                            return new org.chromium.android_crwebview.webkit.WebResourceResponse("font/otf", "UTF-8", is);
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return super.shouldInterceptRequest(view, request);
                }

                @Override
                public boolean shouldOverrideUrlLoading(org.chromium.android_crwebview.webkit.WebView view, String url) {
                    YXTLog.d(TAG, url);
                    // Returning false lets the view load the URL itself without the Referer header
                    // or host rewrite applied below.
                    if (url.contains("../../")) {
                        return false;
                    }
                    // Index 4 is the package segment of the files path. For
                    // "/data/user/0/pkg.name/files", split gives "", "data", "user", "0",
                    // "pkg.name", "files". A /data/user/0/ URL for another package is therefore
                    // left to the view.
                    if (url.contains("/data/user/0/") && !url.contains(mActivity.getFilesDir().getAbsolutePath().split("/")[4])) {
                        return false;
                    }
                    // PDF download links open outside the view, and the navigation is consumed.
                    if (WebViewUtil.isPdfDownloadUrl(url)) {
                        WebViewUtil.openFileInBrowser(mActivity, url);
                        return true;
                    }
                    // http, https and file URLs are reloaded by this code with a Referer header,
                    // unless the listener asks to pass them through unchanged.
                    if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file://")) {
                        if (listener != null && listener.passThroughHttpUrl()) {
                            return false;
                        }
                        Map<String, String> extraHeaders = new HashMap<>();
                        // 传入 Referer 请求头
                        extraHeaders.put("Referer", EnvUtil.getMainApiRoute());
                        // Placeholder-host URLs are rewritten by SingleUrlGetter before loading.
                        // Other URLs load as given.
                        if (url.contains("https://loadlocalurl/")) {
                            url = SingleUrlGetter.replaceUrl(url);
                        }
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } else {
                        try {
                            // Any other scheme is parsed as an intent URI. Adding BROWSABLE and
                            // clearing the component and selector means the intent can only
                            // resolve to browsable activities, not to a named component.
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            intent.setSelector(null);
                            openExternalScheme(intent);
                        } catch (final android.content.ActivityNotFoundException e) {
                            YXTLog.e(TAG, e);
                            if (listener == null || !listener.onExternalAppMissing()) {
                                ToastUtil.showShort(mActivity, R.string.web_ali_pay_error);
                            }
                            e.printStackTrace();
                        } catch (final Exception e) {
                            YXTLog.e(TAG, e);
                            if (listener == null || !listener.onExternalAppMissing()) {
                                ToastUtil.showShort(mActivity, R.string.web_pay_error);
                            }
                            e.printStackTrace();
                        }
                        return true;
                    }
                }

                @Override
                public void onReceivedSslError(org.chromium.android_crwebview.webkit.WebView webView, org.chromium.android_crwebview.webkit.SslErrorHandler sslErrorHandler, android.net.http.SslError sslError) {
                    // 默认的错误类型设置为取消ssl证书的加载
                    super.onReceivedSslError(webView, sslErrorHandler, sslError);
                }

                @Override
                public void onReceivedError(org.chromium.android_crwebview.webkit.WebView view, org.chromium.android_crwebview.webkit.WebResourceRequest request, org.chromium.android_crwebview.webkit.WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    int errorCode = error.getErrorCode();
                    // Description and URL may be null, and are logged as "null" in that case.
                    String errorDescription = (error.getDescription() != null) ? error.getDescription().toString() : null;
                    String url = (request.getUrl() != null) ? request.getUrl().toString() : null;
                    YXTLog.e(TAG, "Using systemCore loading failed: " + url + " , errorCode: " + errorCode
                            + " , description: " + errorDescription);
                    WebView webview = view;
                    // Error handling runs on the UI thread. WebViewUtil calls onSuccess only when
                    // it reports a route switch with the old and new roots.
                    ThreadUtils.runOnUiThread(() ->
                            WebViewUtil.handleWebViewError(mActivity, errorCode, errorDescription, new WebViewUtil.OnRouteSwitchedCallback() {
                                @Override
                                public void onSuccess(String oldRoot, String newRoot) {
                                    webview.post(() -> {
                                        // Checks the field, not the captured view. If onDestroy
                                        // ran before the post was handled, the reload is skipped.
                                        if (webView == null) {
                                            YXTLog.e(TAG, "webView is destroyed, skip reload");
                                            return;
                                        }
                                        // When the roots differ, the page's host is swapped. For
                                        // example, a page under oldRoot is reloaded at the same
                                        // path under newRoot. Equal roots, or a null URL, fall
                                        // back to a plain reload.
                                        if (webview.getUrl() != null && !oldRoot.equals(newRoot)) {
                                            String newUrl = WebViewUtil.replaceUrlHost(webview.getUrl(), oldRoot, newRoot);
                                            YXTLog.i(TAG, "reloadUrl:" + newUrl);
                                            webview.loadUrl(newUrl);
                                        } else {
                                            if (webview.getUrl() == null) {
                                                YXTLog.e(TAG, "view url is null");
                                            }
                                            YXTLog.i(TAG, "reload old Url:" + webview.getUrl());
                                            webview.reload();
                                        }
                                    });
                                }
                            }, url));
                }

                @Override
                public boolean onRenderProcessGone(org.chromium.android_crwebview.webkit.WebView view, org.chromium.android_crwebview.webkit.RenderProcessGoneDetail detail) {
                    return handleRenderProcessGone(view, detail);
                }

                @Override
                public void onPageFinished(org.chromium.android_crwebview.webkit.WebView view, String url) {
                    // Each listener gets onPageFinished and then onPageLoadFinished. The console
                    // logs mark the points before and after the default handling.
                    view.evaluateJavascript("console.log('SystemCore before onPageFinished')", null);
                    if (listener != null) {
                        listener.onPageFinished();
                        listener.onPageLoadFinished();
                    }
                    super.onPageFinished(view, url);
                    view.evaluateJavascript("console.log('SystemCore after onPageFinished')", null);
                }

                @Override
                public void onPageStarted(org.chromium.android_crwebview.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
                    // Every page start records its URL, which is when app pages become the current
                    // page for the local-file check.
                    mPageUrl = url;
                    view.evaluateJavascript("console.log('SystemCore before onPageStarted')", null);
                    // The background is made transparent on each page start, before listeners are
                    // told the page started.
                    view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    super.onPageStarted(view, url, favicon);
                    if (listener != null) {
                        listener.onPageStart();
                    }
                    view.evaluateJavascript("console.log('SystemCore after onPageStarted')", null);
                }
            });
        }
    }

    @Override
    public void loadUrl(String url) {
        // Delegates with no headers, which ends in the plain loadUrl branch.
        loadUrl(url, null);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        YXTLog.d(TAG, "WebViewWrapper.loadUrl:" + url);
        if (webView != null) {
            // Remembered before loading, so a later setProperty or rebuild uses this URL's
            // mixed-content mode. With no view, the URL is not recorded or loaded.
            mShellUrlForMixedContent = url;
            applyMixedContentMode(url);
            // A null or empty header map uses the header-less overload.
            if (additionalHttpHeaders != null && !additionalHttpHeaders.isEmpty()) {
                webView.loadUrl(url, additionalHttpHeaders);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    private void openExternalScheme(Intent intent) {
        // Request code -1 means no result comes back to onActivityResult. If no activity can
        // handle the intent, the exception reaches the caller in shouldOverrideUrlLoading before
        // the listener is told.
        mActivity.startActivityIfNeeded(intent, -1);
        if (listener != null) {
            listener.onLeaveForExternalApp();
        }
    }

    /**
     * Same behaviour as setWebChromeClient, differing only in the chooser log text. A
     * renderer-loss rebuild replaces it with the primary client.
     */
    @Override
    public void setWebChromeClient2() {
        if (webView != null) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(org.chromium.android_crwebview.webkit.WebView view, String title) {
                    if (listener != null) {
                        listener.onPageFinished();
                    }
                    super.onReceivedTitle(view, title);
                }

                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    handleWebViewPermissionRequest(request);
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    handleWebGeolocationPermission(origin, callback);
                }

                @Override
                public boolean onShowFileChooser(
                        org.chromium.android_crwebview.webkit.WebView webView,
                        ValueCallback<Uri[]> filePathCallback,
                        WebChromeClient.FileChooserParams fileChooserParams) {
                    YXTLog.i(TAG, "onShowFileChooser(webview2): acceptTypes=" + Arrays.toString(fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null) + ", mode=" + (fileChooserParams != null ? fileChooserParams.getMode() : -1));
                    openFileChooser(filePathCallback, fileChooserParams);
                    return true;
                }

                @Override
                public boolean onConsoleMessage(org.chromium.android_crwebview.webkit.ConsoleMessage consoleMessage) {
                    YXTLog.d(TAG, consoleMessage.message());
                    return super.onConsoleMessage(consoleMessage);
                }

                @Override
                public void onShowCustomView(View view, org.chromium.android_crwebview.webkit.WebChromeClient.CustomViewCallback callback) {
                    if (myCustomView != null) {
                        callback.onCustomViewHidden();
                        onHideCustomView();
                        return;
                    }
                    myCustomView = view;
                    mOriginalSystemUiVisibility = mActivity.getWindow().getDecorView().getSystemUiVisibility();
                    mOriginalOrientation = mActivity.getRequestedOrientation();
                    myCallBack = callback;
                    ((FrameLayout) mActivity.getWindow().getDecorView()).addView(
                            myCustomView,
                            new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT));
                    mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    if (!DeviceUtil.isPad()) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    mActivity.sendBroadcast(new Intent("go_to_landspace"));
                }

                @Override
                public void onHideCustomView() {
                    ((FrameLayout) mActivity.getWindow().getDecorView()).removeView(myCustomView);
                    myCustomView = null;
                    mActivity.getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
                    mActivity.setRequestedOrientation(mOriginalOrientation);
                    myCallBack.onCustomViewHidden();
                    myCallBack = null;
                    if (!DeviceUtil.isPad()) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    mActivity.sendBroadcast(new Intent("go_to_normal"));
                }
            });
        }
    }

    /**
     * Works like setWebViewClient, except that it does not serve the bundled font, only logs load
     * errors without any route switching, and uses different log text. A rebuild replaces it with
     * the primary client.
     */
    @Override
    public void setWebViewClient2() {
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public org.chromium.android_crwebview.webkit.WebResourceResponse shouldInterceptRequest(org.chromium.android_crwebview.webkit.WebView view, org.chromium.android_crwebview.webkit.WebResourceRequest request) {
                    android.net.Uri uri = request.getUrl();
                    notePageRequest(request.isForMainFrame(), uri);
                    String path = uri.getPath();
                    File file = isLocalFileRequest(uri) ? resolvePackageLocalFile(path) : null;
                    if (file != null) {
                        String mimeType = java.net.URLConnection.getFileNameMap().getContentTypeFor(path);
                        YXTLog.i(TAG, "shouldInterceptRequest: " + path + ", " + mimeType);
                        if (file.exists()) {
                            try {
                                java.io.InputStream is = new java.io.FileInputStream(file);
                                return new org.chromium.android_crwebview.webkit.WebResourceResponse(mimeType, "UTF-8", is);
                            } catch (java.io.FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Non-local requests, and local paths whose file is missing or cannot be
                    // opened, fall back to default loading.
                    return super.shouldInterceptRequest(view, request);
                }

                @Override
                public boolean shouldOverrideUrlLoading(org.chromium.android_crwebview.webkit.WebView view, String url) {
                    YXTLog.d(TAG, url);
                    if (url.contains("../../")) {
                        return false;
                    }
                    if (url.contains("/data/user/0/") && !url.contains(mActivity.getFilesDir().getAbsolutePath().split("/")[4])) {
                        return false;
                    }
                    if (WebViewUtil.isPdfDownloadUrl(url)) {
                        WebViewUtil.openFileInBrowser(mActivity, url);
                        return true;
                    }
                    if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file://")) {
                        if (listener != null && listener.passThroughHttpUrl()) {
                            return false;
                        }
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", EnvUtil.getMainApiRoute());
                        if (url.contains("https://loadlocalurl/")) {
                            url = SingleUrlGetter.replaceUrl(url);
                        }
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } else {
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            intent.setSelector(null);
                            openExternalScheme(intent);
                        } catch (final android.content.ActivityNotFoundException e) {
                            YXTLog.e(TAG, e);
                            if (listener == null || !listener.onExternalAppMissing()) {
                                ToastUtil.showShort(mActivity, R.string.web_ali_pay_error);
                            }
                            e.printStackTrace();
                        } catch (final Exception e) {
                            YXTLog.e(TAG, e);
                            if (listener == null || !listener.onExternalAppMissing()) {
                                ToastUtil.showShort(mActivity, R.string.web_pay_error);
                            }
                            e.printStackTrace();
                        }
                        return true;
                    }
                }

                @Override
                public void onReceivedSslError(org.chromium.android_crwebview.webkit.WebView webView, org.chromium.android_crwebview.webkit.SslErrorHandler sslErrorHandler, android.net.http.SslError sslError) {
                    // 默认的错误类型设置为取消ssl证书的加载
                    super.onReceivedSslError(webView, sslErrorHandler, sslError);
                }

                @Override
                public void onReceivedError(org.chromium.android_crwebview.webkit.WebView view, org.chromium.android_crwebview.webkit.WebResourceRequest request, org.chromium.android_crwebview.webkit.WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    String url = (request.getUrl() != null) ? request.getUrl().toString() : null;
                    String description = (error.getDescription() != null) ? error.getDescription().toString() : null;
                    // Only logs the failure. No route switch or reload is attempted from this
                    // client.
                    YXTLog.i(TAG, "加载错误tbs code=" + error.getErrorCode() + ", desc=" + description + ", url=" + url);
                }

                @Override
                public boolean onRenderProcessGone(org.chromium.android_crwebview.webkit.WebView view, org.chromium.android_crwebview.webkit.RenderProcessGoneDetail detail) {
                    return handleRenderProcessGone(view, detail);
                }

                @Override
                public void onPageFinished(org.chromium.android_crwebview.webkit.WebView view, String url) {
                    view.evaluateJavascript("console.log('before onPageFinished')", null);
                    if (listener != null) {
                        listener.onPageFinished();
                        listener.onPageLoadFinished();
                    }
                    super.onPageFinished(view, url);
                    view.evaluateJavascript("console.log('after onPageFinished')", null);
                }

                @Override
                public void onPageStarted(org.chromium.android_crwebview.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
                    // As in the primary client, this is where app pages become the current page
                    // for the local-file check.
                    mPageUrl = url;
                    view.evaluateJavascript("console.log('before onPageStarted')", null);
                    view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    super.onPageStarted(view, url, favicon);
                    if (listener != null) {
                        listener.onPageStart();
                    }
                    view.evaluateJavascript("console.log('after onPageStarted')", null);
                }
            });
        }
    }

    private void openFileChooser(
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        // An earlier pending callback is answered with null before being replaced, so each
        // callback is answered once.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        // Clears any camera URI left from an earlier chooser, so onActivityResult cannot return a
        // stale photo.
        mChooser.mCameraImageUri = null;
        final String mimeType = resolveMimeType(fileChooserParams);
        // Multiple selection is allowed only when the params explicitly ask for
        // MODE_OPEN_MULTIPLE. Null params mean single selection.
        final boolean allowMultiple = fileChooserParams != null
                && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
        if (mChooser.isImageMimeType(mimeType)) {
            // 相册 + 拍照入口；非 image 类型直接进入文件选择器
            mChooser.showImageSourceDialog(mimeType, allowMultiple);
            return;
        }
        mChooser.launchAlbumIntent(mimeType, allowMultiple);
    }

    /**
     * 将 WebKit PermissionRequest 的 resources 映射到本机危险权限，已授权则 grant，否则弹窗授权。
     */
    private void handleWebViewPermissionRequest(final PermissionRequest request) {
        final Uri origin = request.getOrigin();
        final String[] resources = request.getResources();
        YXTLog.i(TAG, "onPermissionRequest origin=" + origin + ", resources=" + Arrays.toString(resources));
        // A null or empty resource list is denied at once, with no permission prompt.
        if (resources == null || resources.length == 0) {
            YXTLog.w(TAG, "onPermissionRequest empty resources, deny");
            request.deny();
            return;
        }
        final List<String> androidPermissionsToCheck = new ArrayList<>();
        for (final String resource : resources) {
            // Each known resource adds its Android permission to the list. An unmapped resource is
            // only logged and adds nothing.
            if (!appendRuntimePermissionsForWebKitPermissionResource(resource, androidPermissionsToCheck)) {
                YXTLog.d(TAG, "WebKit PermissionRequest unmapped resource: " + resource);
            }
        }
        // Removes duplicates while keeping order. For example, AUDIO, VIDEO, AUDIO gives
        // RECORD_AUDIO, CAMERA.
        final List<String> deduped = new ArrayList<>();
        for (final String perm : androidPermissionsToCheck) {
            if (!deduped.contains(perm)) {
                deduped.add(perm);
            }
        }
        // When no Android permission is needed, for example protected media id alone, the full
        // resource list is granted without a prompt.
        if (deduped.isEmpty()) {
            YXTLog.i(TAG, "onPermissionRequest no runtime Android perms, grant Web resources");
            request.grant(resources);
            return;
        }
        boolean allAlreadyGranted = true;
        for (final String perm : deduped) {
            // Stops at the first permission not yet granted. Prompting is needed if any one of
            // them is missing.
            if (ContextCompat.checkSelfPermission(mActivity, perm) != PackageManager.PERMISSION_GRANTED) {
                allAlreadyGranted = false;
                break;
            }
        }
        if (allAlreadyGranted) {
            YXTLog.i(TAG, "onPermissionRequest runtime already ok, grant Web resources, android=" + deduped);
            request.grant(resources);
            return;
        }
        // No prompt is attempted on a finishing or destroyed activity. The page is denied instead.
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            YXTLog.w(TAG, "onPermissionRequest activity not active, deny");
            request.deny();
            return;
        }
        YXTLog.i(TAG, "onPermissionRequest requesting runtime: " + deduped);
        XXPermissions.with(mActivity)
                .permission(deduped.toArray(new String[0]))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(final List<String> permissions, final boolean allGranted) {
                        // Grants or denies all requested resources together. If only CAMERA of
                        // CAMERA and RECORD_AUDIO is granted, the whole request is denied.
                        if (allGranted) {
                            YXTLog.i(TAG, "onPermissionRequest runtime granted, grant Web resources");
                            request.grant(resources);
                        } else {
                            YXTLog.w(TAG, "onPermissionRequest runtime partial, deny Web");
                            request.deny();
                        }
                    }

                    @Override
                    public void onDenied(final List<String> permissions, final boolean doNotAskAgain) {
                        YXTLog.w(TAG, "WebView onPermissionRequest denied, doNotAskAgain=" + doNotAskAgain);
                        request.deny();
                    }
                });
    }

    /**
     * @return true if this resource name is handled (mapped or intentionally no-op such as protected media id)
     */
    private static boolean appendRuntimePermissionsForWebKitPermissionResource(
            @NonNull final String resource, @NonNull final List<String> outPermissions) {
        // Adds at most one permission per call. The return value only controls whether the caller
        // logs the resource as unmapped.
        if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
            outPermissions.add(Manifest.permission.RECORD_AUDIO);
            return true;
        }
        if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
            outPermissions.add(Manifest.permission.CAMERA);
            return true;
        }
        // Protected media id is accepted but needs no runtime permission, so it adds nothing.
        if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(resource)) {
            return true;
        }
        return false;
    }

    private void handleWebGeolocationPermission(String origin, GeolocationPermissions.Callback callback) {
        // A null origin is replaced by an empty string before being passed back to the callback.
        final String safeOrigin = origin != null ? origin : "";
        // Only fine location is checked here, although both fine and coarse are requested below.
        // The last invoke argument is false, so no answer is retained for later prompts.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(safeOrigin, true, false);
            return;
        }
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            callback.invoke(safeOrigin, false, false);
            return;
        }
        XXPermissions.with(mActivity)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(final List<String> permissions, final boolean allGranted) {
                        // Location is allowed only if both fine and coarse permissions were
                        // granted.
                        callback.invoke(safeOrigin, allGranted, false);
                    }

                    @Override
                    public void onDenied(final List<String> permissions, final boolean doNotAskAgain) {
                        YXTLog.w(TAG, "WebView geolocation denied, doNotAskAgain=" + doNotAskAgain);
                        callback.invoke(safeOrigin, false, false);
                    }
                });
    }

    private void cancelFileChoose() {
        // Answers the page with null so its file input sees a cancel, then clears the field so the
        // callback cannot be answered twice.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        mChooser.mCameraImageUri = null;
    }

    private String resolveMimeType(final WebChromeClient.FileChooserParams params) {
        if (params != null && params.getAcceptTypes() != null) {
            for (final String accept : params.getAcceptTypes()) {
                if (accept == null || accept.trim().isEmpty()) {
                    continue;
                }
                final String normalizedAccept = accept.trim();
                for (final String token : FileChooserSupport.splitWebAccept(normalizedAccept)) {
                    final String resolvedMime = FileChooserSupport.webAcceptTokenToMimeType(token);
                    if (resolvedMime != null && !resolvedMime.isEmpty()) {
                        return resolvedMime;
                    }
                }
            }
        }
        return "*/*";
    }

    /**
     * 处理文件选择结果并回传给 WebView。
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code, or with no pending chooser callback, return false
        // untouched so the caller can handle them elsewhere.
        if (requestCode != 14865) {
            return false;
        }
        if (mFilePathCallback == null) {
            return false;
        }
        // Standard parsing comes first. The fallbacks below run only for RESULT_OK with no URIs
        // parsed.
        Uri[] uris = WebChromeClient.FileChooserParams.parseResult(resultCode, data);

        // Tries the single data URI first, then every clip item, then the helper's extras lookup.
        // For example, a clip of three items gives an array of three URIs.
        if (resultCode == Activity.RESULT_OK && (uris == null || uris.length == 0) && data != null) {
            if (data.getData() != null) {
                uris = new Uri[]{data.getData()};
            } else if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                uris = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else {
                Uri extractUri = mChooser.extractUriFromExtras(data);
                if (extractUri != null) {
                    uris = new Uri[]{extractUri};
                }
            }
        }

        // When nothing came back in the Intent, the URI saved for a camera capture is used
        // instead.
        if (resultCode == Activity.RESULT_OK && (uris == null || uris.length == 0) && mChooser.mCameraImageUri != null) {
            uris = new Uri[]{mChooser.mCameraImageUri};
        }

        YXTLog.i(TAG, "onActivityResult(fileChooser): resultCode=" + resultCode
                + ", hasData=" + (data != null)
                + ", uriCount=" + (uris != null ? uris.length : 0));
        // The callback is answered even on cancel, where uris is usually null, and then cleared
        // along with the camera URI so a later result cannot reuse them.
        mFilePathCallback.onReceiveValue(uris);
        mFilePathCallback = null;
        mChooser.mCameraImageUri = null;
        return true;
    }

    private boolean handleRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // The count goes up before logging, so the logged count includes this loss. The priority
        // is -1 when no detail is given.
        mRenderProcessGoneCount++;
        final boolean didCrash = detail != null && detail.didCrash();
        final int priorityAtExit = detail != null ? detail.rendererPriorityAtExit() : -1;
        final String currentUrl = view != null ? view.getUrl() : null;
        // Read for the log line only. It has no effect on the rebuild decision.
        final boolean isSafetyMode = MyWebViewUtil.shouldEnablePlayerWebViewSafetyMode();
        YXTLog.e(TAG, "webview_rpg didCrash=" + didCrash
                + " priorityAtExit=" + priorityAtExit
                + " count=" + mRenderProcessGoneCount
                + " safety=" + isSafetyMode
                + " url=" + currentUrl);
        // The rebuild is queued on the UI thread. Returning true reports the loss as handled by
        // this code.
        ThreadUtils.runOnUiThread(() -> recreateWebViewAfterRenderProcessGone(view, currentUrl));
        return true;
    }

    private void recreateWebViewAfterRenderProcessGone(WebView oldWebView, String currentUrl) {
        try {
            // Any pending chooser belongs to the dying view and is answered with null first.
            cancelFileChoose();
            if (mActivity == null) {
                safeDestroyWebView(oldWebView);
                if (oldWebView == webView) {
                    webView = null;
                }
                return;
            }
            // A finishing or destroyed activity gets no new view. The old one is destroyed, and
            // the field is cleared if it still points at it.
            if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                safeDestroyWebView(oldWebView);
                if (oldWebView == webView) {
                    webView = null;
                }
                return;
            }
            // The fourth loss in one instance's life, and every loss after it, ends in destruction
            // with no rebuild.
            if (mRenderProcessGoneCount > 3) {
                safeDestroyWebView(oldWebView);
                if (oldWebView == webView) {
                    webView = null;
                }
                YXTLog.e(TAG, "recreate failed by count");
                return;
            }
            ViewGroup parent = null;
            int oldIndex = -1;
            ViewGroup.LayoutParams oldParams = null;
            // The old view's parent, index and layout params are captured before it is removed, so
            // the new view can take the same slot.
            if (oldWebView != null && oldWebView.getParent() instanceof ViewGroup) {
                parent = (ViewGroup) oldWebView.getParent();
                oldIndex = parent.indexOfChild(oldWebView);
                oldParams = oldWebView.getLayoutParams();
                parent.removeView(oldWebView);
            }
            safeDestroyWebView(oldWebView);
            if (oldWebView == webView) {
                webView = null;
            }
            webView = createWebView(mActivity);
            if (parent != null) {
                if (oldParams != null) {
                    // The index is checked against the child count after removal. For example, if
                    // the view was at index 2 of 3 children, 2 children remain, 2 <= 2 holds, and
                    // the new view goes back at index 2.
                    if (oldIndex >= 0 && oldIndex <= parent.getChildCount()) {
                        parent.addView(webView, oldIndex, oldParams);
                    } else {
                        parent.addView(webView, oldParams);
                    }
                } else {
                    // A parent without stored params gets a full-size layout.
                    parent.addView(webView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            // Settings are replayed in order. setProperty resets text zoom to 100 and applies
            // mixed content from the last loaded URL. The stored DOM storage and JavaScript flags
            // follow, and JavaScript on forces DOM storage on.
            setProperty();
            setDomStorageEnabled(mDomStorageEnabled);
            setJavaScriptEnabled(mJavaScriptEnabled);
            // The primary pair of clients is installed whatever pair was used before, followed by
            // every stored bridge.
            setWebChromeClient();
            setWebViewClient();
            for (Map.Entry<String, Object> entry : mJsInterfaces.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    addCrJavascriptInterface(webView, entry.getValue(), entry.getKey());
                }
            }
            // The last URL is reloaded unless it was null, empty or about:blank. A blank page
            // stays empty.
            if (currentUrl != null && !currentUrl.isEmpty() && !"about:blank".equals(currentUrl)) {
                YXTLog.w(TAG, "onRenderProcessGone: try reload url: " + currentUrl);
                webView.loadUrl(currentUrl);
            }
            YXTLog.i(TAG, "recreate success");
        } catch (Throwable t) {
            YXTLog.e(TAG, "onRenderProcessGone: recreate failed: " + t);
        }
    }

    /**
     * Each teardown step has its own try, so a failing step does not skip the ones after it.
     * destroy stays last.
     */
    private void safeDestroyWebView(@Nullable WebView webViewToDestroy) {
        if (webViewToDestroy == null) {
            return;
        }
        try {
            webViewToDestroy.stopLoading();
        } catch (Throwable t) {
            YXTLog.e(TAG, "safeDestroyWebView: stopLoading failed - " + t.getMessage());
        }
        try {
            webViewToDestroy.loadUrl("about:blank");
        } catch (Throwable t) {
            YXTLog.e(TAG, "safeDestroyWebView: loadUrl(about:blank) failed - " + t.getMessage());
        }
        try {
            webViewToDestroy.onPause();
        } catch (Throwable t) {
            YXTLog.e(TAG, "safeDestroyWebView: onPause failed - " + t.getMessage());
        }
        try {
            webViewToDestroy.removeAllViews();
        } catch (Throwable t) {
            YXTLog.e(TAG, "safeDestroyWebView: removeAllViews failed - " + t.getMessage());
        }
        try {
            webViewToDestroy.destroyDrawingCache();
        } catch (Throwable t) {
            YXTLog.e(TAG, "safeDestroyWebView: destroyDrawingCache failed - " + t.getMessage());
        }
        try {
            webViewToDestroy.destroy();
        } catch (Throwable t) {
            YXTLog.e(TAG, "safeDestroyWebView: destroy() failed, WebView may leak memory", t);
        }
    }

    @Override
    public void toPortrait() {
        // Does nothing unless a fullscreen view is showing.
        if (myCustomView == null) {
            return;
        }
        ((FrameLayout) mActivity.getWindow().getDecorView()).removeView(myCustomView);
        myCustomView = null;
        mActivity.getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
        myCallBack.onCustomViewHidden();
    }

    @Override
    public void setListener(WebViewWrapper.Listener listener) {
        // May be set to null. All callbacks check for null before notifying.
        this.listener = listener;
    }

    @Override
    public View getCustomView() {
        // Non-null only while fullscreen content is showing.
        return myCustomView;
    }

}
