/*
 * Answer of HttpService.initiateContractSign: the page where the student signs the contract.
 */
package cn.briretix.yxt.http.api.response

open class OrderSignInitiateResp {
    var url: String? = null
}
