/*
 * Reads and writes the system screen brightness. init must run first: it reads the platform's
 * minimum and maximum brightness settings, falls back to 0 and 255 when either is non-positive or
 * the range is empty, and uses the midpoint as the default. The float methods map linearly between
 * that range and 0 to 1. Writes go through setBrightness, which either opens the write-settings
 * permission screen or stores the value and switches brightness to manual mode.
 */
package cn.briretix.yxt.util.system

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import cn.briretix.yxt.util.logger.YXTLog

object BrightnessUtil {
    private val TAG = "BrightnessUtil"
    private var maxValue = 255
    private var minValue: Int = 0
    private var defaultValue = 127
    private val DEFAULT_VALUE = 127
    private val MAX_DEFAULT_VALUE = 255
    private val MIN_DEFAULT_VALUE = 0
    private lateinit var appContext: Context

    @JvmStatic
    fun init(context: Context){
        appContext = context

        val minDefId = context.resources.getIdentifier(
            "config_screenBrightnessSettingMinimum", "integer", "android")
        val maxDefId = context.resources.getIdentifier(
            "config_screenBrightnessSettingMaximum", "integer", "android")
        // These locals shadow the fields, which are assigned only after the checks below.
        var minValue = context.resources.getInteger(minDefId)
        var maxValue = context.resources.getInteger(maxDefId)

        if(minValue <= 0){
            minValue = MIN_DEFAULT_VALUE
        }
        this.minValue = minValue

        if(maxValue <= 0){
            maxValue = MAX_DEFAULT_VALUE
        }
        this.maxValue = maxValue

        if(minValue >= maxValue){
            this.minValue = MIN_DEFAULT_VALUE
            this.maxValue = MAX_DEFAULT_VALUE
        }

        // For a range of 10 to 255, the default is (10 + 255) / 2 = 132.
        defaultValue = (this.minValue + this.maxValue) / 2

        YXTLog.i(TAG, "init brightness：[${this.minValue}, ${this.maxValue}]")
    }

    // 1.获取系统当前的亮度，返回值是 0-1 的 float
    fun getFloatBrightness(context: Context): Float {
        // With a range of 10 to 255, a stored 132 gives (132 - 10) / 245, about 0.498.
        val offset = getIntBrightness(context, defaultValue) - minValue
        return offset / (maxValue - minValue).toFloat()
    }

    fun getIntBrightness(context: Context): Int {
        return getIntBrightness(context, defaultValue)
    }

    private fun getIntBrightness(context: Context, defValue: Int): Int {
        // defValue is returned when the setting is absent.
        val brightness = Settings.System.getInt(
            context.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS, defValue
        )
        YXTLog.d(TAG, "get system screen Brightness: ${brightness}")

        return brightness
    }

    // 2.给系统设置亮度，floatValue 取值 [0 - 1]
    fun setBrightness(activity: Activity, floatValue: Float) {
        // This is the inverse of getFloatBrightness, truncated: 0.5 over 10 to 255 gives 0.5 * 245
        // + 10 = 132.5, stored as 132.
        setBrightness(activity, (floatValue * (maxValue - minValue) + minValue).toInt())
    }

    fun setBrightness(activity: Activity, intValue: Int) {
        /*系统是否有写权限 没有则去申请授权*/
        if ( ! Settings.System.canWrite(activity)) {
            //去授予权限
            YXTLog.i(TAG, "setBrightness 请求系统权限")

            // Without write permission nothing is saved. The user is sent to this app's
            // write-settings screen, and a later call is needed to apply the value.
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.setData(Uri.parse("package:" + activity.packageName))
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            activity.startActivity(intent)
        } else {
            BrightnessUtil.saveBrightness(activity, intValue)
        }
    }

    private fun saveBrightness(context: Context, brightness: Int) {
        try {
            val resolver: ContentResolver = context.contentResolver
            //写入亮度值，并切换为手动调节模式
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness)
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)

            // Observers of both settings are notified so they pick up the new values.
            resolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null)
            resolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), null)

            YXTLog.i(TAG, "saveBrightness, Screen brightness set to " + brightness)
        } catch (e: Settings.SettingNotFoundException) {
            YXTLog.i(TAG, "saveBrightness, Cannot access system brightness")
        }
    }
}
