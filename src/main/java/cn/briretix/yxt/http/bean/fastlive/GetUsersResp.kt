/*
 * Groups a live class's users into assistant, listener and speaker lists.
 */
package cn.briretix.yxt.http.bean.fastlive

data class GetUsersResp(
    val assistant: List<String>,
    val listener: List<String>,
    val speaker: List<String>
)
