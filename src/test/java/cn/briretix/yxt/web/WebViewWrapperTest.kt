package cn.briretix.yxt.web

import android.app.Activity
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import cn.briretix.yxt.web.wrapper.WebViewWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WebViewWrapperTest {

    class Page {
        @JavascriptInterface
        fun tokenError(params: String) = Unit
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun systemEngineLoadsPageWithBridgesFontAndExternalSchemes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        val page = Page()
        val wrapper = WebViewWrapper.create(activity, root, page, "https://page.example/homework")

        val webView = root.getChildAt(0) as WebView
        val shadow = shadowOf(webView)
        assertEquals("https://page.example/homework", shadow.lastLoadedUrl)
        assertSame(page, shadow.getJavascriptInterface("upimeNative_"))
        assertSame(page, shadow.getJavascriptInterface("p403"))
        assertTrue(webView.settings.userAgentString.endsWith("\t/briretix platform=" + com.briretix.util.BriretixProp.getOem()))

        val client = shadow.webViewClient
        val font = client.shouldInterceptRequest(webView, request("yxt-font://SourceHanSansSC-Regular.otf"))
        assertEquals("font/otf", font!!.mimeType)
        assertTrue(font.data.available() > 0)

        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?appId=1"))
        assertEquals("https://page.example/homework", shadow.lastLoadedUrl)
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://page.example/next"))
        assertEquals("https://page.example/next", shadow.lastLoadedUrl)
        assertTrue(shadow.lastAdditionalHttpHeaders.containsKey("Referer"))
        wrapper.destroy()
    }

    /** The lab's chromium switch takes the embedded engine only on arm64; elsewhere the system one stays. */
    @Test
    fun chromiumEngineOnlyWhenSwitchedOnAndArm64() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val abis = android.os.Build.SUPPORTED_ABIS
        cn.briretix.yxt.util.sp.SpUtil.setUseChromiumCore(true)
        try {
            ReflectionHelpers.setStaticField(android.os.Build::class.java, "SUPPORTED_ABIS", arrayOf("x86_64"))
            assertTrue(WebViewWrapper(activity).webView is cn.briretix.yxt.web.impl.WebViewImpl)

            ReflectionHelpers.setStaticField(android.os.Build::class.java, "SUPPORTED_ABIS", arrayOf("arm64-v8a"))
            val wrapper = WebViewWrapper(activity)
            assertTrue(wrapper.webView is cn.briretix.yxt.web.impl.CrWebViewImpl)
            assertTrue(wrapper.view is org.chromium.android_crwebview.webkit.WebView)
        } finally {
            ReflectionHelpers.setStaticField(android.os.Build::class.java, "SUPPORTED_ABIS", abis)
        }
    }
}
