/*
 * Answer bean of HttpService; its fields come with the part that reads it.
 */
package cn.briretix.yxt.http.api.response

open class QueryLastStudyResponse
