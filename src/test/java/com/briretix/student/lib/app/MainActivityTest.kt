package com.briretix.student.lib.app

import android.os.Looper
import android.view.View
import cn.briretix.yxt.commonui.button.NavButton
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.util.sp.SpUtil
import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.view.PopupMenuUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MainActivityTest {

    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
        DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), false)
    }

    /** Waits for an answer of the server stand-in to reach the main thread. */
    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
    }

    /** Phone student: the "+" shows the homework news, its menu entry clears it. */
    @Test
    fun plusMenuShowsAndClearsItsBadge() {
        val (activity, add) = plusWithNews("action show news ZY")
        assertTrue(add.isShowNews)

        tap(add)
        assertTrue(PopupMenuUtil.getInstance().isShowing)
        val popup = shadowOf(activity.application).latestPopupWindow
        tap(popup.contentView.findViewById<View>(R.id.nb_homework_menu))

        assertFalse(SpUtil.getShowNews("action show news ZY"))
        assertFalse(add.isShowNews)
    }

    /** Phone student: live class news alone shows on the "+", and stays after another entry is taken. */
    @Test
    fun plusShowsLiveClassNews() {
        val (activity, add) = plusWithNews("action show news liveclass")
        assertTrue(add.isShowNews)

        tap(add)
        tap(shadowOf(activity.application).latestPopupWindow.contentView.findViewById<View>(R.id.nb_homework_menu))
        assertTrue(add.isShowNews)
    }

    /** A phone student's main screen, opened with the news [key] pending, and its "+" button. */
    private fun plusWithNews(key: String): Pair<MainActivity, NavButton> {
        DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), false)
        server = MainScreenServer.start("stu1001")
        MainApplication.getApplication().setShowNews(key, true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity to activity.findViewById(R.id.image_add)
    }

    /** The class notices pop up at start; "I know" marks them read on the server. */
    @Test
    fun noticesPopUpOnceAndAreMarkedRead() {
        server = MainScreenServer.start("stu1001")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        assertEquals("开学通知", dialog.findViewById<android.widget.TextView>(R.id.notice_dialog_title).text.toString())

        tap(dialog.findViewById<View>(R.id.notice_dialog_bottom_bar_i_known))
        val notice = server!!.state().list("classes")[0].asJsonObject.getAsJsonArray("notices")[0].asJsonObject
        waitFor { notice.has("readBy") }
        assertEquals(1001L, notice.getAsJsonArray("readBy")[0].asLong)
        assertFalse(dialog.isShowing)
        activity.finish()
    }

    /** Pad, a screen too low for the menu: the hint shows until it is tapped and the menu is at its end. */
    @Test
    @Config(qualifiers = "w1280dp-h400dp")
    fun padNavHintShowsWhileTheMenuScrolls() {
        DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), true)
        server = MainScreenServer.start("tea2001")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val hint = activity.findViewById<View>(R.id.iv_nav_scroll_bottom)
        assertEquals(View.VISIBLE, hint.visibility)

        tap(hint)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(View.INVISIBLE, hint.visibility)
    }
}
