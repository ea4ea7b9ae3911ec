/*
 * Request body holding the live class id for a leave-students query.
 */
package cn.briretix.yxt.http.api.request

class GetLeaveStudentsReq(val liveclassId: Int)
