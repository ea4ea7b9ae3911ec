/*
 * Collects device and client details for login: a device identifier, a manufacturer-and-model
 * name, an OS description and a fixed client version string.
 */
package com.briretix.student.lib.api.bak

import android.os.Build
import cn.briretix.yxt.util.system.DeviceUUIDUtils
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.MainApplication

object LoginReqUtil {

    fun getDeviceId(): String? {
        return try {
            DeviceUUIDUtils.getDeviceUUID(
                MainApplication.getApplication().applicationContext,
                MainApplication.getApplication().isPad()
            )
        } catch (e: Exception) {
            // Any lookup exception yields null rather than propagating, so callers must handle a
            // missing id.
            null
        }
    }

    fun getDeviceName(): String {
        return Build.MANUFACTURER + " " + Build.MODEL
    }


    fun getSystemInfo(): String {
        val release = Build.VERSION.RELEASE
        var sysInfo = "Android $release"

        if (DeviceUtil.isHarmonyOs()) {
            try {
                // A failure here keeps the plain Android string.
                sysInfo = "Harmony " + DeviceUtil.getHarmonyVersion() + "/" + sysInfo
            } catch (e: Exception) {
            }
        }

        return sysInfo
    }

    fun getClientVersion(): String {
        return "5.57.325"
    }
}
