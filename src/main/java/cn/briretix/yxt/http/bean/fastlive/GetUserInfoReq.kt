/*
 * Request body asking for user details by role and a list of user ids.
 */
package cn.briretix.yxt.http.bean.fastlive

import cn.briretix.yxt.http.api.request.BasicReq

data class GetUserInfoReq(
    val role: String,
    val userId: List<Long>
): BasicReq()
