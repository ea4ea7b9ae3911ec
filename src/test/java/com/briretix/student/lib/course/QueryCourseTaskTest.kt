package com.briretix.student.lib.course

import android.os.Looper
import cn.briretix.yxt.base.model.CourseTaskBean
import cn.briretix.yxt.http.api.response.LoginResp
import cn.briretix.yxt.http.util.EnvUtil
import cn.briretix.yxt.http.util.login.LoginRespUtil
import com.briretix.student.lib.course.vm.QueryCourseTaskViewModel
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class QueryCourseTaskTest {
    private val server = StubServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun packageTasksComeWithTheUnlockOrderAndWhatMayBeKeptOffline() {
        server.state().powDifficulty = 0
        EnvUtil.updateOemSever(server.url(), true)
        val password = MessageDigest.getInstance("MD5").digest("pass1001".toByteArray()).joinToString("") { "%02x".format(it) }
        val body = """{"loginName":"stu1001","password":"$password","deviceId":"test"}"""
        val response = OkHttpClient().newCall(Request.Builder().url(server.url() + "/api/login")
            .post(body.toRequestBody("application/json".toMediaType())).build()).execute()
        LoginRespUtil.setUserInfo(Gson().fromJson(JsonParser.parseString(response.body!!.string()).asJsonObject.get("obj"), LoginResp::class.java))

        val viewModel = QueryCourseTaskViewModel()
        var tasks: List<CourseTaskBean>? = null
        viewModel.successLiveData.observeForever { tasks = it }
        viewModel.queryCourseTask(301, 401)
        val end = System.currentTimeMillis() + 10_000
        while (tasks == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        // Package 401 unlocks in order: only the first task is open.
        assertEquals(listOf("f4011", "f4012", "f4013"), tasks!!.map { it.fileId })
        assertEquals(listOf(false, true, true), tasks!!.map { it.isLocked() })
        // Videos are kept offline, the class file is downloaded.
        assertEquals(listOf(true, true, false), tasks!!.map { it.canCache() })
        assertEquals(listOf(false, false, true), tasks!!.map { it.canDownload() })
    }
}
