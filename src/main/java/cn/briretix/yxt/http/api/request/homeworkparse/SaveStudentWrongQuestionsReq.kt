/*
 * Request body of an HttpService call: the questions of the homework zuoyeId the student keeps as
 * wrong ones.
 */
package cn.briretix.yxt.http.api.request.homeworkparse

import cn.briretix.yxt.http.api.request.BasicReq

open class SaveStudentWrongQuestionsReq(val zuoyeId: String? = null, val questionIds: List<String> = emptyList()) : BasicReq()
