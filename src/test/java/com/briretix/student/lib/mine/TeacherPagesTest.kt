/*
 * Tests a teacher's own pages against a stub server started as tea2001, whose user record has id
 * 2001 in server state. Phone pages are reached through MainActivity's mine section. Pad pages are
 * opened directly by fragment class name on PAD_SCREEN qualifiers, or through the pad hub with
 * DeviceUtil marked as pad. Organisation options are switched on by setting bits in _base or
 * _content through loadOrganisationSettings before a page opens. Writes are checked in server
 * state, and asynchronous work is awaited with idleUntil. Teardown undoes each piece of shared
 * state a test may change: organisation settings, the main screen's lifecycle, the pad flag, the
 * server and the uncaught-exception handler.
 */
package com.briretix.student.lib.mine

import android.content.Intent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import cn.briretix.yxt.http.api.RetrofitHelper
import com.briretix.student.lib.login.SliderValidationActivity
import stubserver.StubServer
import testsupport.idleUntil
import testsupport.tap
import com.briretix.student.lib.loadOrganisationSettings

/** A teacher's own pages: teaching groups and homework defaults. */
@RunWith(RobolectricTestRunner::class)
class TeacherPagesTest {
    private val server: StubServer = MainScreenServer.start("tea2001")
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Holds the main screen's controller so teardown can take it down; it stays null in tests that
     * never build MainActivity.
     */
    private var main: org.robolectric.android.controller.ActivityController<com.briretix.student.lib.app.MainActivity>? = null

    @After
    fun stop() {
        cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil.instance.setOrgSettingResp(null)
        // the pad hub leaves EventBus when its view goes
        main?.pause()?.stop()?.destroy()
        // padWorkSet marks the device as a pad, so the flag is reset for later tests.
        cn.briretix.yxt.util.system.DeviceUtil.setIsPad(app, false)
        server.stop()
        // Passing null restores the JVM's default handling of uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    /** A pad page, on a pad's screen. */
    private fun page(className: String): FragmentContainerActivity {
        // Qualifiers are set before the activity is built so its resources resolve for the pad
        // screen.
        RuntimeEnvironment.setQualifiers(PAD_SCREEN)
        return Robolectric.buildActivity(FragmentContainerActivity::class.java,
            Intent(app, FragmentContainerActivity::class.java).putExtra("fragment_content_class", className)
                .putExtra("no_title_bar", true)).setup().get()
    }

    /** The phone teacher's mine section as the main screen shows it. */
    private fun teacherMine(): com.briretix.student.lib.app.MainActivity {
        main = Robolectric.buildActivity(com.briretix.student.lib.app.MainActivity::class.java).setup()
        // selectSection switches MainActivity to its mine section before any row is looked up.
        main!!.get().selectSection(com.briretix.student.lib.app.MainActivity.SECTION_MINE)
        return main!!.get()
    }

    /** The screen a row of the teacher's mine section opens. */
    private fun fromMine(row: Int): FragmentContainerActivity {
        tap(teacherMine().findViewById<View>(row))
        return Robolectric.buildActivity(FragmentContainerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun eachRowOfTheTeachersMinePageOpensItsScreen() {
        val lib = "com.briretix.student.lib."
        // linkedMapOf keeps rows in the listed order. Each row is paired with the class name of
        // the screen it must open, and the network detection row maps to a class outside the lib
        // package.
        val rows = linkedMapOf(
            R.id.ll_personal_info to lib + "mine.info.UserInfoFragment",
            R.id.ll_account_security to lib + "app.SSActivity",
            R.id.ll_my_download to lib + "download.my.MyDownloadFragment",
            R.id.ll_my_week to lib + "mine.weekpaper.WeekPaperFragment",
            R.id.my_report_ll to lib + "mine.ReportFragment",
            R.id.ll_teaching_center to lib + "mine.jiaoyan.TeachingGroupFragment",
            R.id.llWorkSet to lib + "mine.settings.work.THomeworkSetFragment",
            R.id.ll_network_detection to "cn.briretix.yxt.base.activity.CommonWebFragment",
            R.id.ll_user_about to lib + "mine.settings.about.AboutFragment",
        )
        assertRowsOpen(teacherMine(), rows)
    }

    @Test
    fun aTeachingGroupOpensItsDetailWithItsLeaderAndTeachers() {
        val screen = fromMine(R.id.ll_teaching_center)
        val list = screen.findViewById<RecyclerView>(R.id.rvGroup)
        // Waits for exactly one group in the adapter and for its holder to be bound at position 0.
        idleUntil { (list.adapter?.itemCount ?: 0) == 1 && list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("数学教研组", row.findViewById<TextView>(R.id.tvName).text.toString())
        tap(row)
        // The detail's leader text appears only once the group detail has loaded.
        idleUntil { screen.findViewById<TextView>(R.id.tvLeaderName)?.text.toString() == "组长：陈老师" }
        val detail = screen.findViewById<View>(R.id.rl_teachinggroup_container)
        assertEquals("数学教研组", detail.findViewById<TextView>(R.id.tvGroupName).text.toString())
        assertEquals("共1位老师", detail.findViewById<TextView>(R.id.tvCount).text.toString())
    }

    @Test
    fun aTeachingGroupWithNoLeaderOpensItsDetail() {
        // Gives the first group an empty leaders array.
        server.state().list("teacherGroups")[0].asJsonObject.add("leaders", com.google.gson.JsonArray())
        Thread.setDefaultUncaughtExceptionHandler { _, e -> throw e } // a crash fails the test
        val screen = fromMine(R.id.ll_teaching_center)
        val list = screen.findViewById<RecyclerView>(R.id.rvGroup)
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView)
        val detail = screen.findViewById<View>(R.id.rl_teachinggroup_container)
        idleUntil { detail.findViewById<TextView>(R.id.tvCount)?.text.toString() == "共1位老师" }
        // With no leader, the leader line is empty while the count still shows one teacher.
        assertEquals("", detail.findViewById<TextView>(R.id.tvLeaderName).text.toString())
    }

    @Test
    fun theHomeworkDefaultsAreSavedWhenThePageIsLeft() {
        // Revision must be enabled for the organisation before the page loads.
        organisationLetsRevise()
        val screen = fromMine(R.id.llWorkSet)
        // Waits for the saved defaults to be fetched so the loaded values are in place before the
        // switch is toggled.
        idleUntil { server.requests().any { it.path.endsWith("getHomeworkSet") } }
        idleUntil { true }
        tap(screen.findViewById<Switch>(R.id.switchScore))
        // no revision, chosen in the revise option dialog
        tap(screen.findViewById<View>(R.id.rlRevise))
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.rowReviseNo))
        assertEquals(app.getString(R.string.homework_revise_no), screen.findViewById<TextView>(R.id.tvReviseValue).text.toString())
        tap(screen.findViewById<View>(R.id.btBack))
        // Nothing is asserted on the server before back is tapped. After it, the test expects
        // score true and revise true for user 2001.
        idleUntil { server.state().find("homeworkSettings", "userId", 2001)?.get("score")?.asBoolean == true }
        assertEquals(true, server.state().find("homeworkSettings", "userId", 2001).get("revise").asBoolean)
        // The page closes after the save.
        idleUntil { screen.isFinishing }
    }

    /** The pad hub's homework defaults, once the saved ones are loaded. */
    private fun padWorkSet(): com.briretix.student.lib.app.MainActivity {
        // Order matters: the organisation option, then the pad flag and the screen qualifiers, and
        // only then is MainActivity built.
        organisationLetsRevise()
        cn.briretix.yxt.util.system.DeviceUtil.setIsPad(app, true)
        RuntimeEnvironment.setQualifiers(PAD_SCREEN)
        main = Robolectric.buildActivity(com.briretix.student.lib.app.MainActivity::class.java).setup()
        val screen = main!!.get()
        screen.selectSection(com.briretix.student.lib.app.MainActivity.SECTION_MINE)
        tap(screen.findViewById<View>(R.id.rlWorkSet))
        // Waits for both the revise buttons and the fetch of the saved defaults.
        idleUntil { screen.findViewById<View>(R.id.rbReviseNo) != null && server.requests().any { it.path.endsWith("getHomeworkSet") } }
        idleUntil { true }
        return screen
    }

    @Test
    fun thePadHubsHomeworkDefaultsSaveTheRevisionChoiceAtOnce() {
        tap(padWorkSet().findViewById<View>(R.id.rbReviseNo))
        // Unlike the phone page, the pad hub is expected to store the choice without the page
        // being left.
        idleUntil { server.state().find("homeworkSettings", "userId", 2001)?.get("revise")?.asBoolean == true }
    }

    @Test
    fun thePadHubsScoreSwitchGoesBackWhenItCannotBeSaved() {
        val switch = padWorkSet().findViewById<Switch>(R.id.switchScore)
        // In-flight loads finish first, so stopping the server fails only the save triggered by
        // the tap.
        idleUntil { RetrofitHelper.okHttpClient.dispatcher.runningCallsCount() == 0 }
        server.stop()
        tap(switch)
        // The switch returns to unchecked when the save cannot reach the server.
        idleUntil { !switch.isChecked }
    }

    @Test
    fun thePadTeacherProfileSavesTheEditedNameAndEmail() {
        // 1 shl 26 equals 67108864.
        loadOrganisationSettings(server) { addProperty("_base", 1 shl 26) } // teachers edit their names
        val screen = page("com.briretix.student.lib.mine.info.PadTeacherMyMessageFragment")
        val name = screen.findViewById<android.widget.EditText>(R.id.etName)
        // Waits for the profile to load the current name before editing.
        idleUntil { name.text.toString() == "陈老师" }
        tap(screen.findViewById<View>(R.id.tvEdit))
        assertTrue(name.isEnabled)
        name.setText("陈明")
        screen.findViewById<android.widget.EditText>(R.id.etEmail).setText("chen@example.com")
        Thread.sleep(1600) // the edit button takes one tap in 1.5 s
        tap(screen.findViewById<View>(R.id.tvEdit))
        // The lambda looks up the record each time it is called, so every check reads current
        // server state.
        val teacher = { server.state().find("users", "myid", 2001) }
        idleUntil { teacher().get("name").asString == "陈明" }
        assertEquals("chen@example.com", teacher().get("email").asString)
    }

    /** An organisation whose teachers choose whether homework is revised. */
    private fun organisationLetsRevise() = loadOrganisationSettings(server) {
        // Keeps the existing _content bits and adds bit 21; for example, 5 becomes 5 or 2097152 =
        // 2097157.
        addProperty("_content", get("_content").asInt or (1 shl 21))
    }

    /** Passes the slider check the page opened; its result goes back to the page. */
    private fun passSlider(screen: FragmentContainerActivity) {
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Polls until the page has started an activity for result; each poll pops one entry.
        idleUntil { started = shadowOf(screen).nextStartedActivityForResult; started != null }
        val slider = Robolectric.buildActivity(SliderValidationActivity::class.java, started!!.intent).setup().get()
        // Fetches a captcha id from the stub through the app's own Retrofit service, blocking the
        // test thread.
        val captchaId = RetrofitHelper.getService().getCapaChaId().blockingFirst().captchaId
        // Calls getData directly with JSON carrying that id and a validate value.
        slider.getData("{\"captchaId\":\"$captchaId\",\"validate\":\"track-0:1,260:2\"}")
        idleUntil { shadowOf(slider).resultIntent != null }
        // Hands the slider's result code and data back to the page as if the slider had returned.
        shadowOf(screen).receiveResult(started!!.intent, shadowOf(slider).resultCode, shadowOf(slider).resultIntent)
    }

    @Test
    fun thePadProfileChangesThePhoneAfterTheCurrentNumberIsProvedBySms() {
        changeThePadProfilesPhone()
    }

    @Test
    fun thePadProfileKeepsTheChangedPhoneWhenTheEmailIsSavedAfterwards() {
        val screen = changeThePadProfilesPhone()
        // The locally held user must also show the new number.
        idleUntil { cn.briretix.yxt.http.util.login.LoginRespUtil.getUser()!!.mobile == "13900000022" }
        ShadowDialog.getLatestDialog().cancel() // the success tip, closed by a tap beside it
        // tvOK disappearing shows the phone step has closed.
        idleUntil { screen.findViewById<View>(R.id.tvOK) == null }
        tap(screen.findViewById<View>(R.id.tvEdit))
        screen.findViewById<android.widget.EditText>(R.id.etEmail).setText("ming@example.org")
        Thread.sleep(1600) // the edit button takes one tap in 1.5 s
        tap(screen.findViewById<View>(R.id.tvEdit))
        idleUntil { server.state().find("users", "myid", 2001).get("email")?.asString == "ming@example.org" }
        // Saving the email must not bring back the old number, either on the server or in the
        // locally held user.
        assertEquals("13900000022", server.state().find("users", "myid", 2001).get("mobile").asString)
        assertEquals("13900000022", cn.briretix.yxt.http.util.login.LoginRespUtil.getUser()!!.mobile)
    }

    @Test
    fun thePadPhoneCheckClosedWhileTheCodeIsCheckedStaysClosed() {
        // 1 shl 10 equals 1024.
        loadOrganisationSettings(server) { addProperty("_base", 1 shl 10) } // teachers' phones are shown
        val screen = page("com.briretix.student.lib.mine.info.PadTeacherMyMessageFragment")
        tap(screen.findViewById<View>(R.id.tvBindPhone))
        // Waits for the code step and for every request it started to finish, so the code check
        // below runs on its own.
        idleUntil { screen.findViewById<View>(R.id.securityCodetv) != null && RetrofitHelper.okHttpClient.dispatcher.runningCallsCount() == 0 }
        screen.findViewById<android.widget.EditText>(R.id.securityCodeEt).setText("123456")
        tap(screen.findViewById<View>(R.id.nextTv))
        tap(screen.findViewById<View>(R.id.backImage)) // before the check answers
        // Waits up to ten seconds of real time for the check's request to end, without running the
        // main looper, so its result stays queued until after the page has closed.
        val end = System.currentTimeMillis() + 10_000
        while (RetrofitHelper.okHttpClient.dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(20)
        // When the queued result runs, the code step must not reappear.
        idleUntil { screen.findViewById<View>(R.id.securityCodetv) == null }
    }

    /** The pad profile's phone changed from 13900000001 to 13900000022, through both SMS steps. */
    private fun changeThePadProfilesPhone(): FragmentContainerActivity {
        loadOrganisationSettings(server) { addProperty("_base", 1 shl 10) } // teachers' phones are shown
        val screen = page("com.briretix.student.lib.mine.info.PadTeacherMyMessageFragment")
        tap(screen.findViewById<View>(R.id.tvBindPhone))
        idleUntil { screen.findViewById<View>(R.id.securityCodetv) != null }
        // the current number first
        tap(screen.findViewById<View>(R.id.securityCodetv))
        passSlider(screen)
        // The code is read from the SMS the stub recorded for the current number.
        idleUntil { server.state().lastSmsCode("13900000001") != null }
        screen.findViewById<android.widget.EditText>(R.id.securityCodeEt).setText(server.state().lastSmsCode("13900000001"))
        tap(screen.findViewById<View>(R.id.nextTv))
        // tvObtainCode shows the second step, for the new number.
        idleUntil { screen.findViewById<View>(R.id.tvObtainCode) != null }
        // then the new one, in the step's own form (the profile has a phone field of its own)
        val step = generateSequence<List<androidx.fragment.app.Fragment>>(screen.supportFragmentManager.fragments) { level ->
            level.flatMap { it.childFragmentManager.fragments }.takeIf { it.isNotEmpty() }
        }.flatten().first { it is com.briretix.student.lib.mine.info.phone.APadModifyPhoneFragment }.requireView()
        // The step is found by walking every level of nested fragments from the top-level list
        // down through child managers. It takes the first APadModifyPhoneFragment and reads
        // etPhone from that fragment's view.
        step.findViewById<android.widget.EditText>(R.id.etPhone).setText("13900000022")
        tap(step.findViewById<View>(R.id.tvObtainCode))
        passSlider(screen)
        idleUntil { server.state().lastSmsCode("13900000022") != null }
        step.findViewById<android.widget.EditText>(R.id.etCode).setText(server.state().lastSmsCode("13900000022"))
        tap(step.findViewById<View>(R.id.tvOK))
        // Success is confirmed only when the server record holds the new number.
        idleUntil { server.state().find("users", "myid", 2001).get("mobile").asString == "13900000022" }
        return screen
    }
}
