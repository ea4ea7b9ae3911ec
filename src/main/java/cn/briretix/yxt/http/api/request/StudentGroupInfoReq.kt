/*
 * Request of getStudentGroupInfo: a student's quotas in one class.
 */
package cn.briretix.yxt.http.api.request

class StudentGroupInfoReq(var groupId: Int) : BasicReq()
