/*
 * Request of getGroupNoticeList: the notices of one class.
 */
package cn.briretix.yxt.http.api.msg

import cn.briretix.yxt.http.api.request.BasicReq

class GetGroupNoticeListReq(val orgId: Int, val groupId: Int) : BasicReq()
