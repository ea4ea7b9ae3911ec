/*
 * Asks for the notices of the organisation that the user has not read yet and that pop up at start.
 */
package cn.briretix.yxt.http.api.msg

import cn.briretix.yxt.http.api.request.BasicReq

class GetPopupNoticeListReq(val orgId: Int) : BasicReq()
