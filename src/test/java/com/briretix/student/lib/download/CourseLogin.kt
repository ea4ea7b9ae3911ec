package com.briretix.student.lib.download

import cn.briretix.yxt.base.util.download.LocalCacheUtil
import cn.briretix.yxt.http.api.response.LoginResp
import cn.briretix.yxt.http.util.login.LoginRespUtil
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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
