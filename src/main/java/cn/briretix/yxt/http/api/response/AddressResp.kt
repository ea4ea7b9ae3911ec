/*
 * The shipping address of an order.
 */
package cn.briretix.yxt.http.api.response

class AddressResp {
    var orderSn: String? = null
    var receiver: String? = null
    var mobile: String? = null
    var districts: String? = null
    var address: String? = null
}
