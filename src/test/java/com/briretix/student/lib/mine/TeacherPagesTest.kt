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
import stubserver.StubServer
import testsupport.idleUntil

/** A teacher's own pages: teaching groups and homework defaults. */
@RunWith(RobolectricTestRunner::class)
class TeacherPagesTest {
    private val server: StubServer = MainScreenServer.start("tea2001")
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    private fun page(className: String) = Robolectric.buildActivity(FragmentContainerActivity::class.java,
        Intent(app, FragmentContainerActivity::class.java).putExtra("fragment_content_class", className)
            .putExtra("no_title_bar", true)).setup().get()

    @Test
    fun aTeachingGroupOpensItsDetailWithItsLeaderAndTeachers() {
        val screen = page("com.briretix.student.lib.mine.jiaoyan.TeachingGroupFragment")
        val list = screen.findViewById<RecyclerView>(R.id.rvGroup)
        idleUntil { (list.adapter?.itemCount ?: 0) == 1 }
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        assertEquals("数学教研组", holder.itemView.findViewById<TextView>(R.id.tvName).text.toString())
        holder.itemView.performClick()
        idleUntil { screen.findViewById<TextView>(R.id.tvLeaderName)?.text.toString() == "组长：陈老师" }
        assertEquals("数学教研组", screen.findViewById<TextView>(R.id.tvGroupName).text.toString())
        assertEquals("共1位老师", screen.findViewById<TextView>(R.id.tvCount).text.toString())
    }

    @Test
    fun theHomeworkDefaultsAreSavedWhenThePageIsLeft() {
        val screen = page("com.briretix.student.lib.mine.settings.work.THomeworkSetFragment")
        idleUntil { server.requests().any { it.path.endsWith("getHomeworkSet") } }
        idleUntil { true }
        screen.findViewById<Switch>(R.id.switchScore).performClick()
        screen.findViewById<View>(R.id.btBack).performClick()
        idleUntil { server.state().find("homeworkSettings", "userId", 2001)?.get("score")?.asBoolean == true }
        idleUntil { screen.isFinishing }
    }
}
