package com.briretix.student.lib.download

import android.view.View
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.base.util.download.LocalCacheUtil
import cn.briretix.yxt.http.api.response.LoginResp
import cn.briretix.yxt.http.util.login.LoginRespUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MainActivity
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import java.security.MessageDigest

/**
 * Signs the seed student (or [loginName]) in on the server stand-in, as the login screen leaves the
 * session; an earlier test's user is signed out first, as logout leaves the offline cache.
 */
fun loginOn(server: StubServer, loginName: String = "stu1001") {
    if (!LocalCacheUtil.isEmpty()) LocalCacheUtil.getInstance().clear()
    server.state().powDifficulty = 0
    val password = MessageDigest.getInstance("MD5").digest("pass${loginName.filter { it.isDigit() }}".toByteArray())
        .joinToString("") { "%02x".format(it) }
    val body = """{"loginName":"$loginName","password":"$password","deviceId":"test"}"""
    val response = OkHttpClient().newCall(Request.Builder().url(server.url() + "/api/login")
        .post(body.toRequestBody("application/json".toMediaType())).build()).execute()
    val obj = JsonParser.parseString(response.body!!.string()).asJsonObject.get("obj")
    LoginRespUtil.setUserInfo(Gson().fromJson(obj, LoginResp::class.java))
}

/** My downloads, opened from the downloads row of the main screen's mine section; the screens go into [opened]. */
fun openMyDownloads(opened: MutableList<ActivityController<*>>): FragmentContainerActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened.add(it) }.get()
    main.selectSection(MainActivity.SECTION_MINE)
    main.findViewById<View>(R.id.rl_my_download).performClick()
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    return Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().also { opened.add(it) }.get()
}
