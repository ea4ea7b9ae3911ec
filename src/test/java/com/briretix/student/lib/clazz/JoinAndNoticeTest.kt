package com.briretix.student.lib.clazz

import android.content.Intent
import android.widget.EditText
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.join.JoinGroupFragmentS
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer
import testsupport.idleUntil

/** A student joins a class by its code, against the server stand-in. */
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
}
