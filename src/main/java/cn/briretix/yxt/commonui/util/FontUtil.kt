/*
 * Sizes that the popups of the course screens lay themselves out by.
 */
package cn.briretix.yxt.commonui.util

import android.content.Context
import cn.briretix.yxt.commonui.util.screen.ScreenUtils

object FontUtil {
    @JvmStatic
    fun getScreenHeight(context: Context): Int = ScreenUtils.getScreenHeight(context)
}
