package cn.briretix.yxt.commonui.dialog.progress

import android.app.Activity
import cn.briretix.yxt.commonui.dialog.loading.LoadingDialog
import java.lang.ref.WeakReference

/**
 * One loading overlay over the homework page while the next marking loads; the page ends it
 * (finishAppraiseNextLoading). The page that hosts it registers its activity.
 */
object AppraiseGlobalLoading {

    private var host: WeakReference<Activity>? = null
    private var dialog: LoadingDialog? = null

    @JvmStatic
    fun setHostActivity(activity: Activity?) {
        host = activity?.let { WeakReference(it) }
    }

    @JvmStatic
    fun show() {
        val activity = host?.get() ?: return
        if (activity.isFinishing || isShowing()) return
        dialog = LoadingDialog.loading(activity, null, true).also { it.show() }
    }

    @JvmStatic
    fun isShowing(): Boolean = dialog?.isShowing == true

    @JvmStatic
    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
