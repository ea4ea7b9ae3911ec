/*
 * Asks for the custom configuration of the organisation whose OEM name the package carries.
 */
package cn.briretix.yxt.http.api.request

class CustomConfigRequest : BasicReq() {
    var oemName: String? = null
}
