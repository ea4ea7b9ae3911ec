/*
 * Request of searchQa: the threads whose title holds the name, with QaRequest's filters.
 */
package cn.briretix.yxt.http.api.request

class QaSearchRequest(var name: String) : QaRequest(0, 100)
