/*
 * Request of the learner's progress on the tasks of a course package (all, or the given task ids).
 */
package cn.briretix.yxt.http.api.request

open class QueryCourseTaskProgressRequest(val groupId: Int, val packageId: Int, val ids: ArrayList<Int>?) : BasicReq()
