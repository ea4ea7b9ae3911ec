/*
 * Names one of the user's orders.
 */
package cn.briretix.yxt.http.api.request

class OrderDetailRequest : BasicReq() {
    var orderSn: String? = null
}
