/*
 * The learning statistics of a course package (or of one task): each student's progress, one page
 * of them, and how many students there are.
 */
package cn.briretix.yxt.http.api.response

import cn.briretix.yxt.http.model.course.CourseStatisticBean

open class QueryCourseStatisticResponse {
    var total: Int = 0
    var list: ArrayList<CourseStatisticBean.StudentProgress>? = null

    fun toBean() = CourseStatisticBean(total, list)
}
