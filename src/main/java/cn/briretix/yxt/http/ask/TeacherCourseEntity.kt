/*
 * One choice of the ask pickers: a course, a teacher or an ask type (id and name).
 */
package cn.briretix.yxt.http.ask

class TeacherCourseEntity(var id: Int, var name: String?)
