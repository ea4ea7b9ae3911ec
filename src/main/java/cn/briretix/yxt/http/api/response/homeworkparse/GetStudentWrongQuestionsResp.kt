/*
 * Answer bean of HttpService: the student's wrong questions.
 */
package cn.briretix.yxt.http.api.response.homeworkparse

open class GetStudentWrongQuestionsResp {
    var list: List<StudentWrongQuestionItem>? = null
}
