/*
 * The app's own broadcast permission. Receivers for session and page broadcasts are registered
 * with it, so only senders that hold it (this app, which declares and uses it in its manifest)
 * reach them.
 */
package cn.briretix.yxt.base.constant

import cn.briretix.yxt.util.app.YxtAppUtil

object YxtBroadcast {

    /** "<package>.permission.YXT_BROADCAST"; the manifest declares it. */
    @JvmStatic
    fun getPermissionToken(): String = YxtAppUtil.getContext().packageName + ".permission.YXT_BROADCAST"
}
