/*
 * Answer bean of HttpService; its fields come with the part that reads it.
 */
package cn.briretix.yxt.http.api.response

open class CourseTaskDetailResponse {
    /** 1: the package lets a learner skip what he has mastered. */
    var customLearn: Int = 0
}
