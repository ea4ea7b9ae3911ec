/*
 * The player settings (pad page and phone screen): background playback, kept in SpUtil, and the
 * new screenshot mode. The screenshot mode starts from the server's rule for this device model
 * (ScreenUtil: the capture service started late) until the user chooses it on the settings page.
 */
package cn.briretix.yxt.base.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.briretix.yxt.base.util.ScreenUtil
import cn.briretix.yxt.util.sp.SpUtil

class PlayerSettingViewModel : ViewModel() {

    val playBackgroundLiveData = MutableLiveData<Boolean>()
    val screenshotNewModeLiveData = MutableLiveData<Boolean>()

    fun getPlayBackgroundSwitch(): Boolean {
        val open = SpUtil.getPlayBackgroundSwitch()
        playBackgroundLiveData.value = open
        return open
    }

    fun setScreenshotNewMode(open: Boolean) {
        SpUtil.saveBooleanApply(KEY_SCREENSHOT_NEW_MODE, open)
        if (screenshotNewModeLiveData.value != open) {
            screenshotNewModeLiveData.value = open
        }
    }

    fun refreshScreenshotMode(activity: Activity) {
        ScreenUtil.runWhenScreenshotBlacklistReady(activity, { delayed ->
            screenshotNewModeLiveData.value = SpUtil.getBoolean(KEY_SCREENSHOT_NEW_MODE, delayed)
        }, null)
    }

    companion object {
        private const val KEY_SCREENSHOT_NEW_MODE = "screenshot_new_mode"
    }
}
