/*
 * Answer bean of HttpService; its fields come with the part that reads it.
 */
package cn.briretix.yxt.http.api.response.homeworkparse

open class GetStudentWrongQuestionsResp
