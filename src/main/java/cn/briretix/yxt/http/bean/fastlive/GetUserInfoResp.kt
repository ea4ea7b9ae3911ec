/*
 * Holds one user's account details as parsed by Gson, including a private raw login name.
 */
package cn.briretix.yxt.http.bean.fastlive

import com.google.gson.annotations.SerializedName

data class GetUserInfoResp(
    val active: Int,
    val avatarUrl: String?,
    val id: Int,
    val loginMobile: String,
    @SerializedName("loginName") private val _loginName: String,
    val mobile: String,
    val name: String,
    val score: Int,
    val serviceFlag: Int,
    val originalLoginName: String
) {
    /**
     * Uses originalLoginName unless it is empty, then falls back to the raw loginName.
     */
    val loginName: String
        get() = if (originalLoginName.isEmpty()) _loginName else originalLoginName
}
