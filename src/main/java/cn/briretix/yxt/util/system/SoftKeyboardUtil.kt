/*
 * Shows and hides the soft keyboard: closing takes the window of the given view, or of the
 * activity's focused view.
 */
package cn.briretix.yxt.util.system

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object SoftKeyboardUtil {

    @JvmStatic
    @JvmOverloads
    fun closeSoftKeyboard(context: Context?, view: View? = null) {
        val target = view ?: (context as? Activity)?.currentFocus ?: return
        val manager = target.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.hideSoftInputFromWindow(target.windowToken, 0)
    }

    @JvmStatic
    fun hideInputManager(context: Context?) = closeSoftKeyboard(context)

    @JvmStatic
    fun openSoftKeyboard(view: View?) {
        view ?: return
        view.requestFocus()
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** True when a touch lands outside the focused text field. */
    @JvmStatic
    fun isShouldHideKeyboard(view: View?, event: MotionEvent): Boolean {
        if (view !is EditText) return false
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return event.x < location[0] || event.x > location[0] + view.width
                || event.y < location[1] || event.y > location[1] + view.height
    }
}
