package com.briretix.student.lib.clazz

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.R
import org.junit.After
import org.junit.Assert.assertEquals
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
}
