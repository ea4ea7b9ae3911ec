package cn.briretix.yxt.http.api.request

/** The classes that were active between two times. */
class ClassListRequest : BasicReq() {
    var dateFrom: Long = 0
    var dateTo: Long = 0
}
