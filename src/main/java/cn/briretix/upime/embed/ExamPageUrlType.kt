package cn.briretix.upime.embed

/**
 * 考试页 appType。
 */
object ExamPageUrlType {
    /** 教师端 */
    const val TEACHER = "inClassExamTeacher"

    /** 学生端 */
    const val STUDENT = "inClassExamStudent"
}
