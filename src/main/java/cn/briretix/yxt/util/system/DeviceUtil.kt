/*
 * Device facts the app branches on. Whether the device is a pad is decided once at the first
 * launch (SplashActivity passes its isTab resource to setIsPad) and persisted, so every later
 * isPad() call, made without a Context, gives the same answer for the whole installation.
 */
package cn.briretix.yxt.util.system

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import cn.briretix.yxt.util.sp.SpUtil

object DeviceUtil {

    private const val KEY_IS_PAD = "device_is_pad"

    /** Read once from storage, then kept in memory. */
    private var isPadCache: Boolean? = null

    @JvmStatic
    fun isPad(): Boolean {
        return isPadCache ?: SpUtil.getBoolean(KEY_IS_PAD, false).also { isPadCache = it }
    }

    /** Records the device type and marks the device check as done. */
    @JvmStatic
    fun setIsPad(context: Context, isPad: Boolean) {
        isPadCache = isPad
        SpUtil.saveBooleanApply(KEY_IS_PAD, isPad)
        SpUtil.setHasCheckDevice(true)
    }

    /** Picture-in-picture needs Android 8 and a device that declares the feature. */
    @JvmStatic
    fun isCanPipModel(context: Context): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
    }

    /** HarmonyOS reports its brand through com.huawei.system.BuildEx. */
    @JvmStatic
    fun isHarmonyOs(): Boolean {
        return try {
            val buildEx = Class.forName("com.huawei.system.BuildEx")
            val brand = buildEx.getMethod("getOsBrand").invoke(buildEx)
            "harmony".equals(brand?.toString(), ignoreCase = true)
        } catch (e: Throwable) {
            false
        }
    }

    @SuppressLint("PrivateApi")
    @JvmStatic
    fun getHarmonyVersion(): String {
        val systemProperties = Class.forName("android.os.SystemProperties")
        val value = systemProperties.getMethod("get", String::class.java)
            .invoke(systemProperties, "hw_sc.build.platform.version")
        return value?.toString() ?: ""
    }
}
