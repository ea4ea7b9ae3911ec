/*
 * Loads the shop URL in a WebView and answers the page's JavaScript bridge calls for closing,
 * rotation and back. The URL arrives through newInstance's arguments, is read in onCreate and used
 * when the view is created. Close requests go through requestDismiss, which prefers a host-set
 * callback and otherwise finishes the activity. Resumes and every rotation request re-lock the
 * host's orientation on the UI thread.
 */
package cn.briretix.yxt.base.liveclass.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.webkit.JavascriptInterface
import android.widget.FrameLayout

import cn.briretix.yxt.base.R
import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.web.js.JsUtil
import cn.briretix.yxt.web.wrapper.WebViewWrapper

/**
 * 商品购买页 Fragment。
 *
 * 通过 WebViewWrapper 加载商品页 URL。
 */
class ShopPageFragment : BaseWebViewFragment() {

    companion object {
        fun newInstance(url: String): ShopPageFragment {
            return ShopPageFragment().apply {
                arguments = Bundle().apply {
                    // Same key ShopPageActivity reads from its intent.
                    putString("shop_page_url", url)
                }
            }
        }
    }

    private var pageUrl: String = ""

    /**
     * H5 最近一次返回事件是否已消费（true 表示不关闭页面）。
     */
    private var consumeBackPress: Boolean = false

    /**
     * Dismiss 请求回调，由宿主设置；为空时回退到 Activity.finish()。
     */
    var onDismissRequest: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here, before onCreateView, so initWebView has the URL; missing arguments give an
        // empty string.
        pageUrl = arguments?.getString("shop_page_url").orEmpty()
    }

    override fun onResume() {
        super.onResume()
        lockHostLandscape()
    }

    override fun screenOrientation() {
        lockHostLandscape()
    }

    private fun lockHostLandscape() {
        // 由 ShopPageOrientationHelper 根据宿主决定方向，并在 UI 线程上设置到宿主 Activity。
        val currentActivity = activity ?: return
        // Posted to the UI thread because JavascriptInterface methods are invoked off it; the
        // state checks run inside the runnable since the fragment may have been paused or detached
        // by the time it executes.
        currentActivity.runOnUiThread {
            // Requests arriving while the fragment is not resumed are dropped; onResume locks the
            // orientation again anyway.
            if (!isAdded || isDetached || !isResumed) {
                return@runOnUiThread
            }
            val hostActivity = activity ?: return@runOnUiThread
            if (hostActivity.isFinishing || hostActivity.isDestroyed) {
                return@runOnUiThread
            }
            // The helper picks the orientation from the host; the page's own rotation arguments
            // are never read.
            hostActivity.requestedOrientation = ShopPageOrientationHelper.resolveFromSource(hostActivity)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_shop_page, container, false)
        val webRoot = rootView.findViewById<FrameLayout>(R.id.shop_page_web_root)
        initWebView(webRoot)
        return rootView
    }

    private fun initWebView(webRoot: FrameLayout) {
        // 按背景轮廓裁剪 WebView 容器。
        webRoot.outlineProvider = ViewOutlineProvider.BACKGROUND
        webRoot.clipToOutline = true
        // Built in onCreateView, so each new view gets its own WebView, which onDestroyView
        // destroys.
        webView = WebViewWrapper.create(activity, webRoot, this, pageUrl)
    }

    /**
     * H5 请求返回时关闭当前页。
     */
    @JavascriptInterface
    override fun navigationBack(params: String) {
        requestDismiss()
    }

    /**
     * H5 请求直接关闭购买页时，统一走页面级 dismiss 入口。
     */
    @JavascriptInterface
    override fun closeCurrentPage(params: String) {
        requestDismiss()
    }

    /**
     * 忽略网页侧的方向请求，由宿主重新锁定方向。
     */
    @JavascriptInterface
    override fun setScreenIsRotate(params: String) {
        lockHostLandscape()
    }

    /**
     * 忽略网页侧的方向请求，由宿主重新锁定方向。
     */
    @JavascriptInterface
    override fun setNativeRotation(params: String) {
        lockHostLandscape()
    }

    /**
     * 忽略网页侧的方向请求，由宿主重新锁定方向。
     */
    @JavascriptInterface
    override fun setNativeAutoRotate(params: String) {
        lockHostLandscape()
    }

    override fun onDestroyView() {
        // 视图销毁时一并销毁 WebView。
        webView?.destroy()
        super.onDestroyView()
    }

    /**
     * 执行 H5 返回键逻辑。
     *
     * @return 有 WebView 时为 true，是否关闭由 H5 回调决定；false 时由调用方关闭页面
     */
    fun handleBackPressed(): Boolean {
        val wv = webView ?: return false
        // The JS result is applied asynchronously: "true" marks the press consumed, any other
        // value clears the flag and dismisses.
        JsUtil.exeWinNativeBack(wv) { result ->
            consumeBackPress = "true" == result
            if ("true" != result) {
                requestDismiss()
            }
        }
        // The press is held here; the callback above dismisses the page when H5 does not consume it.
        return true
    }

    private fun requestDismiss() {
        // Copied to a local so the null check and the invoke see the same value.
        val callback = onDismissRequest
        if (callback != null) {
            callback.invoke()
        } else {
            activity?.finish()
        }
    }
}
