/*
 * Request body of HttpService.initiateContractSign: the order whose contract the student signs.
 */
package cn.briretix.yxt.http.api.request

open class OrderSignInitiateReq : BasicReq() {
    var orderSn: String? = null
}
