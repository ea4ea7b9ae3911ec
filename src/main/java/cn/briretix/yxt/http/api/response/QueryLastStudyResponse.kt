/*
 * The task of a course package that the learner studied last (recordFileId: the record of a
 * replay, when it was one).
 */
package cn.briretix.yxt.http.api.response

open class QueryLastStudyResponse {
    var packageId: Int = 0
    var taskId: Int = 0
    var recordFileId: String? = null
}
