/*
 * Static entry points for short on-screen messages: system Toasts, the self-dismissing ToastDialog
 * and ToastDialog2, and icon or dark tips anchored to a view. Most methods return silently on a
 * null context, and the tip methods also return on a null or empty message. The infoType constants
 * decide which of the two dialog classes is used. The anchored tips fall back to a dialog when the
 * anchor is missing, detached or not visible.
 */
package cn.briretix.yxt.commonui.toast

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.IntDef
import androidx.annotation.StringRes

import cn.briretix.yxt.commonui.R
import cn.briretix.yxt.util.logger.YXTLog

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

object ToastUtil {
    /**
     * Tag for YXTLog messages, taken from the class's simple name.
     */
    private val TAG = ToastUtil::class.simpleName

    @Deprecated(message = "use other method instead", replaceWith = ReplaceWith("showShort or showLong"))
    @JvmStatic
    fun show(context: Context?, message: CharSequence?, duration: Int) {
        if (context != null) {
            Toast.makeText(context, message, duration).show()
        }
    }

    @Deprecated(message = "use other method instead", replaceWith = ReplaceWith("showShort or showLong"))
    @JvmStatic
    fun show(context: Context?, @StringRes resId: Int, duration: Int) {
        if (context != null) {
            Toast.makeText(context, resId, duration).show()
        }
    }

    @Deprecated(message = "use other method instead", replaceWith = ReplaceWith("showToastDialog"))
    @JvmStatic
    fun showCenter(context: Context?, message: CharSequence?) {
        if (context == null) return
        val toast: Toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    @Deprecated(message = "use other method instead", replaceWith = ReplaceWith("showToastDialog"))
    @JvmStatic
    fun showCenter(context: Context?, @StringRes resId: Int) {
        if (context == null) return
        val toast: Toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    /**
     * 显示短Toast。
     *
     * @param context Context
     * @param resId   消息的资源ID
     */
    @JvmStatic
    fun showShort(context: Context?, @StringRes resId: Int) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 显示短Toast。
     *
     * @param context Context
     * @param message 消息
     */
    @JvmStatic
    fun showShort(context: Context?, message: CharSequence?) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same short toast as showShort, always with the shared network error string.
     */
    @JvmStatic
    fun showNetErrorShort(context: Context?) {
        if (context != null) {
            Toast.makeText(context, R.string.dialog_content_network_err, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 显示长Toast。
     *
     * @param context Context
     * @param resId   消息的资源ID
     */
    @JvmStatic
    fun showLong(context: Context?, @StringRes resId: Int) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * 显示长Toast。
     *
     * @param context Context
     * @param message 消息
     */
    @JvmStatic
    fun showLong(context: Context?, message: CharSequence?) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * 系统短toast样式ToastDialog
     */
    @JvmStatic
    fun showToastDialog(context: Context?, @StringRes message: Int) {
        // No infoType is set, so the dialog keeps NONE and shows no icon.
        if (context != null) {
            ToastDialog(context)
                .setMessage(message)
                .show()
        }
    }

    /**
     * 系统短toast样式ToastDialog
     */
    @JvmStatic
    fun showToastDialog(context: Context?, message: String?) {
        if (context != null) {
            ToastDialog(context)
                .setMessage(message)
                .show()
        }
    }

    /**
     * 系统短toast样式ToastDialog。infoType不同，提示框样式会不同
     */
    @JvmStatic
    fun showToastDialog(context: Context?, @StringRes message: Int, @InfoType infoType: Int) {
        if (context != null) {
            // NONE, 1 and 2 go to ToastDialog, with a left icon or none, and every other value
            // goes to ToastDialog2. For example, 101 shows the success image above the text. An
            // unlisted value such as 5 also lands in ToastDialog2, which then hides its image.
            if (infoType != NONE && infoType != ICON_LEFT_SUCCESS && infoType != ICON_LEFT_ERROR) {
                ToastDialog2(context)
                    .setMessage(message)
                    .setInfoType(infoType)
                    .show()
            } else {
                ToastDialog(context)
                    .setMessage(message)
                    .setInfoType(infoType)
                    .show()
            }
        }
    }

    /**
     * 系统短toast样式ToastDialog。infoType不同，提示框样式会不同
     */
    @JvmStatic
    fun showToastDialog(context: Context?, message: String?, @InfoType infoType: Int) {
        if (context != null) {
            // Same routing as the resource-id overload, applied to a plain string.
            if (infoType != NONE && infoType != ICON_LEFT_SUCCESS && infoType != ICON_LEFT_ERROR) {
                ToastDialog2(context)
                    .setMessage(message)
                    .setInfoType(infoType)
                    .show()
            } else {
                ToastDialog(context)
                    .setMessage(message)
                    .setInfoType(infoType)
                    .show()
            }
        }
    }

    /**
     * Shows a transient icon message tip over the anchor view, or as a dialog when no visible anchor is given.
     */
    @JvmStatic
    fun showIconMessageTip(
        context: Context?,
        @StringRes messageRes: Int,
        @DrawableRes iconRes: Int = R.drawable.success_circle_green,
        anchorView: View? = null
    ) {
        // A null context returns before the string lookup, since getString needs a context.
        if (context == null) {
            return
        }
        // An empty string resource is stopped by the String overload's emptiness check.
        showIconMessageTip(context, context.getString(messageRes), iconRes, anchorView)
    }

    /**
     * Shows a transient icon message tip over the anchor view, or as a dialog when no visible anchor is given.
     */
    @JvmStatic
    fun showIconMessageTip(
        context: Context?,
        message: String?,
        @DrawableRes iconRes: Int = R.drawable.success_circle_green,
        anchorView: View? = null
    ) {
        if (context == null || message.isNullOrEmpty()) {
            return
        }
        // The anchored popup is used only when the anchor is non-null, attached and VISIBLE. An
        // INVISIBLE or GONE anchor, for example, falls back to IconMessageTipDialog built on the
        // given context.
        if (anchorView != null && anchorView.isAttachedToWindow && anchorView.visibility == View.VISIBLE) {
            IconMessageTipOverlay.show(anchorView, message, iconRes)
        } else {
            IconMessageTipDialog(context)
                .setMessage(message)
                .setIcon(iconRes)
                .show()
        }
    }

    @JvmStatic
    fun showIconMessageTipBelowTitle(
        titleBar: View?,
        message: String?,
        @DrawableRes iconRes: Int = R.drawable.success_circle_green
    ) {
        // There is no dialog fallback here: a missing or detached title bar, or an empty message,
        // shows nothing at all.
        if (titleBar == null || message.isNullOrEmpty() || !titleBar.isAttachedToWindow) {
            return
        }
        IconMessageTipOverlay.showBelow(titleBar, message, iconRes)
    }

    /**
     * Shows a transient dark message tip over the anchor view, or a ToastDialog when no visible anchor is given.
     */
    @JvmStatic
    fun showDarkMessageTip(context: Context?, @StringRes messageRes: Int, anchorView: View? = null) {
        if (context == null) {
            return
        }
        showDarkMessageTip(context, context.getString(messageRes), anchorView)
    }

    @JvmStatic
    fun showDarkMessageTip(context: Context?, message: String?, anchorView: View? = null) {
        if (context == null || message.isNullOrEmpty()) {
            return
        }
        // Same anchor test as showIconMessageTip. Without a usable anchor the message becomes a
        // plain ToastDialog with no icon, because NONE routes there.
        if (anchorView != null && anchorView.isAttachedToWindow && anchorView.visibility == View.VISIBLE) {
            DarkMessageTipOverlay.show(anchorView, message)
        } else {
            showToastDialog(context, message, NONE)
        }
    }

    @JvmStatic
    fun showNineClockTip(context: Context) {
        // The custom layout is inflated without a parent and set as the Toast's view. It is then
        // shown short at the top centre of the screen.
        val layout = LayoutInflater.from(context).inflate(R.layout.layout_nineclock, null)
        val toast = Toast(context)
        toast.view = layout
        toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.show()
    }

    /**
     * Source-only IntDef, so lint flags ints outside these five values where InfoType is required.
     * Nothing is kept at runtime.
     */
    @IntDef(NONE, ICON_LEFT_SUCCESS, ICON_LEFT_ERROR, ICON_ABOVE_SUCCESS, ICON_ABOVE_FAILURE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class InfoType

    /**
     * 系统短toast样式ToastDialog
     */
    const val NONE = 0

    /**
     * 系统短toast样式ToastDialog的左侧ICON类型为成功
     */
    const val ICON_LEFT_SUCCESS = 1

    /**
     * 系统短toast样式ToastDialog的左侧ICON类型为错误
     */
    const val ICON_LEFT_ERROR = 2

    /**
     * 系统短toast样式ToastDialog2的上方ICON类型为成功
     */
    const val ICON_ABOVE_SUCCESS = 101

    /**
     * 系统短toast样式ToastDialog2的上方ICON类型为失败
     */
    const val ICON_ABOVE_FAILURE = 102

    /**
     * ToastUtil提供的通用方法：必须在子线程显示Toast时将activity传入
     */
    @JvmStatic
    fun showShortFromBackgroundThread(activity: Activity?, @StringRes message: Int) {
        // Without an activity there is no UI thread to hand the toast to, so the failure is only
        // logged.
        if (activity == null) {
            YXTLog.e(TAG, "showToastFromBackgroundThread error: activity is null")
            return
        }
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it, so the Toast is always created on the main thread.
        activity.runOnUiThread { showShort(activity, message) }
    }
}
