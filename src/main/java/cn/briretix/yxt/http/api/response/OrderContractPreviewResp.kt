/*
 * Answer of HttpService.contractPreview: the page that shows the order's contract.
 */
package cn.briretix.yxt.http.api.response

open class OrderContractPreviewResp {
    var url: String? = null
}
