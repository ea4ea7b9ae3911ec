/*
 * The orientation of the shop page: it follows its host when the host is in landscape (either
 * side), and is sensor landscape otherwise.
 */
package cn.briretix.yxt.base.liveclass.shop

import android.app.Activity
import android.content.pm.ActivityInfo

object ShopPageOrientationHelper {
    fun isLandscapeOrientation(orientation: Int): Boolean = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
        orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
        orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
        orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE

    fun resolveFromSource(source: Activity?): Int {
        val requested = source?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        if (isLandscapeOrientation(requested)) return requested
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }
}
