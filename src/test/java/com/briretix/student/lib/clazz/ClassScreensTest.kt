package com.briretix.student.lib.clazz

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.GridView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MainActivity
import com.briretix.student.lib.clazz.info.AClassPhoneDetailContainerActivity
import com.briretix.student.lib.clazz.list.view.TClassListFragment
import com.briretix.student.lib.clazz.student.TStudentInClassListFragment
import com.handmark.pulltorefresh.library.PullToRefreshGridView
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

/** The classes section of the main screen, and the screens it opens, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ClassScreensTest {

    private var server: StubServer? = null
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        server?.stop()
    }

    private fun main(login: String, pad: Boolean): MainActivity {
        server = MainScreenServer.start(login)
        DeviceUtil.setIsPad(app, pad)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun classSection(main: MainActivity): Fragment {
        main.selectSection(MainActivity.SECTION_CLASS)
        return main.supportFragmentManager.findFragmentByTag(MainActivity.SECTION_CLASS)!!
    }

    /** Waits for the list's row of [name] and taps it (a row as the list's adapter binds it). */
    @Suppress("UNCHECKED_CAST")
    private fun tapRow(list: RecyclerView, name: String) {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        var row: View? = null
        idleUntil {
            row = (0 until adapter.itemCount).map { position ->
                adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
            }.firstOrNull { rowText(it) == name }
            row != null
        }
        row!!.performClick()
    }

    private fun rowText(row: View) = row.findViewById<android.widget.TextView>(R.id.class_name)?.text?.toString()

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> next(type: Class<T>): T {
        val intent: Intent = idleFor { shadowOf(app).nextStartedActivity }
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun <T> idleFor(find: () -> T?): T {
        var found: T? = null
        idleUntil { find().also { found = it } != null }
        return found!!
    }

    private fun <T : Fragment> shown(activity: FragmentActivity, type: Class<T>): T = idleFor {
        activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .firstOrNull { type.isInstance(it) }?.let { type.cast(it) }
    }

    /** A phone teacher's classes section lists the classes; a class opens on its students. */
    @Test
    fun teacherOpensAClassOnItsStudents() {
        val main = main("tea2001", pad = false)
        val section = classSection(main)
        assertTrue(section is TClassListFragment)
        tapRow(section.requireView().findViewById(R.id.class_list), "初一(1)班")

        val detail = next(AClassPhoneDetailContainerActivity::class.java)
        val students = shown(detail, TStudentInClassListFragment::class.java)
        val grid = students.requireView().findViewById<PullToRefreshGridView>(R.id.gv_student).refreshableView as GridView
        idleUntil { grid.adapter.count == 3 }
    }
}
