/*
 * Checks that LoginPowRepository.attach leaves the proof empty when the server asks a difficulty
 * of 0, and that the request it returns still signs stu1004 in through the login call.
 */
package cn.briretix.yxt.login.pow

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.LoginReq
import com.briretix.util.MD5
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.TestServer

@RunWith(RobolectricTestRunner::class)
class LoginPowRepositoryTest {
    /**
     * Each test instance gets its own server, which stop() ends after the test.
     */
    private val server = TestServer.start()

    @After
    fun stop() = server.stop()

    /**
     * The password is sent as the MD5 of the plain text.
     */
    private fun request() = LoginReq(loginName = "stu1004", password = MD5.getMD5("pass1004"), deviceId = "device-1")

    /** The solved challenge is tested through the SMS login (LoginActivityTest). */
    @Test
    fun skipsTheProofWhenTheServerAsksNone() {
        // A difficulty of 0 means the server asks no proof.
        server.state().powDifficulty = 0
        val skipped = LoginPowRepository.attach(request()).blockingFirst()
        assertNull(skipped.pow)
        assertEquals("stu1004", RetrofitHelper.getService().login(skipped).blockingFirst().loginName)
    }
}
