/*
 * Request of the tasks of a course package in a class.
 */
package cn.briretix.yxt.http.api.request

open class QueryCourseTaskRequest(val groupId: Int, val packageId: Int) : BasicReq()
