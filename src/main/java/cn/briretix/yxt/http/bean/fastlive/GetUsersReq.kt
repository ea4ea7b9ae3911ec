/*
 * Request body naming the live class whose users are wanted.
 */
package cn.briretix.yxt.http.bean.fastlive

import cn.briretix.yxt.http.api.request.BasicReq

data class GetUsersReq(
    val liveClassId: String
): BasicReq()
