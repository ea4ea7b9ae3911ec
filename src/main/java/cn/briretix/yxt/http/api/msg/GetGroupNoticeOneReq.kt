/*
 * Request of getGroupNoticeOne: the newest notice of one class.
 */
package cn.briretix.yxt.http.api.msg

import cn.briretix.yxt.http.api.request.BasicReq

class GetGroupNoticeOneReq(val orgId: Int, val groupId: Int) : BasicReq()
