/*
 * A single test opens MsgListFragment by class in FragmentContainerActivity against a stub server
 * started as stu1001. It checks the inbox list, opening a message and deleting it. Progress is
 * checked in the server's messages records, which record who has read or deleted each message. The
 * local waitFor alternates idling the main looper and sleeping, so that both main-thread and
 * network work can finish.
 */
package com.briretix.student.lib.msg

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.msg.list.MsgListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MsgListFragmentTest {

    /**
     * Null until the test starts it, so teardown stops it only when it exists.
     */
    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    /**
     * Polls up to 100 times, 50 ms apart, for about five seconds. It returns quietly on timeout,
     * leaving the assertions that follow to report the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
    }

    /** The inbox lists the user's messages newest first; a row opens it and it is read; deleting it goes back to the list. */
    @Test
    fun inboxListsMessagesAndOpensOne() {
        server = MainScreenServer.start("stu1001")
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtra("no_title_bar", true)
            .putExtra("fragment_content_class", MsgListFragment::class.java)
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_message_list)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // Exactly two messages are expected for this user.
        assertEquals(2, list.adapter!!.itemCount)
        waitFor { list.childCount == 2 }
        // Position 0 must hold the newest message's text.
        assertEquals("请按时完成有理数练习。", list.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.tv_content).text.toString())

        tap(list.findViewHolderForAdapterPosition(0)!!.itemView)
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { activity.findViewById<TextView>(R.id.tv_time)?.text?.isNotEmpty() == true }
        assertEquals("请按时完成有理数练习。", activity.findViewById<TextView>(R.id.tv_content).text.toString())
        // Message 602 is the one opened from the first row.
        val message = server!!.state().find("messages", "id", 602L)
        // Opening the message adds user 1001 to its readBy list.
        assertTrue(message.getAsJsonArray("readBy").toString().contains("1001"))

        // The more icon on the detail deletes the message, and the test waits for deletedBy to
        // record it.
        tap(activity.findViewById<android.view.View>(R.id.iv_more))
        waitFor { message.has("deletedBy") }
        assertTrue(message.getAsJsonArray("deletedBy").toString().contains("1001"))
        // After deletion, the message list view must be back in the activity.
        waitFor { activity.findViewById<RecyclerView>(R.id.rv_message_list) != null }
        assertTrue(activity.findViewById<RecyclerView>(R.id.rv_message_list) != null)
    }
}
