package com.briretix.student.lib.clazz

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.briretix.yxt.commonui.view.state.StateLayout
import com.briretix.student.lib.clazz.list.view.SMyClassFragment
import com.briretix.student.lib.clazz.list.view.TClassListFragment
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.clazz.list.view.ClassSearchFragment
import com.briretix.student.lib.clazz.info.AClassPhoneDetailContainerActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.briretix.student.lib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.idleUntil
import testsupport.tap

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
        tap(s.section.requireView().findViewById<android.view.View>(R.id.class_list_add))
        val name = s.next(FragmentContainerActivity::class.java)
        name.findViewById<EditText>(R.id.group_name).setText("初一(2)班")
        name.findViewById<EditText>(R.id.group_remarks).setText("新学期")
        tap(name.findViewById<android.view.View>(R.id.group_add))
        val date = s.next(FragmentContainerActivity::class.java)
        date.findViewById<EditText>(R.id.et_question_per_num).setText("3")
        tap(date.findViewById<android.view.View>(R.id.group_add))
        idleUntil { date.isFinishing }

        s.main.pause().resume()
        val list = s.classList()
        idleUntil { list.adapter!!.itemCount == 4 }
        s.tapRow(list, "初一(2)班")
        val created = s.server.state().list("classes").map { it.asJsonObject }.first { it.get("groupName").asString == "初一(2)班" }
        assertEquals(3, created.get("questionPerDay").asInt)
    }

    /** Searching the classes by a student's name finds the student's class; picking it opens the class. */
    @Test
    fun searchByStudentOpensTheClass() {
        val s = ClassScreens("tea2001", pad = false).also { screens = it }
        tap(s.section.requireView().findViewById<android.view.View>(R.id.class_list_search))
        val search = s.shown(s.main.get(), ClassSearchFragment::class.java)
        tap(search.requireView().findViewById<android.view.View>(R.id.tv_class_search_tab_student))
        search.requireView().findViewById<EditText>(R.id.search_input).setText("李小红")
        tap(laidOut(search.requireView().findViewById(R.id.search_list), 0))

        val detail = s.next(AClassPhoneDetailContainerActivity::class.java)
        assertTrue(detail.intent.getStringExtra("search_key")!!.contains("李小红"))
    }

    /** The filter keeps the classes that are over; sorting by name orders the list by its names. */
    @Test
    fun filterAndSortTheClasses() {
        val s = ClassScreens("tea2001", pad = false).also { screens = it }
        val root = s.section.requireView()
        val list = root.findViewById<RecyclerView>(R.id.class_list)
        idleUntil { list.adapter!!.itemCount == 3 }
        tap(root.findViewById<View>(R.id.class_list_sort_button))
        tap(laidOut(shadowOf(s.app).latestPopupWindow.contentView.findViewById(R.id.sort_list), 1))
        assertEquals(listOf("初一(1)班", "去年的暑假班", "数学兴趣班"), names(list))

        tap(root.findViewById<View>(R.id.class_list_filter_button))
        tap(laidOut(root.findViewById<View>(R.id.class_list_filter).findViewById(R.id.rv), 2))
        assertEquals(listOf("去年的暑假班"), names(list))
    }

    /** A running class's row shows its active period; a class that is over is tagged 已过期. */
    @Test
    fun onlyTheClassesThatAreOverAreTaggedExpired() {
        val s = ClassScreens("tea2001", pad = false).also { screens = it }
        val running = s.row(s.classList(), "初一(1)班")
        assertTrue(running.findViewById<View>(R.id.class_expire_tv).visibility != View.VISIBLE)
        val day = java.text.SimpleDateFormat("yyyy-MM-dd")
        assertEquals(day.format(1765000000000L) + " ~ " + day.format(1830000000000L), running.findViewById<TextView>(R.id.expire_date).text.toString())
        assertEquals("已过期", s.row(s.classList(), "去年的暑假班").findViewById<TextView>(R.id.class_expire_tv).text.toString())
    }

    /** On the pad, a student without a class joins one from the empty view; the list then shows it. */
    @Test
    fun padEmptyViewJoinsAClass() {
        val s = ClassScreens("stu1003", pad = true).also { screens = it }
        val state = s.section.requireView().findViewById<StateLayout>(R.id.sl_error)
        idleUntil { state.isEmpty }
        val empty = ArrayList<View>().also { state.findViewsWithText(it, "加入班级", View.FIND_VIEWS_WITH_TEXT) }
        tap(empty.single { (it as TextView).text.toString() == "加入班级" })
        val join = s.next(FragmentContainerActivity::class.java)
        join.findViewById<EditText>(R.id.join_code).setText("a1b2c3")
        tap(join.findViewById<View>(R.id.join_button))
        idleUntil { join.isFinishing }

        s.main.pause().resume()
        idleUntil { !state.isEmpty }
        s.tapRow(s.shown(s.main.get(), SMyClassFragment::class.java).requireView().findViewById(R.id.class_list), "初一(1)班")
    }

    /** On the pad a teacher's classes are cards with their active period; the pad's filter keeps the classes that are over. */
    @Test
    fun padTeacherFiltersTheCards() {
        val s = ClassScreens("tea2001", pad = true).also { screens = it }
        val root = s.shown(s.main.get(), TClassListFragment::class.java).requireView()
        val list = s.classList()
        idleUntil { list.adapter!!.itemCount == 3 }
        tap(root.findViewById<View>(R.id.class_list_filter_button))
        tap(laidOut(root.findViewById<View>(R.id.class_list_pad_filter).findViewById(R.id.rv), 2))
        assertEquals(listOf("去年的暑假班"), names(list))
        val day = java.text.SimpleDateFormat("yyyy-MM-dd")
        assertEquals(day.format(1719000000000L) + " ~ " + day.format(1725000000000L),
            s.row(list, "去年的暑假班").findViewById<TextView>(R.id.expire_date).text.toString())
    }

    /** A teacher pins a class from its row, which then comes first, and gives another an alias, which its row shows. */
    @Test
    fun pinAndAliasFromTheList() {
        val s = ClassScreens("tea2001", pad = false).also { screens = it }
        val list = s.classList()
        tap(s.row(list, "初一(1)班").findViewById<View>(R.id.hold_top))
        idleUntil { names(list).first() == "初一(1)班" }
        tap(s.row(list, "数学兴趣班").findViewById<View>(R.id.setting_alias))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.input_text).setText("数学班")
        tap(dialog.findViewById<View>(R.id.save_button))
        idleUntil { s.server.state().find("classes", "id", 302).getAsJsonObject("aliasBy").has("2001") }
        assertEquals("数学班", s.server.state().find("classes", "id", 302).getAsJsonObject("aliasBy").get("2001").asString)
        s.row(list, "数学班")
    }

    /** The row at [position] of a list, once the list shows it. */
    private fun laidOut(list: RecyclerView, position: Int): View =
        idleFor { list.findViewHolderForAdapterPosition(position)?.itemView }

    private fun names(list: RecyclerView): List<String> =
        screens!!.boundRows(list).map { it.findViewById<TextView>(R.id.class_name).text.toString() }
}
