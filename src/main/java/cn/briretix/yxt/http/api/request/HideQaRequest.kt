/*
 * Request of hideQa: a thread no longer listed.
 */
package cn.briretix.yxt.http.api.request

class HideQaRequest(var qaId: Int) : BasicReq()
