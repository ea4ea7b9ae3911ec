package com.briretix.student.lib.clazz

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.join.JoinGroupFragmentS
import com.briretix.student.lib.clazz.notice.list.NoticeListFragment
import com.briretix.student.lib.clazz.notice.tip.GetGroupNoticeOneViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer
import testsupport.idleUntil

/** A student joins a class by its code and reads its notices, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class JoinAndNoticeTest {

    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    /** The invitation code puts the student in the class. */
    @Test
    fun joinByCode() {
        server = MainScreenServer.start("stu1003")
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtra("no_title_bar", true)
            .putExtra("fragment_content_class", JoinGroupFragmentS::class.java)
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.join_code).setText("a1b2c3")
        activity.findViewById<android.view.View>(R.id.join_button).performClick()
        idleUntil { activity.isFinishing }
        assertTrue(server!!.state().find("classes", "id", 301).getAsJsonArray("studentIds").toString().contains("1003"))
    }

    /** The newest notice comes for the tip; the list shows the class's notices and a tap marks one read and opens it. */
    @Test
    fun newestNoticeAndList() {
        server = MainScreenServer.start("stu1001")
        val tip = GetGroupNoticeOneViewModel()
        tip.getGroupNoticeOne(301)
        idleUntil { tip.successLiveData.value != null }
        assertEquals("开学通知", tip.successLiveData.value!!.title)
        assertEquals(0, tip.successLiveData.value!!.status)

        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtra("no_title_bar", true)
            .putExtra("fragment_content_class", NoticeListFragment::class.java)
            .putExtra("group_id", 301)
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.notice_list)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.ll_item).performClick()
        idleUntil { activity.findViewById<TextView>(R.id.tv_content)?.text?.toString() == "周一开学，请按时到校。" }
        idleUntil { server!!.state().find("classes", "id", 301).getAsJsonArray("notices")[0].asJsonObject.has("readBy") }
    }
}
