package com.briretix.student.lib.clazz

import android.widget.GridView
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.info.AClassPhoneDetailContainerActivity
import com.briretix.student.lib.clazz.list.view.TClassListFragment
import com.briretix.student.lib.clazz.student.TStudentInClassListFragment
import com.handmark.pulltorefresh.library.PullToRefreshGridView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.idleUntil

/** The class detail and its tabs, opened from the main screen's classes section. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ClassScreensTest {

    private var screens: ClassScreens? = null

    @After
    fun tearDown() {
        screens?.stop()
    }

    /** A phone teacher's classes section lists the classes; a class opens on its students. */
    @Test
    fun teacherOpensAClassOnItsStudents() {
        val s = ClassScreens("tea2001", pad = false).also { screens = it }
        assertTrue(s.section is TClassListFragment)
        s.tapRow(s.section.requireView().findViewById(R.id.class_list), "初一(1)班")

        val detail = s.next(AClassPhoneDetailContainerActivity::class.java)
        val students = s.shown(detail, TStudentInClassListFragment::class.java)
        val grid = students.requireView().findViewById<PullToRefreshGridView>(R.id.gv_student).refreshableView as GridView
        idleUntil { grid.adapter.count == 3 }
    }
}
