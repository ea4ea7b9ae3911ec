package com.briretix.student.lib.mine

import android.view.View
import android.widget.Switch
import cn.briretix.yxt.util.sp.SpUtil
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MainActivity
import com.briretix.student.lib.app.UpdateActivity
import com.briretix.util.BriretixProp
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.idleUntil

/** The pad's mine section: the settings hub and the pages it opens beside its list. */
@RunWith(RobolectricTestRunner::class)
class PadSettingsTest {
    private val server: StubServer = MainScreenServer.start("stu1001")
    private val app = RuntimeEnvironment.getApplication()

    private var main: org.robolectric.android.controller.ActivityController<MainActivity>? = null

    @After
    fun stop() {
        // the hub leaves EventBus when its view goes
        main?.pause()?.stop()?.destroy()
        DeviceUtil.setIsPad(app, false)
        server.stop()
    }

    private fun openHub(): MainActivity {
        DeviceUtil.setIsPad(app, true)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main!!.get().selectSection(MainActivity.SECTION_MINE)
        return main!!.get()
    }

    @Test
    fun theHubMarksANewerPackageAndItsAboutPageOpensTheUpdate() {
        val newer = JsonObject()
        newer.addProperty("oem", BriretixProp.getOem())
        newer.addProperty("version", "999.0.0")
        newer.addProperty("content", "新版本")
        newer.addProperty("url", "/oss/apk/new.apk")
        newer.addProperty("updateType", 1)
        newer.addProperty("hash", "")
        server.state().list("appVersions").add(newer)
        val hub = openHub()
        idleUntil { hub.findViewById<View>(R.id.ll_new_version).visibility == View.VISIBLE }
        hub.findViewById<View>(R.id.rlAbout).performClick()
        idleUntil { hub.findViewById<View>(R.id.ll_about_update) != null }
        hub.findViewById<View>(R.id.ll_about_update).performClick()
        val update = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == UpdateActivity::class.java.name }
        val screen = Robolectric.buildActivity(UpdateActivity::class.java, update).setup().get()
        assertTrue(screen.findViewById<android.widget.TextView>(R.id.u_content).text.toString().contains("新版本"))
    }

    @Test
    fun theEyeProtectionPageSwitchesTheAlertOnAndOff() {
        SpUtil.setEyeProtectOpen(false)
        val hub = openHub()
        hub.findViewById<View>(R.id.rlEyes).performClick()
        idleUntil { hub.findViewById<View>(R.id.switch_lightness) != null }
        val switch = hub.findViewById<Switch>(R.id.switch_lightness)
        switch.performClick()
        assertTrue(SpUtil.isEyeProtectOpen())
        assertEquals(2f, SpUtil.getEyeProtectHour())
        switch.performClick()
        assertEquals(false, SpUtil.isEyeProtectOpen())
    }

    @Test
    fun thePlayerSettingsPageSavesBackgroundPlayback() {
        val hub = openHub()
        hub.findViewById<View>(R.id.rlPlayerSetting).performClick()
        idleUntil { hub.findViewById<View>(R.id.switch_play_background) != null }
        val switch = hub.findViewById<android.widget.CompoundButton>(R.id.switch_play_background)
        val before = SpUtil.getPlayBackgroundSwitch()
        switch.performClick()
        assertEquals(!before, SpUtil.getPlayBackgroundSwitch())
    }
}
