package com.briretix.student.lib.download

import cn.briretix.yxt.base.localserver.LocalWebServer
import cn.briretix.yxt.base.util.download.LocalCacheUtil
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.UserDownFileListRequest
import cn.briretix.yxt.http.api.request.WkProgressRequest
import cn.briretix.yxt.http.api.response.LocalCacheInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.TestServer
import testsupport.idleUntil
import java.net.URL
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class OfflineCacheTest {
    private val server = TestServer.start()

    @After
    fun stop() {
        LocalWebServer().stopServer()
        server.stop()
    }

    @Test
    fun courseCacheIsDownloadedUnpackedServedLocallyAndCountsWatches() {
        loginOn(server)
        val completed = cacheLesson("f4012")
        assertFalse(LocalCacheUtil.isZipFileExists(completed))

        var infos: List<LocalCacheInfo>? = null
        LocalCacheUtil.getInstance().getAllCacheInfo { infos = it }
        idleUntil { infos != null }
        val info = infos!!.single()
        assertEquals("f4012", info.fileId)

        var started = false
        LocalWebServer().startServer(RuntimeEnvironment.getApplication(), object : LocalWebServer.onServerStartListener {
            override fun onStart() { started = true }
            override fun onFailed() = throw AssertionError("local server did not start")
        })
        idleUntil { started }
        val path = (LocalWebServer.getServerPath() + info.filePath + "/数轴.mp4").split("/")
            .joinToString("/") { URLEncoder.encode(it, "UTF-8") }
        assertEquals("stub file course/f4012.mp4", URL("http://127.0.0.1:${LocalWebServer.PORT}$path").readText())

        val ids = UserDownFileListRequest(arrayOf(completed.id))
        assertEquals(2, RetrofitHelper.getService().list(ids).blockingFirst().single().availWatchTimes)
        runBlocking { RetrofitHelper.getHttpService().setCourseTaskProgress(WkProgressRequest(fileId = "f4012")) }
        assertEquals(1, RetrofitHelper.getService().list(ids).blockingFirst().single().availWatchTimes)
    }
}
