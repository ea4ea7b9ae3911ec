package cn.briretix.yxt.live.record.model

/** A row of the history list's class filter: a class, or the heading of the active or expired ones. */
class HistoryClassBean {
    var id: Int = 0
    var orgId: Int = 0
    var groupName: String? = null
    var groupAlias: String? = null
    var isExpired: Boolean = false
    var isShowDivider: Boolean = false
}
