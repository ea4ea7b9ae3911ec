package cn.briretix.upime.embed

/**
 * 作业页 appType。
 */
object HomeworkPageUrlType {
    /** 教师端 */
    const val TEACHER = "inClassHomeworkTeacher"

    /** 学生端 */
    const val STUDENT = "inClassHomeworkStudent"
}
