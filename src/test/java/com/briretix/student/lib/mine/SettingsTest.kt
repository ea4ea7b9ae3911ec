/*
 * Drives the student settings screen and the pages it opens (about, lab, player, update) against a
 * stub server started for stu1001. Each test opens FragmentContainerActivity with the same extras
 * the settings row uses. It then taps a row and builds the next screen from the intent the app
 * last started, so screens are chained by replaying captured intents. Server state is seeded
 * before a screen opens: package entries, stored objects, organisations. It is read back
 * afterwards, and idleUntil polls for results that arrive asynchronously. Teardown clears the
 * organisation settings held in OrgSettingUtil, so settings one test loads do not reach the next.
 */
package com.briretix.student.lib.mine

import android.content.Intent
import android.view.View
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.util.sp.SpUtil
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.mine.settings.SSettingFragment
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
import testsupport.tap
import com.briretix.student.lib.loadOrganisationSettings

/**
 * A push switch (phone settings, pad hub) turned off, then tapped on again while notifications are
 * not allowed: it goes back off, and off is what stays remembered.
 */
fun turnPushOffThenOnWithoutNotifications(switch: android.widget.CompoundButton) {
    // Starting from checked makes the first tap turn push off.
    switch.isChecked = true
    tap(switch)
    // The default of true means a missing key still reads as on, so only a stored false ends the
    // wait.
    idleUntil { !SpUtil.getBoolenBriretix("notice_switch", true) }
    // Notifications are disallowed only after push is off, so the second tap, from off to on,
    // meets the disallowed case.
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(false)
    tap(switch)
    // Both must read false: the view went back to off, and the stored value was not rewritten to
    // true.
    assertEquals(false, switch.isChecked)
    assertEquals(false, SpUtil.getBoolenBriretix("notice_switch", true))
}

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server and fresh server
     * state.
     */
    private val server: StubServer = MainScreenServer.start("stu1001")
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        // the app forgets the organisation's settings with its process
        OrgSettingUtil.instance.setOrgSettingResp(null)
        server.stop()
    }

    /** The settings screen as the mine page's settings row opens it. */
    private fun openSettings(): FragmentContainerActivity {
        // Selects the fragment by the "setting_student" key rather than by class name.
        val intent = Intent(app, FragmentContainerActivity::class.java)
            .putExtra("title", app.getString(R.string.setting))
            .putExtra("fragment_content", "setting_student")
        // setup() takes the activity through create, start and resume, so its views exist before
        // any tap.
        return Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
    }

    /** The about page as the settings' version row opens it. */
    private fun openAbout(settings: FragmentContainerActivity = openSettings()): FragmentContainerActivity {
        tap(settings.findViewById<View>(R.id.verison_rl))
        // nextStartedActivity pops the intent the version row started, so a later call sees only
        // intents started after this one.
        return Robolectric.buildActivity(FragmentContainerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** A newer package on the server, with its bytes and their MD5. */
    private fun serverHasANewerPackage(updateType: Int = 1) {
        // The bytes are stored under apk/new.apk, and the entry's url below names the same path.
        val apk = "a newer package".toByteArray()
        server.state().objects["apk/new.apk"] = apk
        val newer = JsonObject()
        newer.addProperty("oem", BriretixProp.getOem())
        // 999.0.0 serves as the newer version. The entry carries the build's own OEM value from
        // BriretixProp.
        newer.addProperty("version", "999.0.0")
        newer.addProperty("content", "新版本")
        newer.addProperty("url", "/oss/apk/new.apk")
        // 1 is the default type; the forced-update test passes 2.
        newer.addProperty("updateType", updateType)
        // Lowercase hex of the MD5, two digits per byte with no separator; for example, byte 0x0a
        // becomes "0a".
        newer.addProperty("hash", java.security.MessageDigest.getInstance("MD5").digest(apk).joinToString("") { "%02x".format(it) })
        server.state().list("appVersions").add(newer)
    }

    @Test
    fun theSettingsKeyShowsTheStudentSettingsAndTheNewVersionMarkerWhenTheServerHasANewerPackage() {
        // The package is seeded before the screen opens.
        serverHasANewerPackage()
        val screen = openSettings()
        val fragment = screen.supportFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(fragment is SSettingFragment)
        // The marker is polled because it appears only after an asynchronous check.
        idleUntil { screen.findViewById<View>(R.id.ll_new_version).visibility == View.VISIBLE }
    }

    /** The lab page says what each switch switches and that its back row goes back; back closes it. */
    @Test
    fun theLabRowOpensTheLabPageWhoseSwitchChoosesTheWebCore() {
        // the organisation shows the lab (bit 0 of androidLabOption); the app loads its settings at login
        loadOrganisationSettings(server) { addProperty("androidLabOption", 1) }
        val screen = openSettings()
        tap(screen.findViewById<View>(R.id.rl_lab))
        // The target fragment is identified by its class-name extra, not by a class reference.
        val next = shadowOf(app).nextStartedActivity
        assertEquals("com.briretix.student.lib.mine.settings.lab.PadLabFragment", next.getStringExtra("fragment_content_class"))
        val lab = Robolectric.buildActivity(FragmentContainerActivity::class.java, next).setup().get()
        assertEquals(listOf("新版直播（试用）", "使用 Chromium 网页内核", "返回"),
            listOf(R.id.switch_new_live, R.id.switch_use_chromium, R.id.tv_back).map { lab.findViewById<android.widget.TextView>(it).text.toString() })
        // The test needs only a flip, so it holds whichever value the core setting had before.
        val before = SpUtil.isUseChromiumCore()
        tap(lab.findViewById<View>(R.id.switch_use_chromium))
        assertEquals(!before, SpUtil.isUseChromiumCore())
        tap(lab.findViewById<View>(R.id.rlBack))
        // isFinishing shows that the back row called finish on the lab activity.
        assertTrue(lab.isFinishing)
    }

    @Test
    fun theAboutPageOpensTheUpdateWhichDownloadsThePackageAndOffersToInstallIt() {
        serverHasANewerPackage()
        val screen = openSettings()
        // The marker shows the version info has loaded before the about page is opened.
        idleUntil { screen.findViewById<View>(R.id.ll_new_version).visibility == View.VISIBLE }
        val about = openAbout(screen)
        tap(about.findViewById<View>(R.id.ll_about_update))
        val update = Robolectric.buildActivity(com.briretix.student.lib.app.UpdateActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        tap(update.findViewById<View>(R.id.u_ok))
        var install: android.content.Intent? = null
        // Each poll pops one intent, so the assignment keeps the first one started after the tap.
        // The two asserts then check that it is a view intent for an APK.
        idleUntil { install = shadowOf(app).nextStartedActivity; install != null }
        assertEquals(android.content.Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
    }

    /** A forced update stays after the installer opens; backing out of it, the button opens the installer again. */
    @Test
    fun aForcedUpdateOpensTheInstallerAgainAfterTheUserBacksOutOfIt() {
        serverHasANewerPackage(updateType = 2)
        val screen = openSettings()
        idleUntil { screen.findViewById<View>(R.id.ll_new_version).visibility == View.VISIBLE }
        tap(openAbout(screen).findViewById<View>(R.id.ll_about_update))
        val update = Robolectric.buildActivity(com.briretix.student.lib.app.UpdateActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Each round must start a new installer intent, which shows the button still works after
        // the first one.
        repeat(2) {
            tap(update.findViewById<View>(R.id.u_ok))
            idleUntil { shadowOf(app).nextStartedActivity?.type == "application/vnd.android.package-archive" }
        }
        // With updateType 2, the update activity is still open after both installer launches.
        assertEquals(false, update.isFinishing)
    }

    @Test
    fun thePlayerRowOpensThePhonePlayerScreenWhichKeepsTheScreenshotModeChosen() {
        tap(openSettings().findViewById<View>(R.id.player_setting_rl))
        val intent = shadowOf(app).nextStartedActivity
        val first = Robolectric.buildActivity(com.briretix.student.lib.mine.settings.player.PhonePlayerSettingActivity::class.java, intent).setup().get()
        val switch = first.findViewById<android.widget.CompoundButton>(R.id.switch_screenshot_new_mode)
        idleUntil { true }
        // The target is the opposite of whatever state the screen loaded with.
        val chosen = !switch.isChecked
        tap(switch)
        // A second activity built from the same intent shows what the mode reads back as, not what
        // the first view holds.
        val again = Robolectric.buildActivity(com.briretix.student.lib.mine.settings.player.PhonePlayerSettingActivity::class.java, intent).setup().get()
        val switchAgain = again.findViewById<android.widget.CompoundButton>(R.id.switch_screenshot_new_mode)
        idleUntil { switchAgain.isChecked == chosen }
    }

    @Test
    fun theAboutPageUploadsTheLogs() {
        // Writes files/upime_log/board.log under the app's files directory.
        java.io.File(app.filesDir, "upime_log").apply { mkdirs() }.resolve("board.log").writeText("class log")
        tap(openAbout().findViewById<View>(R.id.ll_about_upload_log))
        // The upload is expected under a key that holds the user id stu1001 and the file's own
        // name.
        idleUntil { server.state().objects["logs/stu1001/board.log"]?.let { String(it) } == "class log" }
    }

    @Test
    fun theAboutPagesAgreementAndPolicyRowsOpenTheirPages() {
        val about = openAbout()
        // Pairs each row with the type value it must pass: 1 for the agreement, 2 for the privacy
        // terms.
        for ((row, type) in listOf(R.id.ll_about_user_agreement to 1, R.id.ll_about_privacy_terms to 2)) {
            tap(about.findViewById<View>(row))
            val page = shadowOf(app).nextStartedActivity
            assertEquals(com.briretix.student.lib.login.privacy.PrivacyContentActivity::class.java.name, page.component!!.className)
            // Matches the type under any extra key, so the key's name is left free.
            assertTrue(page.extras!!.keySet().any { page.extras!!.get(it) == type })
        }
    }

    @Test
    fun theAboutPageStaysWhenItsRecordNumberCannotBeLoaded() {
        val crashes = mutableListOf<Throwable>()
        // Uncaught exceptions are collected, not thrown, so a crash on any thread shows up in the
        // assertion below.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        val settings = openSettings()
        // the server no longer knows the package's organisation
        server.state().list("orgs").forEach { it.asJsonObject.addProperty("oemName", "gone") }
        openAbout(settings)
        // Waits until the config request has been made and no OkHttp call is still running.
        idleUntil { server.lastRequest("/api/getCustomConfig") != null && cn.briretix.yxt.http.api.RetrofitHelper.okHttpClient.dispatcher.runningCallsCount() == 0 }
        // Drains the main looper so callbacks posted by the failed response run before crashes are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun thePushSwitchTurnsPushOffAndGoesBackWhenNotificationsAreNotAllowed() {
        // On the phone, the push switch is notice_check in the settings screen.
        turnPushOffThenOnWithoutNotifications(openSettings().findViewById(R.id.notice_check))
    }
}
