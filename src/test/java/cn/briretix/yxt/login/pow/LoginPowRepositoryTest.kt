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
    private val server = TestServer.start()

    @After
    fun stop() = server.stop()

    private fun request() = LoginReq(loginName = "stu1004", password = MD5.getMD5("pass1004"), deviceId = "device-1")

    @Test
    fun solvesTheServersChallengeOrSkipsWhenNoneIsAsked() {
        server.state().powDifficulty = 14
        val solved = LoginPowRepository.attach(request()).blockingFirst()
        assertEquals(14, solved.pow!!.difficulty)
        assertEquals("stu1004", RetrofitHelper.getService().login(solved).blockingFirst().loginName)

        server.state().powDifficulty = 0
        val skipped = LoginPowRepository.attach(request()).blockingFirst()
        assertNull(skipped.pow)
        assertEquals("stu1004", RetrofitHelper.getService().login(skipped).blockingFirst().loginName)
    }
}
