/*
 * Answer of getGroupCourseTeacher: the class's courses, each with its teachers (empty: the class
 * asks without a course).
 */
package cn.briretix.yxt.http.ask

class GroupCourseTeacherResp {
    var courseList: MutableList<CourseRespEntity> = mutableListOf()

    class CourseRespEntity {
        var id: Int = 0
        var name: String? = null
        var teachers: List<TeacherCourseEntity> = emptyList()
    }
}
