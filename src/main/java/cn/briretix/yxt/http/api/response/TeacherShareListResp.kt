/*
 * What teachers shared with the user.
 */
package cn.briretix.yxt.http.api.response

class TeacherShareListResp {
    var list: List<TeacherShareResp> = ArrayList()
}
