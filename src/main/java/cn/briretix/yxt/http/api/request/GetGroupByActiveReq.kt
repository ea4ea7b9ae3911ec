/*
 * Request of queryClassListStudent / queryClassListTeacher: one page of the user's classes,
 * filtered and sorted. A null field is left to the server's default.
 */
package cn.briretix.yxt.http.api.request

class GetGroupByActiveReq : BasicReq() {
    var year: Int? = null
    var active: Int? = null
    var pageNum: Int = 1
    var pageSize: Int? = null
    var sortKey: Int? = null
    var sortType: Int? = null
    var searchType: Int? = null
    var xx: String? = null
}
