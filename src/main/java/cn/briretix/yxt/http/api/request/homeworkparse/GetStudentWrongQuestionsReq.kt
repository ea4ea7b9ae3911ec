/*
 * Request body of an HttpService call: the student's wrong questions (of the homework zuoyeId).
 */
package cn.briretix.yxt.http.api.request.homeworkparse

import cn.briretix.yxt.http.api.request.BasicReq

open class GetStudentWrongQuestionsReq(val zuoyeId: String? = null) : BasicReq()
