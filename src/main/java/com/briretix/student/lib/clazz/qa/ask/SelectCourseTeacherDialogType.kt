/*
 * What SelectCourseTeacherDialog picks: a course, a teacher or an ask type.
 */
package com.briretix.student.lib.clazz.qa.ask

enum class SelectCourseTeacherDialogType {
    COURSE,
    TEACHER,
    ASKTYPE,
}
