package com.briretix.student.lib.clazz

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.settings.TsetGroupInfoFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer
import testsupport.idleUntil

/** Changing a class's settings, against the server stand-in. */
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
