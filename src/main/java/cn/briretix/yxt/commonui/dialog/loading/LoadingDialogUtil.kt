/*
 * Shows a loading dialog that closes itself after a timeout, and returns a Handle holding the
 * dialog, a main-thread handler and the pending timeout task. The caller keeps the Handle and
 * passes it to dismiss, which cancels the timer before closing the dialog. The second show
 * overload first dismisses an earlier handle, so a screen can replace its loader in one call.
 */
package cn.briretix.yxt.commonui.dialog.loading

import android.content.Context
import android.os.Handler
import android.os.Looper
import cn.briretix.yxt.commonui.R
import cn.briretix.yxt.commonui.dialog.DialogUtil
import cn.briretix.yxt.commonui.toast.ToastUtil

object LoadingDialogUtil {

    class Handle internal constructor(
        internal val dialog: LoadingDialog?,
        internal val handler: Handler,
        internal var timeoutRunnable: Runnable?
    )

    @JvmStatic
    @JvmOverloads
    fun show(
        context: Context?,
        timeoutMs: Long = 8000,
        tips: String? = null,
        showProgress: Boolean = true,
        onTimeout: Runnable? = null
    ): Handle? {
        /**
         * A null context gives a null handle; a null dialog from LoadingDialog.loading still
         * yields a handle.
         */
        if (context == null) return null
        val dialog = LoadingDialog.loading(context, tips, showProgress)
        dialog?.show()

        val handler = Handler(Looper.getMainLooper())
        val handle = Handle(dialog, handler, null)

        /**
         * A timeout of zero or less posts no timer; with the default of 8000, the timer fires
         * after 8 seconds.
         */
        if (timeoutMs > 0) {
            val r = Runnable {
                try {
                    if (onTimeout != null) {
                        onTimeout.run()
                    } else {
                        ToastUtil.showShort(context, R.string.network_error_fails)
                    }
                } finally {
                    // The finally block still dismisses the dialog if onTimeout throws.
                    dismiss(handle)
                }
            }
            handle.timeoutRunnable = r
            handler.postDelayed(r, timeoutMs)
        }
        return handle
    }

    @JvmStatic
    @JvmOverloads
    fun show(
        previous: Handle?,
        context: Context?,
        timeoutMs: Long = 8000,
        tips: String? = null,
        showProgress: Boolean = true,
        onTimeout: Runnable? = null
    ): Handle? {
        dismiss(previous)
        return show(context, timeoutMs, tips, showProgress, onTimeout)
    }

    @JvmStatic
    fun dismiss(handle: Handle?) {
        if (handle == null) return
        // The timer is removed and the field nulled, so calling dismiss twice does not act on the
        // timer again.
        handle.timeoutRunnable?.let { handle.handler.removeCallbacks(it) }
        handle.timeoutRunnable = null
        DialogUtil.safeDismiss(handle.dialog)
    }
}
