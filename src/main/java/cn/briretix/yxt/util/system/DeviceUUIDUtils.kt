/*
 * The device id the login and the device list use: the installation's UUID that SpUtil keeps
 * (the same on phones and pads); and fresh random ids for file names.
 */
package cn.briretix.yxt.util.system

import android.content.Context
import cn.briretix.yxt.util.sp.SpUtil
import java.util.UUID

object DeviceUUIDUtils {

    @JvmStatic
    @JvmOverloads
    fun getDeviceUUID(context: Context? = null, isPad: Boolean = false): String = SpUtil.getDeviceUUID()

    @JvmStatic
    fun getUUID(): String = UUID.randomUUID().toString().replace("-", "")
}
