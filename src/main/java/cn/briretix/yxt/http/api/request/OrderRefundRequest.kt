/*
 * Request body of HttpService.applyRefund: the order and the products chosen in the refund dialogs.
 */
package cn.briretix.yxt.http.api.request

class OrderRefundRequest : BasicReq() {
    var orderSn: String? = null
    var productIds: List<Int> = emptyList()
}
