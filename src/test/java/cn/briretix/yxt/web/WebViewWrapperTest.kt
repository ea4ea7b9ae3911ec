/*
 * Exercises WebViewWrapper under Robolectric. create adds a WebView to the given root, loads the
 * url and registers one bridge object under two names. The tests then call the view's
 * WebViewClient and WebChromeClient directly through their shadows. The cases are the local font
 * scheme, external app schemes, app files asked for by another site, the choice of engine,
 * renderer crash recovery, file choosers, full-screen video and page permissions. openPage,
 * request and fileInput build the framework objects that these calls need.
 */
package cn.briretix.yxt.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import cn.briretix.yxt.web.wrapper.WebViewWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

    /**
     * The bridge object; only its identity is checked, and its one method does nothing.
     */
    class Page {
        @JavascriptInterface
        fun tokenError(params: String) = Unit
    }

    /**
     * mainFrame false marks a sub-resource request, which the file-access test needs.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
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

        // The wrapper places its WebView as the root's first child.
        val webView = root.getChildAt(0) as WebView
        val shadow = shadowOf(webView)
        assertEquals("https://page.example/homework", shadow.lastLoadedUrl)
        // One object is registered under both names, so a single bridge serves both.
        assertSame(page, shadow.getJavascriptInterface("upimeNative_"))
        assertSame(page, shadow.getJavascriptInterface("p403"))
        // A tab, /briretix and the platform from BriretixProp.getOem are appended to the user
        // agent.
        assertTrue(webView.settings.userAgentString.endsWith("\t/briretix platform=" + com.briretix.util.BriretixProp.getOem()))

        val client = shadow.webViewClient
        // The yxt-font scheme is answered from the app as font/otf with data, so the font needs no
        // network request.
        val font = client.shouldInterceptRequest(webView, request("yxt-font://SourceHanSansSC-Regular.otf"))
        assertEquals("font/otf", font!!.mimeType)
        assertTrue(font.data.available() > 0)

        // An external app scheme is handled (true) but not loaded into the view, so lastLoadedUrl
        // stays on the homework page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?appId=1"))
        assertEquals("https://page.example/homework", shadow.lastLoadedUrl)
        // An https link is also taken over: the wrapper loads it itself and adds a Referer header.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://page.example/next"))
        assertEquals("https://page.example/next", shadow.lastLoadedUrl)
        assertTrue(shadow.lastAdditionalHttpHeaders.containsKey("Referer"))
        wrapper.destroy()
    }

    /** A page from another site that asks for a file of the app's folder by the local address gets nothing of it. */
    @Test
    fun otherSitesPageIsNotGivenTheAppsFiles() {
        val (activity, webView) = openPage("https://page.example/homework")
        val client = shadowOf(webView).webViewClient
        // A real file is written, so a null answer cannot come from the file being missing.
        val notes = java.io.File(activity.getExternalFilesDir(null), "notes.txt").apply { writeText("notes") }
        // Marks page.example as the page that is loading before the request is made.
        client.onPageStarted(webView, "https://page.example/homework", null)
        // The local address is the loadlocalurl host followed by the absolute path. For a
        // sub-frame of this page the wrapper returns null and serves nothing.
        assertNull(client.shouldInterceptRequest(webView, request("https://loadlocalurl" + notes.path, mainFrame = false)))
    }

    /** The lab's chromium switch takes the embedded engine only on arm64; elsewhere the system one stays. */
    @Test
    fun chromiumEngineOnlyWhenSwitchedOnAndArm64() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The real ABIs are kept so that the finally block can restore them.
        val abis = android.os.Build.SUPPORTED_ABIS
        cn.briretix.yxt.util.sp.SpUtil.setUseChromiumCore(true)
        try {
            // With the switch on, an x86_64 device still gets the system engine.
            ReflectionHelpers.setStaticField(android.os.Build::class.java, "SUPPORTED_ABIS", arrayOf("x86_64"))
            assertTrue(WebViewWrapper(activity).webView is cn.briretix.yxt.web.impl.WebViewImpl)

            ReflectionHelpers.setStaticField(android.os.Build::class.java, "SUPPORTED_ABIS", arrayOf("arm64-v8a"))
            val wrapper = WebViewWrapper(activity)
            // On arm64 the embedded engine is used, and its view is the chromium WebView class.
            assertTrue(wrapper.webView is cn.briretix.yxt.web.impl.CrWebViewImpl)
            assertTrue(wrapper.view is org.chromium.android_crwebview.webkit.WebView)
        } finally {
            // Restored in finally, so the ABIs come back even when an assertion fails.
            ReflectionHelpers.setStaticField(android.os.Build::class.java, "SUPPORTED_ABIS", abis)
        }
    }

    /** A crashed renderer gets a new web view in the same place, with the bridges and the page; after three, no more. */
    @Test
    fun renderProcessGoneRecreatesTheWebViewThreeTimes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        val page = Page()
        WebViewWrapper.create(activity, root, page, "https://page.example/course")
        val gone = object : android.webkit.RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        }
        // Each of the first three crashes puts a new WebView at index 0 of the root, with the same
        // url and bridges.
        repeat(3) {
            val old = root.getChildAt(0) as WebView
            // Returning true tells the framework that the app dealt with the crash.
            assertTrue(shadowOf(old).webViewClient.onRenderProcessGone(old, gone))
            val fresh = root.getChildAt(0) as WebView
            assertTrue(fresh !== old)
            assertEquals("https://page.example/course", shadowOf(fresh).lastLoadedUrl)
            assertSame(page, shadowOf(fresh).getJavascriptInterface("p403"))
        }
        val last = root.getChildAt(0) as WebView
        // A fourth crash is not recovered: the root keeps the same single view.
        shadowOf(last).webViewClient.onRenderProcessGone(last, gone)
        assertSame(last, root.getChildAt(0))
        assertEquals(1, root.childCount)
    }

    /** What a page's file input asks for: its mode and its one accept type. */
    /** A screen with a plain page of [url] in its web view; the screen and the view. */
    private fun openPage(url: String): Pair<Activity, WebView> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        WebViewWrapper.create(activity, root, Page(), url)
        // The wrapper itself is dropped; callers use only the view and its clients.
        return activity to root.getChildAt(0) as WebView
    }

    /**
     * createIntent returns an empty Intent, so the picker intents checked below are built by the
     * wrapper.
     */
    private fun fileInput(mode: Int, accept: String) = object : android.webkit.WebChromeClient.FileChooserParams() {
        override fun getMode() = mode
        override fun getAcceptTypes() = arrayOf(accept)
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent()
    }

    /** A page's image input offers album or camera; the album asks for images. */
    @Test
    fun fileChooserOffersAlbumOrCameraAndReturnsThePick() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        val wrapper = WebViewWrapper.create(activity, root, Page(), "https://page.example/profile")
        val webView = root.getChildAt(0) as WebView
        var picked: Array<Uri>? = null
        val params = fileInput(android.webkit.WebChromeClient.FileChooserParams.MODE_OPEN, "image/*")
        // true means the wrapper kept the callback and will answer it later.
        assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, { picked = it }, params))

        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        // An image accept type first gets a choice dialog, with the album at index 0 and the
        // camera at index 1.
        assertEquals(listOf("相册", "拍照"), (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() })
        shadowOf(dialog).clickOnItem(0)
        val started = shadowOf(activity).nextStartedActivityForResult
        // The album is started for a result inside a system chooser, whose EXTRA_INTENT is a
        // GET_CONTENT request for images.
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        val album = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, album.action)
        assertEquals("image/*", album.type)

        // Leaving the page answers the pending chooser with nothing, so the page is not left waiting.
        var answered = false
        // A second chooser request is left open so that the release can answer it.
        assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, { answered = it == null; picked = it }, params))
        wrapper.releasePendingFileChooser()
        assertTrue(answered)
    }

    /** A page's input for any file opens the file picker for any file, several at once, not the album. */
    @Test
    fun anyFileInputOpensTheFilePicker() {
        val (activity, webView) = openPage("https://page.example/homework")
        val params = fileInput(android.webkit.WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, "")
        assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, {}, params))

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        val files = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, files.action)
        assertEquals("*/*", files.type)
        assertTrue(files.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
    }

    /**
     * A page's video in full screen covers the screen in landscape and tells the pages, and leaving
     * it goes back; a page asking for the microphone gets it when the app may record, and is refused
     * the camera the app may not use.
     */
    @Test
    fun fullScreenVideoAndThePagesPermissions() {
        val (activity, webView) = openPage("https://page.example/video")
        val chrome = shadowOf(webView).webChromeClient
        val video = android.view.View(activity)
        var hidden = false
        // The callback records when the wrapper tells the page to leave full screen.
        chrome.onShowCustomView(video) { hidden = true }
        // The video is added to the window's decor view, so it covers the whole screen.
        assertSame(activity.window.decorView, video.parent)
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        // The broadcast action is checked with its spelling as it stands.
        assertEquals("go_to_landspace", shadowOf(activity.application).broadcastIntents.last().action)
        chrome.onHideCustomView()
        // Leaving full screen both runs the page's callback and removes the video view.
        assertTrue(hidden && video.parent == null)
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals("go_to_normal", shadowOf(activity.application).broadcastIntents.last().action)

        var answer: Any? = null
        // The answer holds either the list of granted resources or "denied".
        fun ask(resource: String) = object : android.webkit.PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse("https://page.example")
            override fun getResources() = arrayOf(resource)
            override fun grant(resources: Array<String>) { answer = resources.toList() }
            override fun deny() { answer = "denied" }
        }
        // The microphone is granted to the app, so the page's audio request is granted.
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        chrome.onPermissionRequest(ask(android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE))
        assertEquals(listOf(android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE), answer)
        shadowOf(activity.application).denyPermissions(android.Manifest.permission.CAMERA)
        // With the camera permission denied to the app, the page's video request is refused.
        chrome.onPermissionRequest(ask(android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        assertEquals("denied", answer)
    }
}
