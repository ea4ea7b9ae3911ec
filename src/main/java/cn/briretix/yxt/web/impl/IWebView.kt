/*
 * Declares the operations a web view implementation must provide to its host screens. These cover
 * supplying the Android View, loading URLs with optional extra headers, injecting objects and
 * evaluating script, and forwarding pause, resume and destroy. They also cover applying settings
 * such as JavaScript, DOM storage, cache mode and font size, handling full-screen custom views and
 * portrait return, routing activity results to a file chooser, and saving images to the gallery.
 */
package cn.briretix.yxt.web.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.ValueCallback

import cn.briretix.yxt.web.wrapper.WebViewWrapper

interface IWebView {
    fun getView(appContext: Context): View
    fun loadUrl(url: String)
    fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>?)
    fun addJavascriptInterface(obj: Any, name: String)
    fun getUrl(): String
    fun onPause()
    fun onResume()
    fun onDestroy()
    fun goBack()
    fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?)
    fun setListener(listener: WebViewWrapper.Listener?)
    fun getCustomView(): View
    fun toPortrait()
    fun setWebContentsDebuggingEnabled(enabled: Boolean)
    fun setWebViewClient()
    fun setWebChromeClient()
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    fun releasePendingFileChooser()
    fun setWebViewClient2()
    fun setWebChromeClient2()
    fun setProperty()
    fun setLoadWithOverviewMode(enabled: Boolean)
    fun setJavaScriptEnabled(enabled: Boolean)
    fun setDomStorageEnabled(enabled: Boolean)
    fun setCacheMode(cacheMode: Int)
    fun setFontSize(fontSize: Int)
    fun setAllowUniversalAccessFromFileURLs(enabled: Boolean)
    fun saveImageToGallery(activity: Activity, saveImage: Boolean)
}
