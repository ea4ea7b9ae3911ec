/*
 * Keeps at most one full-screen loading overlay for the whole process, attached to an Activity,
 * and lets upload code rewrite its two text lines. Every public action except isShowing goes
 * through runOnMain, so the shared dialog field is read and written on the main thread. show
 * replaces any current dialog, the update methods do nothing unless a dialog exists and is
 * showing, and dismiss stops the animation and clears the field.
 */
package cn.briretix.yxt.commonui.dialog.loading

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.briretix.yxt.commonui.R

object CustomLoadingDialog {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The single shared instance: a new show or dismiss always drops it.
     */
    private var dialog: LoadingDialog? = null

    @JvmStatic
    fun show(context: Context) {
        runOnMain {
            // A non-Activity context, or an Activity that is finishing or destroyed, makes show
            // return without showing anything.
            val activity = context as? Activity ?: return@runOnMain
            if (!isActivityValid(activity)) {
                return@runOnMain
            }

            // Closing any earlier dialog first keeps only one overlay at a time and stops its
            // animation.
            dismissInternal()

            val maskView = LayoutInflater.from(activity).inflate(R.layout.layout_custom_loading_mask, null)
            startLoadingAnimation(maskView.findViewById(R.id.loading_icon))

            val loadingDialog = LoadingDialog(activity, R.style.CustomLoadingDialogStyle)
            loadingDialog.setContentView(maskView)
            loadingDialog.setCancelable(false)
            loadingDialog.setCanceledOnTouchOutside(false)

            val window = loadingDialog.window
            if (window != null) {
                // A full-screen layout with zero decor padding lets the mask cover the whole
                // window edge to edge.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                window.decorView.setPadding(0, 0, 0, 0)
            }

            loadingDialog.show()
            // The field is set only after show, so the update methods ignore this dialog until it
            // is on screen.
            dialog = loadingDialog
        }
    }

    @JvmStatic
    fun showUploadingData() {
        runOnMain {
            val currentDialog = dialog ?: return@runOnMain
            if (!currentDialog.isShowing) {
                return@runOnMain
            }

            val ctx = currentDialog.context
            currentDialog.findViewById<TextView>(R.id.upload_file_index)?.text = ctx.getString(R.string.uploading_data)
            // The progress line is emptied so no stale percentage remains under the status text.
            currentDialog.findViewById<TextView>(R.id.upload_file_progress)?.text = ""
        }
    }

    @JvmStatic
    fun showSubmitting() {
        runOnMain {
            val currentDialog = dialog ?: return@runOnMain
            if (!currentDialog.isShowing) {
                return@runOnMain
            }

            val ctx = currentDialog.context
            currentDialog.findViewById<TextView>(R.id.upload_file_index)?.text = ctx.getString(R.string.submitting)
            currentDialog.findViewById<TextView>(R.id.upload_file_progress)?.text = ""
        }
    }

    @JvmStatic
    fun updateUploadProgress(currentIndex: Int, totalCount: Int, fileProgress: Int) {
        runOnMain {
            val currentDialog = dialog ?: return@runOnMain
            if (!currentDialog.isShowing) {
                return@runOnMain
            }

            val ctx = currentDialog.context
            // For example, (2, 5, 40) puts 2 and 5 into the file-index string and 40 into the
            // percent string.
            currentDialog.findViewById<TextView>(R.id.upload_file_index)?.text =
                ctx.getString(R.string.upload_progress_file_index, currentIndex, totalCount)
            currentDialog.findViewById<TextView>(R.id.upload_file_progress)?.text =
                ctx.getString(R.string.upload_progress_file_percent, fileProgress)
        }
    }

    @JvmStatic
    fun dismiss() {
        runOnMain {
            dismissInternal()
        }
    }

    @JvmStatic
    fun isShowing(): Boolean {
        // This reads the field directly without posting, so an off-thread call can run before a
        // posted show or dismiss has taken effect.
        return dialog?.isShowing == true
    }

    private fun dismissInternal() {
        dialog?.let { currentDialog ->
            stopLoadingAnimation(currentDialog.findViewById(R.id.loading_icon))
            // Any exception from dismiss is swallowed, so the field below is always cleared.
            if (currentDialog.isShowing) {
                try {
                    currentDialog.dismiss()
                } catch (_: Exception) {
                }
            }
        }
        dialog = null
    }

    private fun startLoadingAnimation(loadingIcon: ImageView?) {
        (loadingIcon?.drawable as? AnimationDrawable)?.start()
    }

    private fun stopLoadingAnimation(loadingIcon: ImageView?) {
        (loadingIcon?.drawable as? AnimationDrawable)?.stop()
    }

    private fun isActivityValid(activity: Activity): Boolean {
        return !activity.isFinishing && !activity.isDestroyed
    }

    private fun runOnMain(block: () -> Unit) {
        // Main-thread calls run at once; calls from other threads are posted in order and run
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }
}
