/*
 * Reads and overrides an Activity's window style and stored screen orientation by reflecting on
 * framework internals. isTranslucentOrFloating reports whether the activity's theme marks its
 * window translucent or floating. setOrientationBeforeCreate writes a new orientation into the
 * activity's ActivityInfo, and fixOrientation uses it with the unspecified value. Reflective
 * failures are caught and logged, never thrown.
 */
package cn.briretix.yxt.util.activity

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.TypedArray

import cn.briretix.yxt.util.logger.YXTLog

object ActivityUtil {

    private var TAG = ActivityUtil::class.java.simpleName

    @JvmStatic
    fun isTranslucentOrFloating(activity: Activity): Boolean {
        // Stays false when any reflective step fails, so an error reads as an ordinary opaque
        // window.
        var isTranslucentOrFloating = false
        var attributes: TypedArray? = null
        try {
            val styleableRClass = Class.forName("com.android.internal.R\$styleable")
            val windowField = styleableRClass.getField("Window")
            // The field is static, hence the null receiver; its int array names the Window style
            // attributes that obtainStyledAttributes then resolves against the activity's theme.
            val typeArray = windowField.get(null) as IntArray
            attributes = activity.obtainStyledAttributes(typeArray)
            val m = ActivityInfo::class.java.getMethod(
                "isTranslucentOrFloating", TypedArray::class.java
            )
            m.isAccessible = true
            isTranslucentOrFloating = m.invoke(null, attributes)as Boolean
            m.isAccessible = false
        } catch (e: Exception) {
            YXTLog.e(TAG, "Get isTranslucentOrFloating error. exception:$e")
        } finally {
            attributes?.recycle()
        }

        return isTranslucentOrFloating
    }

    /**
     * 在Activity中OnCreate方法中调用，取消固定的屏幕方向
     */
    @JvmStatic
    fun fixOrientation(activity: Activity) {
        setOrientationBeforeCreate(activity, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }

    /**
     * 固定方向
     */
    @JvmStatic
    fun setOrientationBeforeCreate(activity: Activity, orientation: Int) {
        try {
            val activityClass = Activity::class.java
            val mActivityInfoField = activityClass.getDeclaredField("mActivityInfo")
            mActivityInfoField.isAccessible = true
            val activityInfo = mActivityInfoField.get(activity) as ActivityInfo
            // This changes the activity's own ActivityInfo instance in place instead of calling
            // setRequestedOrientation.
            activityInfo.screenOrientation = orientation
            mActivityInfoField.isAccessible = false
        } catch (e: Exception) {
            YXTLog.e(TAG, "Set setOrientationBeforeCreate error. exception:$e")
        }
    }

}
