package com.briretix.student.lib.clazz

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.clazz.list.view.ClassSearchFragment
import org.robolectric.Shadows.shadowOf
import com.briretix.student.lib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.idleUntil

/** The class list of the main screen's classes section. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ClassListScreenTest {

    private var screens: ClassScreens? = null

    @After
    fun tearDown() {
        screens?.stop()
    }

    /** Creating a class from the list's add button: name, then validity and quotas; the list then shows it. */
    @Test
    fun createdClassShowsInTheList() {
        val s = ClassScreens("tea2001", pad = false).also { screens = it }
        s.section.requireView().findViewById<android.view.View>(R.id.class_list_add).performClick()
        val name = s.next(FragmentContainerActivity::class.java)
        name.findViewById<EditText>(R.id.group_name).setText("初一(2)班")
        name.findViewById<EditText>(R.id.group_remarks).setText("新学期")
        name.findViewById<android.view.View>(R.id.group_add).performClick()
        val date = s.next(FragmentContainerActivity::class.java)
        date.findViewById<EditText>(R.id.et_question_per_num).setText("3")
        date.findViewById<android.view.View>(R.id.group_add).performClick()
        idleUntil { date.isFinishing }

        s.main.pause().resume()
        val list = s.section.requireView().findViewById<RecyclerView>(R.id.class_list)
        idleUntil { list.adapter!!.itemCount == 4 }
        s.tapRow(list, "初一(2)班")
        val created = s.server.state().list("classes").map { it.asJsonObject }.first { it.get("groupName").asString == "初一(2)班" }
        assertEquals(3, created.get("questionPerDay").asInt)
    }

    /** Searching the classes by a student's name finds the student's class; picking it opens the class. */
    @Test
    fun searchByStudentOpensTheClass() {
        val s = ClassScreens("tea2001", pad = false).also { screens = it }
        s.section.requireView().findViewById<android.view.View>(R.id.class_list_search).performClick()
        val search = s.shown(s.main.get(), ClassSearchFragment::class.java)
        search.requireView().findViewById<android.view.View>(R.id.tv_class_search_tab_student).performClick()
        search.requireView().findViewById<EditText>(R.id.search_input).setText("李小红")
        val list = search.requireView().findViewById<RecyclerView>(R.id.search_list)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val intent = shadowOf(s.app).nextStartedActivity
        assertEquals("com.briretix.student.lib.clazz.info.AClassPhoneDetailContainerActivity", intent.component!!.className)
        assertTrue(intent.getStringExtra("search_key")!!.contains("李小红"))
    }
}
