/* Asks the meeting of a live class. */
package cn.briretix.yxt.http.api.request

open class GetMeetingQueryReq(val liveclassId: Int) : BasicReq()
