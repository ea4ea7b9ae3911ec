/*
 * Request of getGroupInfoByStudent: one class as one of its students sees it.
 */
package cn.briretix.yxt.http.api.request

class GroupInfoByStudentReq(var studentId: Int, var groupId: Int) : BasicReq()
