/*
 * Request body of an HttpService call; its fields come with the part that sends it.
 */
package cn.briretix.yxt.http.api.request

open class CourseTaskDetailRequest(val packageId: Int) : BasicReq()
