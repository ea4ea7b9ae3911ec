/*
 * The kinds of user the server reports: mytype is TEACHER for teachers and assistants, userType
 * tells a teacher, an assistant and a student apart.
 */
package cn.briretix.yxt.http.model

enum class TUserType(val value: Int) {
    TEACHER(301),
    ASSISTANT(302),
    STUDENT(303)
}
