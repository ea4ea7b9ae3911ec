/*
 * Holds process-wide app settings and helpers: OEM names, QQ and WeChat app ids, the application
 * Context, platform selection, and manifest and package lookups. initAppContext must run before
 * getContext, and before getQQAppId or getWxAppId are called with no id set, because the context
 * sits in a lateinit field that throws until it is assigned. The platform checks read a stored
 * custom_platform value through SpUtil on every call and treat a missing or empty value as briretix.
 * The OEM and app-id values live only in memory.
 */
package cn.briretix.yxt.util.app

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils

import cn.briretix.yxt.util.R
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil

import com.briretix.util.BriretixProp

object YxtAppUtil {

    private val TAG = YxtAppUtil::class.java.simpleName

    const val STATE_BACK_BUTTON = "state_back_button"
    const val PAGE_TITLE = "page_title"

    private var oemName = ""
    private var packageOemName = ""

    @JvmStatic
    fun getOem(): String = oemName

    @JvmStatic
    fun setOem(oem: String) {
        oemName = oem
        // This setter also passes the value to BriretixProp. setPackageOemName only stores its value
        // locally.
        BriretixProp.setOem(oem)
        YXTLog.d(TAG, "setOem:$oem")
    }

    @JvmStatic
    fun getPackageOemName(): String = packageOemName

    @JvmStatic
    fun setPackageOemName(oem: String) {
        packageOemName = oem
        YXTLog.d(TAG, "setPackageOemName:$oem")
    }

    @JvmStatic
    fun initAppContext(context: Context) {
        AppContextManager.init(context)
    }

    @JvmStatic
    fun getContext(): Context {
        return AppContextManager.getContext()
    }

    /**
     * 平台名规范为 briretix、ai 或 hx，无法识别时返回空字符串
     */
    @JvmStatic
    fun normalizePlatform(raw: String?): String {
        // Null and blank input both fall to the else branch. For example, " HXOnline " is trimmed
        // and lowercased to hxonline and maps to hx.
        return when (raw?.trim()?.lowercase().orEmpty()) {
            "briretix" -> "briretix"
            "ai" -> "ai"
            "hxonline", "hx" -> "hx"
            else -> ""
        }
    }

    /**
     * 获取 platform 信息
     */
    @JvmStatic
    fun platform(): String {
        // hx is checked before ai. Any other stored value, including an unknown one, makes this
        // return briretix even though isBriretixPlatform then returns false.
        return when {
            isHxPlatform() -> "hx"
            isAiPlatform() -> "ai"
            else -> "briretix"
        }
    }

    /**
     * 当前平台是否为 briretix
     */
    @JvmStatic
    fun isBriretixPlatform(): Boolean {
        return TextUtils.equals("briretix", currentPlatform())
    }

    /**
     * 当前平台是否为 ai
     */
    @JvmStatic
    fun isAiPlatform(): Boolean {
        return TextUtils.equals("ai", currentPlatform())
    }

    /**
     * 当前平台是否为 hx
     */
    @JvmStatic
    fun isHxPlatform(): Boolean {
        return TextUtils.equals("hx", currentPlatform())
    }

    private fun currentPlatform(): String {
        // The stored value is compared as is, without normalizePlatform. So a stored "HX" matches
        // none of the case-sensitive checks, and platform() reports it as briretix.
        val customPlatform = SpUtil.getString("custom_platform")
        return if (customPlatform.isNullOrEmpty()) {
            "briretix"
        } else {
            customPlatform
        }
    }

    /**
     * 版本号格式：x.y.z
     * 将x、y值组合，如3.1.0  =>  301
     */
    @JvmStatic
    fun parseVersion(versionName: String): Int {
        // Only the major and minor parts count: "3.1.0" splits to [3, 1, 0], giving 3 * 100 + 1 =
        // 301. A part that is not all digits adds nothing, so "3.x" gives 300. A single part such
        // as "7" gives 0.
        var version = 0
        val versionArray = versionName.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        if (versionArray.size >= 2) {
            if (TextUtils.isDigitsOnly(versionArray[0])) {
                version = versionArray[0].toInt() * 100
            }
            if (TextUtils.isDigitsOnly(versionArray[1])) {
                version += versionArray[1].toInt()
            }
        }
        return version
    }

    @JvmStatic
    fun getAppName(context: Context, pkgName: String?): String {
        val packageManager = context.packageManager
        try {
            val applicationInfo = packageManager
                .getApplicationInfo(pkgName!!, 0)
            return applicationInfo.loadLabel(packageManager).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getAppInfo(key: String, context: Context): String {
        var value = ""
        if (TextUtils.isEmpty(key)) {
            return value
        }
        try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            val metaData = appInfo.metaData
            // Reads this app's manifest meta-data. Because of toString, an absent key comes back
            // as the text "null" rather than as an empty string.
            value = metaData.get(key).toString()

            YXTLog.i(TAG, "Value of application by $key: $value")
        } catch (e: PackageManager.NameNotFoundException) {
            YXTLog.e(TAG, "Get appliction infomation failed. $e")
        }

        return value
    }

    @JvmStatic
    fun getAppName(context: Context): String {
        var appName = ""
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(
                context.packageName, 0
            )
            // Resolves the label through its resource id. Any failure, such as a label given as
            // literal text with no resource id, is caught by the Throwable handler and leaves the
            // empty string.
            val labelRes = packageInfo.applicationInfo.labelRes
            appName = context.resources.getString(labelRes)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return appName
    }

    /**
     * Build a text with device information, app OEM and version.
     */
    @JvmStatic
    fun _logDeviceAndAppInfo(context: Context, version: String): String {
        try {
            // Writes one line per Build property, then the manifest OEM meta-data and the given
            // version. Any exception returns an empty string instead of a partial report.
            val builder = StringBuffer()
            builder.append("\n")
            builder.append("主板： " + Build.BOARD + "\n")
            builder.append("系统启动程序版本号： " + Build.BOOTLOADER + "\n")
            builder.append("系统定制商：" + Build.BRAND + "\n")
            builder.append("cpu指令集： " + Build.CPU_ABI + "\n")
            builder.append("cpu指令集2 " + Build.CPU_ABI2 + "\n")
            builder.append("设置参数： " + Build.DEVICE + "\n")
            builder.append("显示屏参数：" + Build.DISPLAY + "\n")
            builder.append("无线电固件版本：" + Build.getRadioVersion() + "\n")
            builder.append("硬件识别码：" + Build.FINGERPRINT + "\n")
            builder.append("硬件名称：" + Build.HARDWARE + "\n")
            builder.append("HOST: " + Build.HOST + "\n")
            builder.append("修订版本列表：" + Build.ID + "\n")
            builder.append("硬件制造商：" + Build.MANUFACTURER + "\n")
            builder.append("版本：" + Build.MODEL + "\n")
            builder.append("硬件序列号：" + Build.SERIAL + "\n")
            builder.append("手机制造商：" + Build.PRODUCT + "\n")
            builder.append("描述Build的标签：" + Build.TAGS + "\n")
            builder.append("TIME: " + Build.TIME + "\n")
            builder.append("builder类型：" + Build.TYPE + "\n")
            builder.append("USER: " + Build.USER + "\n")
            builder.append("Android版本：" + Build.VERSION.RELEASE + "\n")

            val app = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            builder.append("APP OEM: " + app.metaData.get("OEM") + "\n")
            builder.append("APP Version: $version" + "\n")

            YXTLog.d(TAG, "  > meta OEM from Flavors: " + app.metaData.get("OEM"))

            return builder.toString()
        } catch (e: Exception) {
            YXTLog.e(TAG, "error: $e")
            return ""
        }
    }

    @JvmStatic
    fun _logPackageInfos(context: Context) {
    }

    private var qqAppId = ""
    private var wxAppId = ""

    @JvmStatic
    fun setQQAppId(id: String) {
        qqAppId = id
    }

    @JvmStatic
    fun getQQAppId(): String {
        // Falls back to the bundled string resource when no id was set. This path needs
        // initAppContext to have run. The fetched value is cached, so setQQAppId is the only way
        // to replace it afterwards.
        if (qqAppId.isEmpty()) {
            qqAppId = getContext().getString(R.string.qq_app_id)
        }
        return qqAppId
    }

    @JvmStatic
    fun setWxAppId(id: String) {
        wxAppId = id
    }

    @JvmStatic
    fun getWxAppId(): String {
        if (wxAppId.isEmpty()) {
            wxAppId = getContext().getString(R.string.wx_app_id)
        }
        return wxAppId
    }

    /**
     * Stores the application context rather than the context passed in, so an Activity handed to
     * init is not the object kept.
     */
    private object AppContextManager {
        private lateinit var appContext: Context

        @JvmStatic
        fun init(context: Context) {
            appContext = context.applicationContext
        }

        fun getContext(): Context {
            return appContext
        }
    }

}
