/*
 * Checks that each row of the mine section, on a phone and on a pad, opens the screen or side page
 * it is paired with, and that the section opens while the server is down. Three top-level helpers
 * are shared with other test files. padMineAfterTapOn builds a pad main screen and taps a row.
 * screenOf turns a started intent into the class name of the screen it shows. assertRowsOpen taps
 * rows in map order and compares each started intent with its expected class. Each test has its
 * own StubServer; tearDown clears the organisation settings, stops the server and removes any
 * crash handler a test set.
 */
package com.briretix.student.lib.mine

import android.content.Intent
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MainActivity
import android.view.View
import android.widget.TextView
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.mine.main.PadPersonalCenterStudentFragment
import org.junit.After
import testsupport.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import stubserver.StubServer
import testsupport.tap
import testsupport.tapScrolledTo
import com.briretix.student.lib.loadOrganisationSettings

/** A pad's screen, where a page of the pad's mine section has room beside its rows. */
const val PAD_SCREEN = "w1024dp-h768dp"

/**
 * The pad student's mine section, as the main screen shows it on a pad's screen, after a tap on
 * one of its rows (or its avatar); the page of the row is beside the rows. The caller sets the
 * device back to a phone.
 */
fun padMineAfterTapOn(row: Int): MainActivity {
    // Marking the device a pad and setting the pad qualifiers before building makes MainActivity
    // choose the pad mine section; the caller must call setIsPad(false) afterwards.
    DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), true)
    RuntimeEnvironment.setQualifiers(PAD_SCREEN)
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.selectSection(MainActivity.SECTION_MINE)
    // The row may lie below the fold, so it is scrolled into view before the tap.
    tapScrolledTo(main.findViewById<View>(row))
    // Runs the work the tap queued, so the row's page is in place when the caller looks.
    shadowOf(android.os.Looper.getMainLooper()).idle()
    return main
}

/** The screen an intent shows: the activity, or the page FragmentContainerActivity hosts. */
fun screenOf(intent: Intent): String {
    val activity = intent.component!!.className
    // Any screen other than the fragment container is its own activity class.
    if (activity != FragmentContainerActivity::class.java.name) return activity
    val page = intent.getSerializableExtra("fragment_content_class")
    // The page may be given as a Class, as a class-name String, or as a fragment_content key that
    // the container's fragmentClassName maps to a class name; they are checked in that order.
    return (page as? Class<*>)?.name ?: page as? String ?: FragmentContainerActivity.fragmentClassName(intent.getStringExtra("fragment_content"))
}

/** Taps each row of a mine page; each opens the screen it is paired with, a class of the build. */
fun assertRowsOpen(page: android.app.Activity, rows: Map<Int, String>) {
    for ((row, screen) in rows) {
        tapScrolledTo(page.findViewById<View>(row))
        // Each tap must start exactly one intent; nextStartedActivity takes it off the queue, so
        // the next row reads its own.
        assertEquals(screen, screenOf(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity))
        // Throws if the class isn't in the build, so a mistyped expected name fails the test.
        Class.forName(screen)
    }
}

/** The mine section, phone and pad: each row opens its screen. */
@RunWith(RobolectricTestRunner::class)
class MineSectionTest {
    private val server: StubServer = MainScreenServer.start("stu1001")
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        // Organisation settings live in a shared singleton; clearing them keeps rows enabled for
        // one test out of the next.
        OrgSettingUtil.instance.setOrgSettingResp(null)
        server.stop()
        // Removes the rethrowing handler the offline test installs, so it can't affect later
        // tests.
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    @Test
    fun eachRowOfTheMinePageOpensItsScreen() {
        val lib = "com.briretix.student.lib."
        // linkedMapOf keeps the order the rows are tapped in.
        val rows = linkedMapOf(
            R.id.personal_info_root to lib + "mine.info.UserInfoFragment",
            R.id.rl_order to lib + "mine.order.SMyOrderActivity",
            R.id.rl_collection to lib + "mine.collection.MyCollectionFragment",
            R.id.rl_focus to lib + "mine.focus.FocusFragment",
            R.id.rl_weekpaper to lib + "mine.weekpaper.WeekPaperFragment",
            R.id.rl_recent_browse to lib + "mine.collection.RecentBrowseFragment",
            R.id.rl_my_class to lib + "clazz.list.view.SMyClassFragment",
            R.id.rl_coupon to lib + "market.CouponFragment",
            R.id.rl_acount to lib + "app.SSActivity",
            R.id.rl_network_detection to "cn.briretix.yxt.base.activity.CommonWebFragment",
            R.id.rl_set to lib + "mine.settings.SSettingFragment",
            R.id.rl_teacher_share to lib + "mine.teachershare.STeacherShareFragment",
            R.id.rl_my_wrong_quesetion to lib + "mine.wrongquestion.MyWrongQuestionFragment",
            R.id.rl_my_download to lib + "download.my.MyDownloadFragment",
            R.id.rl_report to lib + "mine.ReportFragment",
            R.id.rl_grow_space to "cn.briretix.yxt.base.activity.CommonWebFragment",
        )
        // an organisation that shows the account and wrong-question rows
        loadOrganisationSettings(server) { addProperty("_base", (1 shl 15) or (1 shl 21)) }
        // and offers the AI learning assessment, asked at login
        OrgSettingUtil.instance.setAILearnAssess()
        // setAILearnAssess asks the server; the screen reads the setting at setup, so this waits
        // until the answer has turned it on.
        idleUntil { OrgSettingUtil.instance.getAILearnAssess() }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.selectSection(MainActivity.SECTION_MINE)
        assertRowsOpen(main, rows)
    }

    @Test
    fun theMinePageOpensWhileTheServerCannotBeReached() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        server.stop()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> throw e } // a crash fails the test
        main.selectSection(MainActivity.SECTION_MINE)
        // Keeps idling the looper for one second so the failed requests of the section finish and
        // any crash from them surfaces before the tap.
        val end = System.currentTimeMillis() + 1000
        idleUntil { System.currentTimeMillis() > end }
        // The settings row must still respond; the test passes if nothing throws.
        tap(main.findViewById<View>(R.id.rl_set))
    }

    @Test
    fun eachRowOfThePadMineSectionOpensItsPageBesideOrItsScreen() {
        val lib = "com.briretix.student.lib."
        val beside = linkedMapOf(
            R.id.rlInfo to lib + "mine.info.PadStudentMyMessageFragment",
            R.id.rlMyCollection to lib + "mine.collection.MyCollectionFragment",
            R.id.rlMyFocus to lib + "mine.focus.PadMyFocusFragment",
            R.id.rlTeacherShare to lib + "mine.teachershare.PadTeacherShareFragment",
            R.id.rlReport to lib + "mine.ReportFragment",
            R.id.rlSetting to lib + "mine.settings.APadSettingFragment",
        )
        val screens = linkedMapOf(
            R.id.rlMyOrder to lib + "mine.order.SMyOrderActivity",
            R.id.rlWeeklyReporter to lib + "mine.weekpaper.WeekPaperFragment",
            R.id.rlMyWrongQuestion to lib + "mine.wrongquestion.MyWrongQuestionFragment",
            R.id.rlMyCoupon to lib + "market.CouponFragment",
            R.id.rlMyDownload to lib + "download.my.MyDownloadFragment",
            R.id.rlNetworkDetection to "cn.briretix.yxt.base.activity.CommonWebFragment",
            R.id.rlGrowSpace to "cn.briretix.yxt.base.activity.CommonWebFragment",
        )
        DeviceUtil.setIsPad(app, true)
        RuntimeEnvironment.setQualifiers(PAD_SCREEN)
        // The controller is kept so the finally block can drive the activity to destroyed.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val main = controller.get()
            main.selectSection(MainActivity.SECTION_MINE)
            // The pad section hosts its side pages in its own child fragment manager.
            val section = main.supportFragmentManager.fragments.single { it is PadPersonalCenterStudentFragment }
            assertEquals("张小明", main.findViewById<TextView>(R.id.tvStudentName).text.toString())
            for ((row, page) in beside) {
                tapScrolledTo(main.findViewById<View>(row))
                // A side-page row replaces the fragment in rl_container instead of starting a
                // screen; this waits until that fragment is the expected class.
                idleUntil { section.childFragmentManager.findFragmentById(R.id.rl_container)?.javaClass?.name == page }
            }
            assertRowsOpen(main, screens)
        } finally {
            // the settings hub leaves EventBus when its view goes
            controller.pause().stop().destroy()
            // Runs in finally, so the pad flag is reset even when an assertion above fails.
            DeviceUtil.setIsPad(app, false)
        }
    }
}
