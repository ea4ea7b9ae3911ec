/*
 * Request body of HttpService.contractPreview: the order whose contract is shown.
 */
package cn.briretix.yxt.http.api.request

open class OrderContractPreviewReq : BasicReq() {
    var orderSn: String? = null
}
