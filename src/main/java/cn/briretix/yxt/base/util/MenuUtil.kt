/*
 * Puts the organisation's own name of a menu entry (http.global.Menu, by key and language) on a
 * view; without one the view keeps the app's own text.
 */
package cn.briretix.yxt.base.util

import android.widget.TextView
import cn.briretix.yxt.http.global.Menu

object MenuUtil {

    @JvmStatic
    fun configMenuText(textView: TextView?, key: String, language: String) {
        val text = Menu.getCurrentMenu().getMenuText(key, language)
        if (textView != null && !text.isNullOrEmpty()) {
            textView.text = text
        }
    }
}
