/*
 * Marks one notice (id) of the organisation as read by the user.
 */
package cn.briretix.yxt.http.api.msg

import cn.briretix.yxt.http.api.request.BasicReq

class ReadNoticeReq(val orgId: Int, val id: String) : BasicReq()
