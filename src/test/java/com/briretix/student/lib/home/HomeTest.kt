/*
 * Runs the main screen as a pad on a wide screen, where home is the first section, against a stub
 * server seeded per test. The teacher test adds one message and turns on the message center, then
 * checks the preview row, the help entry's page address, and that the create-class shortcut
 * switches to the live section. The student test moves a live class to start in five minutes and
 * end forty minutes later. It checks the reminder card, the contact popup's phone number, and that
 * the enter button starts the live viewer with the meeting id. Teardown restores the pad flag, the
 * OEM name and the org setting.
 */
package com.briretix.student.lib.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.briretix.yxt.http.api.response.OrgSettingResp
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.util.app.YxtAppUtil
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MainActivity
import com.google.gson.Gson
import com.google.gson.JsonParser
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
import testsupport.tap

/** The home is the pad's first section; the tests take a pad's screen. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w1280dp-h800dp")
class HomeTest {

    /**
     * Each test starts its own server for the login it needs; null until then, so teardown skips
     * it when none started.
     */
    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
        // Puts back the phone flag, the default OEM name and an empty org setting for the next
        // test.
        DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), false)
        YxtAppUtil.setPackageOemName("demoschool")
        OrgSettingUtil.instance.setOrgSettingResp(null)
    }

    /**
     * Up to 100 rounds of idling the main looper and sleeping 50 ms, about five seconds. It
     * returns quietly on timeout, so the assertion that follows reports the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
    }

    /** Pad teacher: the home previews the newest messages; the live-class shortcut opens the live section. */
    @Test
    fun teacherHomePreviewsMessagesAndItsShortcutOpensTheSection() {
        // The pad flag is set before the server and the screen start, so the main screen builds
        // its pad layout.
        DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), true)
        server = MainScreenServer.start("tea2001")
        // A message from user 1001 to 2001, read by no one, is added to the stub state before the
        // screen loads.
        server!!.state().list("messages").add(JsonParser.parseString(
            """{"id":603,"fromId":1001,"toIds":[2001],"title":"","content":"老师，作业已提交。","readBy":[],"createTime":1765600000000}"""))
        // The message preview needs the org setting's message center turned on.
        OrgSettingUtil.instance.setOrgSettingResp(Gson().fromJson("""{"enableClientMessageCenter":true}""", OrgSettingResp::class.java))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // On a pad the main screen opens on home.
        assertEquals(MainActivity.SECTION_HOME, activity.currentSection)

        val messages = activity.findViewById<ViewGroup>(R.id.homeMessageList)
        waitFor { messages.childCount > 0 }
        assertEquals(1, messages.childCount)
        // The row shows the sender's name, not id 1001, with the message text beneath.
        assertEquals("张小明", messages.getChildAt(0).findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("老师，作业已提交。", messages.getChildAt(0).findViewById<TextView>(R.id.tvContent).text.toString())

        tap(activity.findViewById<View>(R.id.entryHelp))
        // The help entry opens a page whose address comes as the EXTRA_PAGE_URL extra.
        assertEquals("https://help.vendor.example/", shadowOf(activity).nextStartedActivity.getStringExtra("EXTRA_PAGE_URL"))

        val shortcuts = activity.findViewById<ViewGroup>(R.id.shortcutColumn)
        // The shortcut is picked by its label matching home_create_class; tapping it must switch
        // to the live section.
        val liveShortcut = (0 until shortcuts.childCount).map { shortcuts.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvName).text == activity.getString(R.string.home_create_class) }
        tap(liveShortcut)
        // Runs the posted work so the section switch happens before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity.SECTION_LIVE, activity.currentSection)
    }

    /** Pad student of the reminder's OEM: the card shows the class about to start, and its button enters it. */
    @Test
    fun studentHomeShowsTheNextClassAndEntersIt() {
        DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), true)
        // The OEM name is set before the server and the screen start, so the home builds for that
        // OEM.
        YxtAppUtil.setPackageOemName("stars")
        server = MainScreenServer.start("stu1001")
        val live = server!!.state().find("liveClasses", "id", 9001L)
        // The start is five minutes ahead and the end 45 minutes ahead, so the class runs 45 − 5 =
        // 40 minutes, shown as "40分钟".
        live.addProperty("startTime", System.currentTimeMillis() + 5 * 60_000L)
        live.addProperty("endTime", System.currentTimeMillis() + 45 * 60_000L)
        live.addProperty("taskType", 2)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val card = activity.findViewById<View>(R.id.homeClassRemind)
        // Waits for the card to appear; the assertion after it fails if it never does.
        waitFor { card.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals("有理数 直播课", card.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(activity.getString(R.string.home_class_upcoming), card.findViewById<TextView>(R.id.tagText).text.toString())
        assertEquals("40分钟", card.findViewById<TextView>(R.id.durationValue).text.toString())

        tap(activity.findViewById<View>(R.id.contactUsLayout))
        // The contact row opens a popup window, taken as the newest one.
        val popup = shadowOf(activity.application).latestPopupWindow
        assertEquals("客服电话：400-800-1001", popup.contentView.findViewById<TextView>(R.id.tv_consumer_phone).text.toString())

        tap(card.findViewById<View>(R.id.enterBtn))
        val started = shadowOf(activity).nextStartedActivity
        // Enter starts the fast-live viewer, passing the meeting id as a string in the
        // fast_live_info bundle.
        assertTrue(started.component!!.className.endsWith("FastLiveActivity"))
        assertEquals("9001", started.getBundleExtra("fast_live_info")!!.getString("extra_meeting_id"))
    }
}
