/*
 * The app's resources for code that holds no context.
 */
package cn.briretix.yxt.util

import cn.briretix.yxt.util.app.YxtAppUtil

object ResourceUtils {
    @JvmStatic
    fun getString(id: Int): String = YxtAppUtil.getContext().getString(id)
}
