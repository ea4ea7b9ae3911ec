/*
 * Test support of the main-screen tests: starts the backend stand-in, points the app's server
 * setting at it (EnvUtil's persisted choice) and logs a seed account in through /api/login, the
 * way the login screen leaves the session (LoginRespUtil).
 */
package com.briretix.student.lib

import cn.briretix.yxt.http.api.response.LoginResp
import cn.briretix.yxt.http.util.EnvUtil
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import com.google.gson.JsonObject
import testsupport.idleUntil
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import stubserver.StubServer
import java.security.MessageDigest

object MainScreenServer {

    fun start(loginName: String): StubServer {
        val server = StubServer.start(0)
        testsupport.forgetTheLastTestsProcess()
        EnvUtil.updateOemSever(server.url() + "/", true)
        logIn(server, loginName)
        return server
    }

    /** Logs the seed account [loginName] in on [server] from [deviceId] through /api/login and keeps its session. */
    fun logIn(server: StubServer, loginName: String, deviceId: String = "test") {
        server.state().powDifficulty = 0
        val password = MessageDigest.getInstance("MD5").digest("pass${loginName.filter { it.isDigit() }}".toByteArray())
            .joinToString("") { "%02x".format(it) }
        val body = """{"loginName":"$loginName","password":"$password","deviceId":"$deviceId"}"""
        val response = OkHttpClient().newCall(
            Request.Builder().url(server.url() + "/api/login")
                .post(body.toRequestBody("application/json".toMediaType())).build()
        ).execute()
        val obj = JsonParser.parseString(response.body!!.string()).asJsonObject.get("obj")
        LoginRespUtil.setUserInfo(Gson().fromJson(obj, LoginResp::class.java))
    }
}

/** The settings of the user's organisation, changed by [change], as the app loads them at login. */
fun loadOrganisationSettings(server: StubServer, change: JsonObject.() -> Unit = {}) {
    server.state().list("orgs")[0].asJsonObject.getAsJsonObject("settings").change()
    OrgSettingUtil.instance.setOrgSettingResp(null)
    OrgSettingUtil.instance.loadOrgSetting(LoginRespUtil.getUserOrgId())
    idleUntil { OrgSettingUtil.instance.getOrgSettingResp() != null }
}
