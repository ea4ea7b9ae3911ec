/*
 * The kinds of user the server reports. mytype is TEACHER for teachers and assistants and STUDENT
 * for students; userType tells a teacher, a student and an assistant apart.
 */
package cn.briretix.yxt.http.model

enum class TUserType(val value: Int) {
    TEACHER(0),
    STUDENT(1),
    ASSISTANT(2)
}
