/*
 * Drives the pad's mine section through Robolectric on a 1024 by 768 dp screen, against a stub
 * server started for user stu1001. openHub marks the device as a pad, builds MainActivity,
 * switches to the mine section and opens the settings hub. Each test then taps one hub row; the
 * page opens inside the same activity, so its views are found on it. Results are checked in SpUtil
 * preferences, in the stub server's state, or in the intents the app starts. A second class checks
 * the eye-protection reminder on the phone page by moving the main looper's clock forward two
 * hours.
 */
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
import org.robolectric.annotation.Config
import stubserver.StubServer
import testsupport.idleUntil
import testsupport.tap

/** The pad's mine section, on a pad's screen: the settings hub and the pages it opens beside its list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h768dp")
class PadSettingsTest {
    /**
     * JUnit builds a fresh instance for every test method, so each test gets its own server, and
     * stop() shuts it down.
     */
    private val server: StubServer = MainScreenServer.start("stu1001")
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Stays null until openHub runs, so the safe calls in stop() do nothing when no activity was
     * built.
     */
    private var main: org.robolectric.android.controller.ActivityController<MainActivity>? = null

    @After
    fun stop() {
        // the hub leaves EventBus when its view goes
        main?.pause()?.stop()?.destroy()
        // The pad flag outlives the activity, so it is cleared here rather than carried into later
        // tests in the same process.
        DeviceUtil.setIsPad(app, false)
        server.stop()
    }

    private fun openHub(): MainActivity {
        // Set before the activity is built, so the activity is created in pad mode.
        DeviceUtil.setIsPad(app, true)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main!!.get().selectSection(MainActivity.SECTION_MINE)
        // the student's mine section shows the hub beside its rows
        tap(main!!.get().findViewById<View>(R.id.rlSetting))
        // The hub's rows are inflated after the tap; rlAbout appearing shows the hub is ready for
        // the next tap.
        idleUntil { main!!.get().findViewById<View>(R.id.rlAbout) != null }
        return main!!.get()
    }

    @Test
    fun theHubMarksANewerPackageAndItsAboutPageOpensTheUpdate() {
        // A version entry that the stub server returns with the app's version list, carrying the
        // device's own oem value.
        val newer = JsonObject()
        newer.addProperty("oem", BriretixProp.getOem())
        // Set far above any installed version, so the hub shows its new-version mark.
        newer.addProperty("version", "999.0.0")
        newer.addProperty("content", "新版本")
        newer.addProperty("url", "/oss/apk/new.apk")
        newer.addProperty("updateType", 1)
        newer.addProperty("hash", "")
        server.state().list("appVersions").add(newer)
        val hub = openHub()
        idleUntil { hub.findViewById<View>(R.id.ll_new_version).visibility == View.VISIBLE }
        tap(hub.findViewById<View>(R.id.rlAbout))
        idleUntil { hub.findViewById<View>(R.id.ll_about_update) != null }
        tap(hub.findViewById<View>(R.id.ll_about_update))
        // Each nextStartedActivity call removes one started intent and the sequence ends at null;
        // first throws, and fails the test, if no UpdateActivity intent was started.
        val update = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == UpdateActivity::class.java.name }
        // The update screen is built from the intent the about page started, so its text comes
        // from the server's entry.
        val screen = Robolectric.buildActivity(UpdateActivity::class.java, update).setup().get()
        assertTrue(screen.findViewById<android.widget.TextView>(R.id.u_content).text.toString().contains("新版本"))
    }

    @Test
    fun theEyeProtectionPageSwitchesTheAlertOnAndOff() {
        // Stored as off first, so the first tap switches the alert on.
        SpUtil.setEyeProtectOpen(false)
        val hub = openHub()
        tap(hub.findViewById<View>(R.id.rlEyes))
        idleUntil { hub.findViewById<View>(R.id.switch_lightness) != null }
        val switch = hub.findViewById<Switch>(R.id.switch_lightness)
        tap(switch)
        assertTrue(SpUtil.isEyeProtectOpen())
        // 2 hours is the interval stored when the alert is first switched on.
        assertEquals(2f, SpUtil.getEyeProtectHour())
        // the alert's interval is chosen in the duration dialog
        tap(hub.findViewById<View>(R.id.tv_selected_time))
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // Wheel position 4 stores an interval of 4 hours, as the check below expects.
        dialog.findViewById<cn.briretix.yxt.commonui.widget.wheelpicker.WheelPicker>(R.id.wheel_picker).selectedItemPosition = 4
        tap(dialog.findViewById<View>(R.id.sure))
        assertEquals(4f, SpUtil.getEyeProtectHour())
        tap(switch)
        assertEquals(false, SpUtil.isEyeProtectOpen())
    }

    @Test
    fun thePlayerSettingsPageSavesBackgroundPlayback() {
        val hub = openHub()
        tap(hub.findViewById<View>(R.id.rlPlayerSetting))
        idleUntil { hub.findViewById<View>(R.id.switch_play_background) != null }
        val switch = hub.findViewById<android.widget.CompoundButton>(R.id.switch_play_background)
        // Read before the tap, so the test holds whichever value was stored earlier.
        val before = SpUtil.getPlayBackgroundSwitch()
        tap(switch)
        assertEquals(!before, SpUtil.getPlayBackgroundSwitch())
    }

    /**
     * Lowercase hex MD5 of the text's UTF-8 bytes, two digits per byte, which gives 32 characters.
     * It must match the form of the server record's passwordMd5 for the wait below to pass.
     */
    private fun md5(text: String) = java.security.MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun thePasswordPageOfTheHubSavesANewPasswordAfterTheOldOneIsChecked() {
        val hub = openHub()
        tap(hub.findViewById<View>(R.id.rlPwd))
        idleUntil { hub.findViewById<View>(R.id.etOriginPwd) != null }
        // pass1001 is the stub user's current password, so the old-password check passes.
        hub.findViewById<android.widget.EditText>(R.id.etOriginPwd).setText("pass1001")
        hub.findViewById<android.widget.EditText>(R.id.etNewPwd).setText("Abcdefg1")
        hub.findViewById<android.widget.EditText>(R.id.etAgainPwd).setText("Abcdefg1")
        tap(hub.findViewById<View>(R.id.tvSave))
        // Passes only when the server's record holds the hash of the new password.
        idleUntil { server.state().find("users", "myid", 1001).get("passwordMd5")?.asString == md5("Abcdefg1") }
    }

    @Test
    fun thePushSwitchTurnsPushOffAndIsRememberedOnlyWhenNotificationsAreAllowed() {
        // The hub's push switch is passed to turnPushOffThenOnWithoutNotifications.
        turnPushOffThenOnWithoutNotifications(openHub().findViewById(R.id.notice_check))
    }

    @Test
    fun clearingTheCacheEmptiesTheExternalCache() {
        val cached = java.io.File(app.externalCacheDir, "page.tmp").apply { writeText("x") }
        tap(openHub().findViewById<View>(R.id.rlClear))
        // Checked right after the tap with no wait, so the clearing must finish while the tap is
        // handled.
        assertEquals(false, cached.exists())
    }

    @Test
    fun thePrivacyListsOpenTheirPages() {
        val hub = openHub()
        // Each privacy row is paired with the type number its page must receive.
        for ((row, type) in listOf(R.id.tv_personal_info_list to 3, R.id.tv_sdk_share_list to 4)) {
            tap(hub.findViewById<View>(row))
            val page = generateSequence { shadowOf(app).nextStartedActivity }
                .first { it.component?.className == com.briretix.student.lib.login.privacy.PrivacyContentActivity::class.java.name }
            // Only the value is checked: any extra equal to the type passes, whatever its key.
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
        // Eye-protection state lives in preferences and in EyeProtectManager, outside any
        // activity, so both are reset for later tests.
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
        // Sets the start of use to now, so the two hours below are counted from this point.
        cn.briretix.yxt.base.util.EyeProtectManager.startDate = java.util.Date()
        tap(page.findViewById<Switch>(R.id.switch_lightness))
        assertTrue(SpUtil.isEyeProtectOpen())
        // Moves the main looper's clock forward two hours and runs every task that falls due. This
        // reaches the 2-hour interval that switching the alert on stores.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofHours(2))
        val alert = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(alert is cn.briretix.yxt.commonui.dialog.SimplealertDialog && alert.isShowing)
    }
}
