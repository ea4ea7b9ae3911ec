/*
 * Asks for what teachers shared with the user.
 */
package cn.briretix.yxt.http.api.request

class TeacherShareReq : BasicReq()
