/*
 * Checks the phone password page against a stub server holding user 1001. The page is opened in
 * FragmentContainerActivity by its fragment class name. changePassword fills in the old password
 * and the new one twice, then taps save. storedMd5 reads the server's hash, so a test can compare
 * it before and after the change. One test waits for the new hash to appear; the other shows that
 * a new password with no capitals leaves the stored hash unchanged.
 */
package com.briretix.student.lib.mine

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import testsupport.idleUntil
import java.security.MessageDigest
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class PasswordTest {
    private val server: StubServer = MainScreenServer.start("stu1001")
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    /**
     * Lowercase hex MD5 of the text's UTF-8 bytes, two digits per byte.
     */
    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun changePassword(origin: String, new: String): FragmentContainerActivity {
        // The password page as the phone settings open it.
        val intent = Intent(app, FragmentContainerActivity::class.java)
            .putExtra("fragment_content_class", "com.briretix.student.lib.mine.settings.pwd.ModifyPasswordFragment")
            .putExtra("title", app.getString(R.string.modify_pwd))
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        page.findViewById<EditText>(R.id.et_originpwd).setText(origin)
        page.findViewById<EditText>(R.id.et_newpwd).setText(new)
        page.findViewById<EditText>(R.id.et_confirmpwd).setText(new)
        tap(page.findViewById<TextView>(R.id.tv_save))
        return page
    }

    /**
     * Uses passwordMd5 when the record has it; otherwise it hashes the plain password. Either way,
     * values read before and after a change compare the same way.
     */
    private fun storedMd5() = server.state().find("users", "myid", 1001).let {
        if (it.has("passwordMd5")) it.get("passwordMd5").asString else md5(it.get("password").asString)
    }

    @Test
    fun aNewPasswordThatKeepsTheRulesIsSavedAfterTheOldOneIsChecked() {
        changePassword("pass1001", "Abcdefg1")
        idleUntil { storedMd5() == md5("Abcdefg1") }
    }

    @Test
    fun aNewPasswordWithoutCapitalsIsRefusedAndNotSent() {
        val before = storedMd5()
        changePassword("pass1001", "abcdefg1")
        // The old-password check still reaches the server; the refusal of the new password comes
        // after it.
        idleUntil { server.requests().any { it.path.endsWith("checkPWD") } }
        // Gives real time for any request after the check to arrive, then lets the main looper
        // handle its answer before the hash is compared.
        Thread.sleep(300)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(before, storedMd5())
    }
}
