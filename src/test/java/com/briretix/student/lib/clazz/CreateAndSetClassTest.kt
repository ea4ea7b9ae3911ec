package com.briretix.student.lib.clazz

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.create.TCreateGroupDateFragment
import com.briretix.student.lib.clazz.list.viewmodel.ClassGroupViewModel
import com.briretix.student.lib.clazz.settings.TsetGroupInfoFragment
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

/** Creating a class (its second step) and changing a class's settings, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CreateAndSetClassTest {

    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    private fun open(fragment: Class<*>, extras: Intent.() -> Unit): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtra("no_title_bar", true)
            .putExtra("fragment_content_class", fragment)
            .apply(extras)
        return Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
    }

    /** The second step creates the class with the first step's name and the quota typed; it then shows in the list. */
    @Test
    fun createdClassShowsInTheList() {
        server = MainScreenServer.start("tea2001")
        val activity = open(TCreateGroupDateFragment::class.java) {
            putExtra(TCreateGroupDateFragment.GroupName_Extra, "初一(2)班")
            putExtra(TCreateGroupDateFragment.GroupDescription_Extra, "新学期")
        }
        activity.findViewById<EditText>(R.id.et_question_per_num).setText("3")
        activity.findViewById<android.view.View>(R.id.group_add).performClick()
        idleUntil { activity.isFinishing }
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("close", false))

        val model = ClassGroupViewModel()
        model.getGroups()
        idleUntil { model.groupsData.value != null }
        val created = model.groupsData.value!!.first { it.groupName == "初一(2)班" }
        assertEquals("新学期", created.groupRemarks)
        assertEquals(3, created.questionPerDay)
    }

    /** Renaming loads the class's name into the form and saves the new one. */
    @Test
    fun renameClass() {
        server = MainScreenServer.start("tea2001")
        val activity = open(TsetGroupInfoFragment::class.java) { putExtra("group_id", 302) }
        val name = activity.findViewById<EditText>(R.id.group_name)
        idleUntil { name.text.toString() == "数学兴趣班" }
        name.setText("数学提高班")
        activity.findViewById<android.view.View>(R.id.group_save).performClick()
        idleUntil { activity.isFinishing }
        assertEquals("数学提高班", server!!.state().find("classes", "id", 302).get("groupName").asString)
    }
}
