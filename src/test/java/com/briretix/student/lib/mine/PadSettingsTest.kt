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
        // the student's mine section shows the hub beside its rows
        main!!.get().findViewById<View>(R.id.rlSetting).performClick()
        idleUntil { main!!.get().findViewById<View>(R.id.rlAbout) != null }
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
        // the alert's interval is chosen in the duration dialog
        hub.findViewById<View>(R.id.tv_selected_time).performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<cn.briretix.yxt.commonui.widget.wheelpicker.WheelPicker>(R.id.wheel_picker).selectedItemPosition = 4
        dialog.findViewById<View>(R.id.sure).performClick()
        assertEquals(4f, SpUtil.getEyeProtectHour())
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

    private fun md5(text: String) = java.security.MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun thePasswordPageOfTheHubSavesANewPasswordAfterTheOldOneIsChecked() {
        val hub = openHub()
        hub.findViewById<View>(R.id.rlPwd).performClick()
        idleUntil { hub.findViewById<View>(R.id.etOriginPwd) != null }
        hub.findViewById<android.widget.EditText>(R.id.etOriginPwd).setText("pass1001")
        hub.findViewById<android.widget.EditText>(R.id.etNewPwd).setText("Abcdefg1")
        hub.findViewById<android.widget.EditText>(R.id.etAgainPwd).setText("Abcdefg1")
        hub.findViewById<View>(R.id.tvSave).performClick()
        idleUntil { server.state().find("users", "myid", 1001).get("passwordMd5")?.asString == md5("Abcdefg1") }
    }

    @Test
    fun thePushSwitchTurnsPushOffAndIsRememberedOnlyWhenNotificationsAreAllowed() {
        val hub = openHub()
        val switch = hub.findViewById<android.widget.CompoundButton>(R.id.notice_check)
        switch.isChecked = true
        switch.performClick()
        idleUntil { !SpUtil.getBoolenBriretix("notice_switch", true) }
        shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(false)
        switch.performClick()
        assertEquals(false, switch.isChecked)
        assertEquals(false, SpUtil.getBoolenBriretix("notice_switch", true))
    }

    @Test
    fun clearingTheCacheEmptiesTheExternalCache() {
        val cached = java.io.File(app.externalCacheDir, "page.tmp").apply { writeText("x") }
        openHub().findViewById<View>(R.id.rlClear).performClick()
        assertEquals(false, cached.exists())
    }

    @Test
    fun thePrivacyListsOpenTheirPages() {
        val hub = openHub()
        for ((row, type) in listOf(R.id.tv_personal_info_list to 3, R.id.tv_sdk_share_list to 4)) {
            hub.findViewById<View>(row).performClick()
            val page = generateSequence { shadowOf(app).nextStartedActivity }
                .first { it.component?.className == com.briretix.student.lib.login.privacy.PrivacyContentActivity::class.java.name }
            assertTrue(page.extras!!.keySet().any { page.extras!!.get(it) == type })
        }
    }
}

/** The eye-protection reminder: the open screen warns once the chosen time of use has passed. */
@RunWith(RobolectricTestRunner::class)
class EyeProtectionAlertTest {
    private val server: StubServer = MainScreenServer.start("stu1001")
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        SpUtil.setEyeProtectOpen(false)
        cn.briretix.yxt.base.util.EyeProtectManager.closeAlertTime()
        server.stop()
    }

    @Test
    fun afterTwoHoursOfUseTheOpenScreenShowsTheEyeProtectionAlert() {
        SpUtil.setEyeProtectOpen(false)
        // the phone's eye-protection page, as the settings open it
        val intent = android.content.Intent(app, cn.briretix.yxt.base.global.FragmentContainerActivity::class.java)
            .putExtra("fragment_content_class", "com.briretix.student.lib.mine.settings.eyeprotect.EyeProtectFragment")
            .putExtra("no_title_bar", true)
        val page = Robolectric.buildActivity(cn.briretix.yxt.base.global.FragmentContainerActivity::class.java, intent).setup().get()
        cn.briretix.yxt.base.util.EyeProtectManager.startDate = java.util.Date()
        page.findViewById<Switch>(R.id.switch_lightness).performClick()
        assertTrue(SpUtil.isEyeProtectOpen())
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofHours(2))
        val alert = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(alert is cn.briretix.yxt.commonui.dialog.SimplealertDialog && alert.isShowing)
    }
}
