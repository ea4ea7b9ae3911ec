/*
 * Answer data class holding the nullable sign string the server returns.
 */
package cn.briretix.yxt.http.bean.fastlive

data class GetUpimeSignResp(
    val sign: String?
)
