package com.briretix.student.lib.clazz

import android.content.ClipboardManager
import android.content.Context
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.student.invite.InviteStudentDialog
import com.briretix.student.lib.clazz.list.viewmodel.ClassGroupViewModel
import com.briretix.student.lib.clazz.view.AddClassStudentInviteSheet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer
import testsupport.idleUntil

/** A teacher adds students by search and hands out the invitation, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AddStudentAndInviteTest {

    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    /** Switching the invitation off in the invite sheet saves that the class takes no one by code. */
    @Test
    fun switchInvitationOff() {
        server = MainScreenServer.start("tea2001")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val model = ClassGroupViewModel()
        val sheet = AddClassStudentInviteSheet(activity, "A1B2C3", "初一(1)班", true,
            { can -> model.setEnableJoin(301, if (can) 1 else 0) }, null)
        sheet.show()
        val toggle = sheet.findViewById<Switch>(R.id.add_student_invite_switch)!!
        assertEquals("A1B2C3", sheet.findViewById<TextView>(R.id.add_student_invite_code)!!.text.toString())
        toggle.isPressed = true
        toggle.performClick()
        idleUntil { server!!.state().find("classes", "id", 301).get("isCanJoin").asInt == 0 }
        assertEquals(android.view.View.GONE, sheet.findViewById<android.view.View>(R.id.add_student_invite_detail)!!.visibility)
    }

    /** Copying the invitation puts the class name and its code on the clipboard. */
    @Test
    fun copyInvitation() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        InviteStudentDialog.copyInvite(activity, "初一(1)班", "A1B2C3")
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        val text = clip.getItemAt(0).text.toString()
        assertTrue(text.contains("初一(1)班") && text.contains("A1B2C3"))
    }
}
