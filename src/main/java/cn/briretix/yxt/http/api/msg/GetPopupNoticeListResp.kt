/*
 * The answer of the pop-up notice request: the unread notices, oldest first.
 */
package cn.briretix.yxt.http.api.msg

class GetPopupNoticeListResp {
    var list: List<Notice> = emptyList()
}
