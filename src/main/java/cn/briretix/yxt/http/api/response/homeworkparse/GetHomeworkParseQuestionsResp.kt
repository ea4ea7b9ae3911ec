/*
 * Answer bean of HttpService: the questions of a homework.
 */
package cn.briretix.yxt.http.api.response.homeworkparse

open class GetHomeworkParseQuestionsResp {
    var zuoyeId: String? = null
    var questions: List<ParseQuestionItem>? = null
}
