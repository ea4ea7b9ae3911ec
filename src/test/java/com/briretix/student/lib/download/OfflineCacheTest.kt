package com.briretix.student.lib.download

import android.os.Looper
import cn.briretix.yxt.base.localserver.LocalWebServer
import cn.briretix.yxt.base.util.download.LocalCacheUtil
import cn.briretix.yxt.base.util.download.OnBatchDownloadListener
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.LocalCacheRequest
import cn.briretix.yxt.http.api.request.UserDownFileListRequest
import cn.briretix.yxt.http.api.request.WkProgressRequest
import cn.briretix.yxt.http.api.response.LoginResp
import cn.briretix.yxt.http.api.response.LocalCacheInfo
import cn.briretix.yxt.http.util.EnvUtil
import cn.briretix.yxt.http.util.login.LoginRespUtil
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.green.kinsomy.downloader.DownloadTask
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class OfflineCacheTest {
    private val server = StubServer.start(0)

    @After
    fun stop() {
        LocalWebServer().stopServer()
        server.stop()
    }

    private fun login(loginName: String) {
        EnvUtil.updateOemSever(server.url(), true)
        val password = MessageDigest.getInstance("MD5").digest("pass${loginName.filter { it.isDigit() }}".toByteArray())
            .joinToString("") { "%02x".format(it) }
        val body = """{"loginName":"$loginName","password":"$password","deviceId":"test"}"""
        val response = OkHttpClient().newCall(
            Request.Builder().url(server.url() + "/api/login")
                .post(body.toRequestBody("application/json".toMediaType())).build()
        ).execute()
        val obj = JsonParser.parseString(response.body!!.string()).asJsonObject.get("obj")
        LoginRespUtil.setUserInfo(Gson().fromJson(obj, LoginResp::class.java))
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun courseCacheIsDownloadedUnpackedServedLocallyAndCountsWatches() {
        server.state().powDifficulty = 0
        login("stu1001")
        val cache = LocalCacheUtil.getInstance()
        var completed: DownloadTask? = null
        cache.setOnCourseDownloadListener(object : OnBatchDownloadListener {
            override fun onDownloading(task: DownloadTask?) {}
            override fun onCompleted(task: DownloadTask?) { completed = task }
            override fun onError(task: DownloadTask?, code: Int) = throw AssertionError("download failed: $code")
        })
        cache.download(LocalCacheRequest(fileId = "f4012", fileType = 4, packageId = 401),
            object : LocalCacheUtil.OnStartDownloadListener {
                override fun onStartSuccess() {}
                override fun onStartFailed(msg: String?) = throw AssertionError(msg)
            })
        waitFor { completed != null }
        assertFalse(LocalCacheUtil.isZipFileExists(completed!!))

        var infos: List<LocalCacheInfo>? = null
        cache.getAllCacheInfo { infos = it }
        waitFor { infos != null }
        val info = infos!!.single()
        assertEquals("f4012", info.fileId)

        var started = false
        LocalWebServer().startServer(RuntimeEnvironment.getApplication(), object : LocalWebServer.onServerStartListener {
            override fun onStart() { started = true }
            override fun onFailed() = throw AssertionError("local server did not start")
        })
        waitFor { started }
        val path = (LocalWebServer.getServerPath() + info.filePath + "/数轴.mp4").split("/")
            .joinToString("/") { URLEncoder.encode(it, "UTF-8") }
        assertEquals("stub file course/f4012.mp4", URL("http://127.0.0.1:${LocalWebServer.PORT}$path").readText())

        val ids = UserDownFileListRequest(arrayOf(completed!!.id))
        assertEquals(2, RetrofitHelper.getService().list(ids).blockingFirst().single().availWatchTimes)
        runBlocking { RetrofitHelper.getHttpService().setCourseTaskProgress(WkProgressRequest(fileId = "f4012")) }
        assertEquals(1, RetrofitHelper.getService().list(ids).blockingFirst().single().availWatchTimes)
    }
}
