/*
 * Answer data class holding one nullable uniqueId string from the server.
 */
package cn.briretix.yxt.http.bean.fastlive

data class GetUniqueIdResp(
    val uniqueId: String?
)
