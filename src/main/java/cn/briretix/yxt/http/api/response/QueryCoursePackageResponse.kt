/*
 * A course package of a class as the package list gives it.
 */
package cn.briretix.yxt.http.api.response

open class QueryCoursePackageResponse {
    var packageId: Int = 0
    var name: String? = null
    var cover: String? = null
    var teacherName: String? = null
    var taskCount: Int = 0
    var finishedCount: Int = 0
    var lockOrder: Boolean = false
    var numberType: Int = 0
    /** When the learner first and last studied it (-1: never). */
    var firstLearnTime: Long = -1
    var lastLearnTime: Long = -1
}
