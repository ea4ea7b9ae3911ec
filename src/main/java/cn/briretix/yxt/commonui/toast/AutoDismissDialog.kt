/*
 * Base dialog that inflates the layout given as resId and closes itself dismissDelayMs after every
 * start, 1500 ms unless the caller passes another delay. The delayed dismiss runs on a main-looper
 * Handler. Every pending callback is dropped on dismiss or window detach, so an old timer cannot
 * close a later showing.
 */
package cn.briretix.yxt.commonui.toast

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/**
 * 自动消失的对话框
 */
open class AutoDismissDialog : Dialog, DialogInterface.OnDismissListener {

    private companion object {
        const val DEFAULT_DISMISS_DELAY_MS = 1500L
    }

    private val handler = Handler(Looper.getMainLooper())
    private val resId: Int
    private val dismissDelayMs: Long

    constructor(
        context: Context,
        themeResId: Int,
        resId: Int,
        dismissDelayMs: Long = DEFAULT_DISMISS_DELAY_MS
    ) : super(context, themeResId) {
        this.resId = resId
        this.dismissDelayMs = dismissDelayMs
        // The dialog listens to itself. A listener set later replaces this one, which leaves the
        // cleanup to onDetachedFromWindow alone.
        setOnDismissListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(resId)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onStart() {
        super.onStart()
        // dismissDelayMs 后自动消失
        handler.postDelayed({
            dismiss()
        }, dismissDelayMs)
    }

    override fun onDismiss(dialog: DialogInterface) {
        handler.removeCallbacksAndMessages(null)
    }
}
