/*
 * Answer bean of HttpService; its fields come with the part that reads it.
 */
package cn.briretix.yxt.http.api.response

open class UnReadQaNumResp {
    var groupId: Int = 0
    /** New answers to the user's questions. */
    var qaNum: Int = 0
    /** New exams. */
    var questionNum: Int = 0
    /** New course files. */
    var textNum: Int = 0
}
