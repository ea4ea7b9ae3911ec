/*
 * A course package of a class as the class's course list shows it (name, cover, teacher, how many
 * tasks and how many finished), with the learner's first and last study time that mark it new or
 * updated.
 */
package com.briretix.student.lib.course.model

import cn.briretix.yxt.http.api.response.QueryCoursePackageResponse

class CoursePackageBean(bean: QueryCoursePackageResponse) {
    val packageId = bean.packageId
    val name = bean.name
    val cover = bean.cover
    val teacherName = bean.teacherName
    val taskCount = bean.taskCount
    val finishedCount = bean.finishedCount
    val lockOrder = bean.lockOrder
    val numberType = bean.numberType
    private val firstLearnTime = bean.firstLearnTime
    private val lastLearnTime = bean.lastLearnTime

    fun getFirstLearnTime() = firstLearnTime

    fun getLastLearnTime() = lastLearnTime
}
