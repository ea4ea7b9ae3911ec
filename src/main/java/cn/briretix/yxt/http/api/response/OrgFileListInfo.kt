package cn.briretix.yxt.http.api.response

/** A folder list record of the organisation's doc center. */
class OrgFileListInfo {
    var id: String? = null
    var name: String? = null
    var createTime: Long = 0
}
