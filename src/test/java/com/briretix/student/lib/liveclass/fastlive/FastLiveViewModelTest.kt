/*
 * The fast-live viewer's data against the backend stand-in: live info and stream address, then
 * the room's WebSocket (wss on this machine, the stand-in's own certificate) with its commands.
 */
package com.briretix.student.lib.liveclass.fastlive

import cn.briretix.yxt.fastlive.bean.LiveConnectStatus
import com.briretix.student.lib.MainScreenServer
import com.google.gson.JsonParser
import java.security.MessageDigest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleUntil

@RunWith(RobolectricTestRunner::class)
class FastLiveViewModelTest {

    /**
     * Nullable, so that the teardown stops only a server that a test actually started.
     */
    private var server: StubServer? = null
    /**
     * Held in a field so that the teardown cancels the socket even when an assertion fails partway
     * through.
     */
    private var teacher: WebSocket? = null

    @Before
    fun trustTheStandIn() {
        System.setProperty("javax.net.ssl.trustStore", "stubs/server/fastlive-tls.p12")
        System.setProperty("javax.net.ssl.trustStorePassword", "stubserver")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    @After
    fun stop() {
        teacher?.cancel()
        server?.stop()
        // Clears all three properties, so that later tests in the same JVM do not pick up this
        // trust store.
        listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType").forEach(System::clearProperty)
    }

    @Test
    fun roomCommandsReachTheViewerAndAnInvitationIsAnswered() {
        server = MainScreenServer.start("stu1001")
        val live = server!!.state().find("liveClasses", "id", 9002)
        // Sets class 9002's startTime to 60,000 ms before now, so the start time lies in the past
        // when the model reads it.
        live.addProperty("startTime", System.currentTimeMillis() - 60_000)
        val model = FastLiveViewModel()
        // The empty forever observers give these three LiveData an active observer for the whole
        // test while their values are polled.
        listOf(model.onlineCountLiveData, model.showOnlineCountLiveData, model.liveConnectStatusLiveData).forEach { it.observeForever { } }
        model.getLiveInfo("stubapp", "9002", "1")
        model.getLiveUrl("stubapp", "9002", "1")
        // Both requests complete asynchronously, so this waits until each result has been posted.
        idleUntil { model.liveInfoLiveData.value != null && model.liveUrlLiveData.value != null }
        assertEquals("数轴 直播课", model.liveInfoLiveData.value!!.liveInfo!!.title)
        model.startWebSocket()
        // The room's settings (c3003) and how many are in it (c3006).
        idleUntil { model.onlineCountLiveData.value == 1 && model.mChatMsgMaxLen.value == 200 }

        // The teacher joins, turns live connect off (c25) and invites the student (c60).
        teacher = teacherSocket(server!!)
        // The count reaches 2 only once the teacher's socket has joined, so the commands below are
        // not sent before the teacher is in the room.
        idleUntil { model.onlineCountLiveData.value == 2 }
        teacher!!.send("c[25,2048]")
        idleUntil { !model.isAllowLiveConnect }
        teacher!!.send("""c[60,{"connectType":1,"from":"tea2001","to":"stu1001"}]""")
        idleUntil { model.liveConnectStatusLiveData.value?.status == LiveConnectStatus.INVITING }
        // Passing false refuses the invitation, which the assertions expect to return the status
        // to INIT and leave applying impossible.
        model.acceptOrRefuseLiveConnect(false, "tea2001", "stu1001")
        assertEquals(LiveConnectStatus.INIT, model.liveConnectStatusLiveData.value!!.status)
        assertFalse(model.isCanApplyForConnect)
        model.webSocketManager.release()
    }

    @Test
    fun watchingIsReportedAndAnEndedClassOffersItsRecording() {
        server = MainScreenServer.start("stu1001")
        val model = FastLiveViewModel()
        model.watchInfo("stubapp", "9002", "1", "stu1001", "学生1001")
        model.watchTJ("stubapp", "9002", "1", "stu1001")
        // Each of the two calls above adds one entry, so the server's list holds two reports.
        idleUntil { server!!.state().list("watchReports").size() == 2 }
        model.cancelWatchTJ()
        // 9001 is over: its recording is the replay.
        model.getLiveHistory("9001")
        idleUntil { model.liveHistoryLiveData.value != null }
        // Only the recordings' fileIds are compared, and their order counts.
        assertEquals(listOf("rec801"), model.liveHistoryLiveData.value!!.map { it.fileId })
    }
}

/** The class's teacher (or another of its users) in the same room, signed in through the stand-in as the web room does. */
internal fun teacherSocket(server: StubServer, listener: WebSocketListener = object : WebSocketListener() {}, loginName: String = "tea2001"): WebSocket {
    val client = OkHttpClient()
    val json = "application/json".toMediaType()
    // Sends a JSON POST, with a token header only when one is given, and returns the response's
    // "obj" member; an empty body makes the !! throw.
    fun post(path: String, body: String, token: String? = null) = JsonParser.parseString(client.newCall(
        Request.Builder().url(server.url() + path).post(body.toRequestBody(json))
            .apply { token?.let { header("token", it) } }.build()
    ).execute().body!!.string()).asJsonObject.getAsJsonObject("obj")
    // Hashes the stored password with MD5 and renders it as lowercase hex, two digits per byte, so
    // byte 0x0a becomes "0a".
    val password = MessageDigest.getInstance("MD5").digest(server.state().find("users", "loginName", loginName).get("password").asString.toByteArray())
        .joinToString("") { "%02x".format(it) }
    val token = post("/api/login", """{"loginName":"$loginName","password":"$password","deviceId":"t"}""").get("access_token").asString
    val begin = System.currentTimeMillis()
    // The sign request carries a validity of 120 starting at the current time in ms.
    val sign = post("/api/fastlive/getUpimeSign",
        """{"signParams":{"meetingId":"9002","loginName":"$loginName","validTime":120,"validBegin":$begin}}""", token).get("sign").asString
    // The room socket listens on its own port, apart from the HTTP url used above.
    val port = server.state().liveSocketPort
    // The signature goes in the query string, next to the same meetingId, 9002, that was signed.
    return client.newWebSocket(Request.Builder().url("wss://127.0.0.1:$port/?meetingId=9002&signature=$sign").build(), listener)
}
