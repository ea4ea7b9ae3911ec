/*
 * A new shipping address for an order not shipped yet.
 */
package cn.briretix.yxt.http.api.request

class UpdateAddressReq(
    var orderSn: String,
    var receiver: String,
    var mobile: String,
    var districts: String,
    var address: String
) : BasicReq()
