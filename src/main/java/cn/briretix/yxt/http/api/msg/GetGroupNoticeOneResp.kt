/*
 * Answer of getGroupNoticeOne: the newest notice of the class, null when it has none.
 */
package cn.briretix.yxt.http.api.msg

class GetGroupNoticeOneResp {
    var notice: Notice? = null

    override fun toString(): String = "GetGroupNoticeOneResp(notice=${notice?.id})"
}
