/*
 * Shortcuts for the app's common dialogs: a question with two buttons (SimpleDialog), a notice
 * with one button (SimpleConfirmDialog with its cancel button hidden), a message with a column of
 * choices, and a dismiss that never throws.
 */
package cn.briretix.yxt.commonui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import cn.briretix.yxt.commonui.R
import cn.briretix.yxt.commonui.dialog.middle.SimpleConfirmDialog
import cn.briretix.yxt.commonui.dialog.middle.SimpleDialog
import cn.briretix.yxt.commonui.theme.ThemeManager
import cn.briretix.yxt.util.logger.YXTLog

object DialogUtil {

    private const val TAG = "DialogUtil"

    /** Title, message, and a negative and a positive button, each closing the dialog after its action. */
    @JvmStatic
    fun showSimpleDialog(
        context: Context,
        title: String?,
        message: String?,
        negativeText: String?,
        negativeAction: () -> Unit,
        positiveText: String?,
        positiveAction: () -> Unit
    ) {
        show(SimpleDialog(context, title, message, positiveText, negativeText), negativeAction, positiveAction)
    }

    @JvmStatic
    fun showSimpleDialog(
        context: Context,
        @StringRes title: Int,
        @StringRes message: Int,
        @StringRes negativeText: Int,
        negativeAction: () -> Unit,
        @StringRes positiveText: Int,
        positiveAction: () -> Unit
    ) = showSimpleDialog(
        context, context.getString(title), context.getString(message),
        context.getString(negativeText), negativeAction, context.getString(positiveText), positiveAction
    )

    /** A message without title, with a negative and a positive button. */
    @JvmStatic
    fun showSimpleDialog(
        context: Context,
        @StringRes message: Int,
        @StringRes negativeText: Int,
        negativeAction: () -> Unit,
        @StringRes positiveText: Int,
        positiveAction: () -> Unit
    ) = show(SimpleDialog(context, message, positiveText, negativeText), negativeAction, positiveAction)

    private fun show(dialog: SimpleDialog, negativeAction: () -> Unit, positiveAction: () -> Unit) {
        dialog.setOnClickListener(object : SimpleDialog.OnClickListener {
            override fun onOk(dialog: SimpleDialog) = positiveAction()
            override fun onCancel(dialog: SimpleDialog) = negativeAction()
        })
        dialog.show()
    }

    /** A notice with one OK button. */
    @JvmStatic
    fun showConfirmDialog(context: Context, @StringRes title: Int, @StringRes message: Int) =
        showOneButton(context, title, message, R.string.commonui_ok)

    /** A notice with the default title and one OK button. */
    @JvmStatic
    fun showConfirmDialog(context: Context, message: String?) =
        showOneButton(context, R.string.dialog_default_title, message, R.string.commonui_ok) {}

    /** A notice with one "I know" button. */
    @JvmStatic
    fun showIKnownDialog(context: Context, @StringRes title: Int, @StringRes message: Int) =
        showOneButton(context, title, message, R.string.commonui_iknown)

    /** A notice with one OK button; onOk runs after it closes. */
    @JvmStatic
    fun showConfirmDialog(context: Context, @StringRes title: Int, message: String?, onOk: () -> Unit) =
        showOneButton(context, title, message, R.string.commonui_ok, onOk)

    @JvmStatic
    fun showConfirmDialog(context: Context, @StringRes title: Int, @StringRes message: Int, onOk: () -> Unit) =
        showOneButton(context, title, context.getString(message), R.string.commonui_ok, onOk)

    private fun showOneButton(context: Context, title: Int, message: Int, button: Int) =
        showOneButton(context, title, context.getString(message), button) {}

    private fun showOneButton(context: Context, title: Int, message: String?, button: Int, onOk: () -> Unit) {
        val dialog = SimpleConfirmDialog(
            context, context.getString(title), message, context.getString(button), null
        )
        dialog.setCancelVisible(View.GONE)
        dialog.setListener(object : SimpleConfirmDialog.OnClickListener {
            override fun onOk(dialog: SimpleConfirmDialog) {
                dialog.dismiss()
                onOk()
            }
            override fun onCancel(dialog: SimpleConfirmDialog) = dialog.dismiss()
        })
        dialog.show()
    }

    /**
     * A message above a column of buttons, one per action; a tap closes the dialog, then runs the
     * action. Highlighted actions are drawn bold in the theme colour.
     */
    @JvmStatic
    fun showVerticalActionsDialog(context: Context, message: String?, actions: List<VerticalActionItem>) {
        val dialog = Dialog(context)
        val density = context.resources.displayMetrics.density
        val padding = (16 * density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding / 2)
            setBackgroundColor(0xFFFFFFFF.toInt())
        }
        root.addView(TextView(context).apply {
            text = message
            textSize = 16f
            setTextColor(0xFF333A45.toInt())
            setPadding(0, 0, 0, padding)
        })
        for (item in actions) {
            root.addView(TextView(context).apply {
                text = item.text
                textSize = 16f
                gravity = Gravity.CENTER
                setPadding(0, padding / 2, 0, padding / 2)
                if (item.highlighted) {
                    setTextColor(ThemeManager.ct.primaryColor)
                    setTypeface(typeface, Typeface.BOLD)
                } else {
                    setTextColor(0xFF646A73.toInt())
                }
                setOnClickListener {
                    dialog.dismiss()
                    item.action()
                }
            })
        }
        dialog.setContentView(root)
        dialog.show()
    }

    /** Closes the dialog if it is showing and its activity still lives; never throws. */
    @JvmStatic
    fun safeDismiss(dialog: Dialog?) {
        if (dialog == null || !dialog.isShowing) return
        var context = dialog.context
        while (context is ContextWrapper && context !is Activity) {
            context = context.baseContext
        }
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return
        try {
            dialog.dismiss()
        } catch (e: IllegalArgumentException) {
            YXTLog.w(TAG, "safeDismiss: window already gone", e)
        }
    }
}
