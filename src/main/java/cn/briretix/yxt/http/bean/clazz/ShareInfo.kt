/*
 * Answer bean of HttpService.newShare: a class's share (its id and the link that opens it).
 */
package cn.briretix.yxt.http.bean.clazz

open class ShareInfo {
    var sfId: String? = null
    var url: String? = null
}
