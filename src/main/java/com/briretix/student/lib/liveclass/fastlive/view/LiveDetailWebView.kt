/*
 * Shows an HTML description in a web view whose wrapper is attached to this frame.
 * loadHtmlWithImages stores the markup and loads a bundled asset page. When that page finishes
 * loading, the listener lets the view wrap its content and writes the stored markup into the
 * page's editor element. Detaching destroys the wrapper and clears it, so later calls do nothing.
 */
package com.briretix.student.lib.liveclass.fastlive.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.FrameLayout

import cn.briretix.yxt.web.wrapper.WebViewWrapper

import org.json.JSONObject

class LiveDetailWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * This runs before the init block, so the wrapper already exists when the init block
     * configures it; findActivity throws here if no Activity can be reached from the context.
     */
    private var webWrapper: WebViewWrapper? =
        WebViewWrapper(findActivity()).apply { attachTo(this@LiveDetailWebView) }

    private var html: String = ""

    init {
        webWrapper?.let {
            val webView = it.view
            webView.isVerticalScrollBarEnabled = false
            webView.isHorizontalScrollBarEnabled = false
            it.setProperty()
            it.setJavaScriptEnabled(true)
            it.setLoadWithOverviewMode(true)
            it.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
            it.setListener(object : WebViewWrapper.Listener() {
                override fun onPageLoadFinished() {
                    webView.apply {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        requestLayout()
                    }

                    // With no stored markup, the asset page stays as it loaded.
                    if (html.isBlank()) return
                    // Quote the HTML as a JS string literal so quotes and line breaks can't break the script
                    val script = "document.getElementById('editor').innerHTML = ${JSONObject.quote(html)};"
                    it.evaluateJavascript(script, null)
                }
            })
        }

    }

    fun loadHtmlWithImages(html: String) {
        this.html = html
        webWrapper?.loadUrl("file:///android_asset/live_desc.html")
    }

    override fun onDetachedFromWindow() {
        webWrapper?.destroy()
        webWrapper = null
        super.onDetachedFromWindow()
    }

    /**
     * Unwraps baseContext links until it finds an Activity. A chain that ends without one, such as
     * an application context, makes error throw IllegalStateException.
     */
    private fun findActivity(): Activity {
        var ctx = context
        while (ctx is ContextWrapper) {
            if (ctx is Activity) {
                return ctx
            }
            ctx = ctx.baseContext
        }
        error("LiveDetailWebView requires an Activity context")
    }
}
