package cn.briretix.yxt.web.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.impl.CrWebViewImpl;
import cn.briretix.yxt.web.impl.IWebView;
import cn.briretix.yxt.web.impl.WebViewImpl;
import cn.briretix.yxt.web.util.MyWebViewUtil;

import java.util.Map;

public class WebViewWrapper implements IWebViewWrapper {

    private static final String TAG = WebViewWrapper.class.getName();

    private final Activity mActivity;

    protected final IWebView mIWebView;

    public static class Listener {
        /**
         * webview 初始化完成
         */
        public void onCompleted() {}

        /**
         * 页面开始加载
         */
        public void onPageStart() {}

        /**
         * 页面加载完成
         */
        public void onPageLoadFinished() {}

        /**
         * 页面加载完成
         */
        public void onPageFinished() {}

        /**
         * 是否接管 http 链接, 接管后要自己处理跳转
         * @return 是否接管
         */
        public boolean passThroughHttpUrl() {
            return false;
        }

        /**
         * 不跳转到外部 app, 页面会待在当前页面
         * 如果没有内部处理, 会先显示 browser 以后再关闭浏览器
         * @return 是否内部处理
         */
        public boolean onExternalAppMissing() {
            return false;
        }

        /**
         * 要被拉起外部 app 了, 可以自己设定要做的事情（比如关闭当前界面）
         */
        public void onLeaveForExternalApp() {}
    }

    /**
     * 构造
     * @param activity activity
     */
    public WebViewWrapper(Activity activity) {
        this(activity, false);
    }

    /**
     * 构造
     * @param activity activity
     * @param sceneLimit 未使用
     */
    public WebViewWrapper(Activity activity, boolean sceneLimit) {
        this(activity, sceneLimit, false);
    }

    /**
     * 构造
     * @param activity activity
     * @param sceneLimit 未使用
     * @param mainLimit 是否主门户强制系统 webview
     */
    public WebViewWrapper(Activity activity,boolean sceneLimit, boolean mainLimit) {
        mActivity = activity;
        // 是否主产品强制系统 core
        boolean shouldUseCrWebView = MyWebViewUtil.shouldUseCrWebView(mainLimit);
        if (shouldUseCrWebView) {
            mIWebView = new CrWebViewImpl(activity);
            YXTLog.i(TAG, "engine=CrWebView");
        } else {
            mIWebView = new WebViewImpl(activity);
            YXTLog.i(TAG, "engine=SystemWebView");
        }
    }

    /**
     * 是否是 new webview
     * @return true: yes; false: no
     */
    public boolean getSystemCore() {
        return true;
    }

    /**
     * 获取 webview
     * @return webview
     */
    @Override
    public View getView() {
        YXTLog.i(TAG, "getView: " + getSystemCore());
        return mIWebView.getView(mActivity);
    }

    /**
     * 添加到布局
     * @param parent 根布局
     */
    public void attachTo(ViewGroup parent) {
        parent.addView(getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 获取 webview
     * @return webview
     */
    @Override
    public IWebView getWebView() {
        return mIWebView;
    }

    /**
     * 获取 proxy webview
     * @return proxy webview
     */
    public View getMyCustomView() {
        return mIWebView.getCustomView();
    }

    /**
     * 创建一个 webview
     * @param activity activity
     * @param content 父布局
     * @param jsInterface js 接口类
     * @param url 要加载的 url
     * @return webview
     */
    public static WebViewWrapper create(final Activity activity, final ViewGroup content, final Object jsInterface, final String url) {
        final WebViewWrapper webView = new WebViewWrapper(activity);
        webView.setListener(new Listener() {
            @Override
            public void onCompleted() {
                YXTLog.d(TAG, "create WebViewWrapper, onCompleted, url:" + url);
                content.addView(webView.getView(),
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setProperty();
                webView.setJavaScriptEnabled(true);
                webView.setWebContentsDebuggingEnabled(
                        (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.addJavascriptInterface(jsInterface, "upimeNative_");
                webView.addJavascriptInterface(jsInterface, "p403");
                webView.loadUrl(url);
            }
        });
        return webView;
    }

    /**
     * 设置监听器
     * @param listener 监听器
     */
    public void setListener(Listener listener) {
        mIWebView.setListener(listener);
        if (listener != null) {
            listener.onCompleted();
        }
    }

    /**
     * 设置 webview 配置属性
     */
    public void setProperty() {
        mIWebView.setProperty();
    }

    /**
     * 设置字体大小
     * @param size 字体大小: 100 = 默认大小
     */
    public void setFontSize(int size) {
        mIWebView.setFontSize(size);
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        mIWebView.releasePendingFileChooser();
        mIWebView.onDestroy();
    }

    /**
     * 设置是否打开调试
     * @param enabled true: enable; false: disable
     */
    public void setWebContentsDebuggingEnabled(boolean enabled) {
        mIWebView.setWebContentsDebuggingEnabled(enabled);
    }

    /**
     * 设置是否启用 DOM storage
     * @param enabled true: enable; false: disable
     */
    public void setDomStorageEnabled(boolean enabled) {
        mIWebView.setDomStorageEnabled(enabled);
    }

    /**
     * 设置是否允许加载 js
     * @param enabled true: enable; false: disable
     */
    public void setJavaScriptEnabled(boolean enabled) {
        mIWebView.setJavaScriptEnabled(enabled);
    }

    /**
     * 设置是否按概览模式加载页面（缩放至屏幕宽度）
     * @param enabled true: enable; false: disable
     */
    public void setLoadWithOverviewMode(boolean enabled) {
        mIWebView.setLoadWithOverviewMode(enabled);
    }

    /**
     * 设置缓存模式
     * @param mode 缓存模式, 取值见 WebSettings
     */
    public void setCacheMode(int mode) {
        mIWebView.setCacheMode(mode);
    }

    /**
     * 获取当前 url
     * @return 当前 url
     */
    public String getUrl() {
        return mIWebView.getUrl();
    }

    /**
     * 加载 url
     * @param url url
     */
    @Override
    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    /**
     * 加载 url
     * @param url url
     * @param extraHeaders 额外的头
     */
    public void loadUrl(String url, Map<String, String> extraHeaders) {
        mIWebView.setWebChromeClient();
        mIWebView.setWebViewClient();
        mIWebView.loadUrl(url, extraHeaders);
    }

    /**
     * 设置 js 交互接口
     * @param jsInterface js 接口
     * @param tag js 调用时所用的标签
     */
    @Override
    public void addJavascriptInterface(Object jsInterface, String tag) {
        mIWebView.addJavascriptInterface(jsInterface, tag);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        mIWebView.evaluateJavascript(script, callback);
    }

    /**
     * 返回上一页
     */
    public void goBack() {
        mIWebView.goBack();
    }

    /**
     * 设置是否允许 file URL 中的 js 访问任意来源
     * @param enabled true: 允许; false: 不允许
     */
    public void setAllowUniversalAccessFromFileURLs(boolean enabled) {
        mIWebView.setAllowUniversalAccessFromFileURLs(enabled);
    }

    /**
     * 保存图片到本地图库
     * @param activity activity
     * @param saveImage 是否有命名提示框
     */
    public void saveImageToGallery(Activity activity, boolean saveImage) {
        mIWebView.saveImageToGallery(activity, saveImage);
    }

    @Override
    public void toPortrait() {
        getView().setVisibility(View.VISIBLE);
        // 没有全屏自定义视图时无需切换方向
        if (getMyCustomView() == null) {
            return;
        }

        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mIWebView.toPortrait();
    }

    @Override
    public void toLandscape() {
        getView().setVisibility(View.GONE);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mIWebView.onActivityResult(requestCode, resultCode, data);
    }

    public void releasePendingFileChooser() {
        mIWebView.releasePendingFileChooser();
    }

    public void forceOnResume() {
        mIWebView.onResume();
    }

    public void forceOnPause() {
        mIWebView.onPause();
    }
}
