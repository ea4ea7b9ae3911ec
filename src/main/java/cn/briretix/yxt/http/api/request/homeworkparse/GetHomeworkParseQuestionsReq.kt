/*
 * Request body of an HttpService call: the homework whose questions are asked for.
 */
package cn.briretix.yxt.http.api.request.homeworkparse

import cn.briretix.yxt.http.api.request.BasicReq

open class GetHomeworkParseQuestionsReq(val homeworkId: String? = null) : BasicReq()
