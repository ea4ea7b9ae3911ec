/*
 * Hosts a web page in a WebViewWrapper inside a pad fragment, built once by init from either an
 * exam path or a plain url argument. When the keyboard-adjust argument is set, the window is
 * switched to adjust-resize while the fragment is resumed, and the earlier mode is put back on
 * pause or hide. While visible, the fragment registers itself with BackManager and hands back
 * presses to the page's nativeBack script.
 */
package com.briretix.student.lib.web

import android.view.ViewGroup
import android.view.WindowManager

import cn.briretix.yxt.base.RecordJavaScriptInterface
import cn.briretix.yxt.base.base.BackManager
import cn.briretix.yxt.base.base.WebFragmentPad
import cn.briretix.yxt.web.wrapper.WebViewWrapper

class CommonWebFragmentPad : WebFragmentPad(), BackManager.BackListener {

    /**
     * Window soft input mode saved before forcing resize; null means nothing is saved, so the next
     * onResume captures the current mode again.
     */
    private var keyboardSoftInputModeBeforeResize: Int? = null

    private fun shouldAdjustWebKeyboard(): Boolean {
        return arguments?.getBoolean("extra_web_keyboard_adjust_resize", false) == true
    }

    /**
     * Does nothing unless the argument flag is set, and clears the saved mode so the next resume
     * saves a fresh one.
     */
    private fun restoreWebKeyboardSoftInputModeFromResize() {
        if (!shouldAdjustWebKeyboard()) return
        keyboardSoftInputModeBeforeResize?.let { softInputMode ->
            activity?.window?.setSoftInputMode(softInputMode)
        }
        keyboardSoftInputModeBeforeResize = null
    }

    override fun init() {
        // Returning early keeps a second wrapper from being created when init runs again.
        if (webView != null) {
            return
        }
        val examPath = requireArguments().getString("extra_exam_path")
        // An exam path takes precedence over the plain page url
        val url: String? = if (examPath != null && examPath.isNotEmpty()) {
            requireArguments()
                .getString("extra_exam_path")
        } else {
            requireArguments().getString(COMMON_WEB_FRAGMENT_PAD_URL)
        }
        // The cast throws if the fragment's root view is null or not a ViewGroup, so init must run
        // after the view exists.
        webView = WebViewWrapper.create(
            activity,
            view as ViewGroup,
            this,
            url
        )
        mRecordJavaScriptInterface =
            RecordJavaScriptInterface(context, webView)
        mBaseHandler = WeakHandler(this)
    }

    private fun applyWebKeyboardAdjustResize() {
        if (shouldAdjustWebKeyboard()) {
            activity?.window?.let { window ->
                if (keyboardSoftInputModeBeforeResize == null) {
                    keyboardSoftInputModeBeforeResize = window.attributes.softInputMode
                }
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (isHidden) return
        applyWebKeyboardAdjustResize()
        BackManager.setStudyCenterBackListener(this)
    }

    override fun onPause() {
        // The mode is restored before super.onPause runs.
        restoreWebKeyboardSoftInputModeFromResize()
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            restoreWebKeyboardSoftInputModeFromResize()
        } else if (isResumed) {
            applyWebKeyboardAdjustResize()
        }
        // Clearing the listener while hidden stops back presses from reaching a page that isn't
        // shown.
        BackManager.setStudyCenterBackListener(if (hidden) null else this)
    }

    /**
     * Returns true whenever a web view exists, so the press is consumed at once, although the page
     * answers later in the callback. Any answer other than "true", including "null", moves the
     * whole task to the background.
     */
    override fun onBackPressed(): Boolean {
        if (webView != null) {
            // The page reports "true" when it handled the back navigation itself
            webView!!.evaluateJavascript("window.nativeBack();") { value ->
                if (value != "true") {
                    requireActivity().runOnUiThread {
                        requireActivity()
                            .moveTaskToBack(true)
                    }
                }
            }
            return true
        }
        return false
    }

    companion object {
        const val COMMON_WEB_FRAGMENT_PAD_URL: String =
            "common_web_fragment_pad_url"
    }
}
