/*
 * Request body of an HttpService call; its fields come with the part that sends it.
 */
package cn.briretix.yxt.http.api.request

open class MyOrderRequest : BasicReq() {
    /** Page of the order list, from 1. */
    var pageNum: Int = 1
    var pageSize: Int = 20
}
