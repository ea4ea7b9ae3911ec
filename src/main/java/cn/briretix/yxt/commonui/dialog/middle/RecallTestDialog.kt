/*
 * A dialog with a title, a message and two buttons that hands each tap to the listener given
 * through setListener; the buttons close nothing on their own. getNotificationDialog builds one
 * that says the app's notifications are off. Either of its buttons closes it, and the right one
 * also opens the system notification settings for this app.
 */
package cn.briretix.yxt.commonui.dialog.middle

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.Window
import android.widget.TextView
import cn.briretix.yxt.commonui.R

/** A two-button question (title, text, left and right buttons) that tells its listener which was tapped. */
class RecallTestDialog(context: Context, title: String?, content: String?, left: String?, right: String?) : Dialog(context) {

    interface OnClickListener {
        fun onLeftClick()

        fun onRightClick()
    }

    /**
     * Until setListener is called, or after it is given null, taps on either button do nothing.
     */
    private var listener: OnClickListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.commonui_layout_dialog_simple_confirm_dialog)
        findViewById<TextView>(R.id.title).text = title
        findViewById<TextView>(R.id.content).text = content
        findViewById<TextView>(R.id.cancel).apply {
            text = left
            // In the shared confirm layout, the left button has the id cancel and the right button
            // has the id ok.
            setOnClickListener { listener?.onLeftClick() }
        }
        findViewById<TextView>(R.id.ok).apply {
            text = right
            setOnClickListener { listener?.onRightClick() }
        }
    }

    fun setListener(listener: OnClickListener?) {
        this.listener = listener
    }

    companion object {
        /** Tells that the app's notifications are off; the right button opens their settings. */
        @JvmStatic
        fun getNotificationDialog(activity: Activity): RecallTestDialog {
            // The app's label, read through the package manager, fills the format argument of the
            // message.
            val dialog = RecallTestDialog(
                activity,
                activity.getString(R.string.message_notify),
                activity.getString(R.string.message_system_switch, activity.applicationInfo.loadLabel(activity.packageManager)),
                activity.getString(R.string.commonui_cancel),
                activity.getString(R.string.notification_open_settings)
            )
            dialog.setListener(object : OnClickListener {
                override fun onLeftClick() {
                    dialog.dismiss()
                }

                override fun onRightClick() {
                    dialog.dismiss()
                    // The dialog is dismissed before the settings screen starts, and the extra
                    // tells that screen which app's settings to show.
                    activity.startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                    )
                }
            })
            return dialog
        }
    }
}
