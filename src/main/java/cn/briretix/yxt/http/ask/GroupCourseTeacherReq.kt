/*
 * Request of getGroupCourseTeacher: the courses of a class with the teachers who answer for them.
 */
package cn.briretix.yxt.http.ask

import cn.briretix.yxt.http.api.request.BasicReq

class GroupCourseTeacherReq(var groupId: Int) : BasicReq()
