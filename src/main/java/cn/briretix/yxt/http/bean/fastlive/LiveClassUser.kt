/*
 * One live-class member; avatarUrl can be reassigned while the other fields stay fixed.
 */
package cn.briretix.yxt.http.bean.fastlive

data class LiveClassUser(
    var avatarUrl: String?,
    val groupId: Int?,
    val loginname: String?,
    val name: String?,
    val userId: Int,
    val userType: Int
)
