/*
 * The course consultant of an organisation or a product (name, WeChat id and QR code, guide text).
 */
package cn.briretix.yxt.http.api.response

class ConsultantInfoResp {
    var nickName: String? = null
    var wechatNumber: String? = null
    var wechatQrCode: String? = null
    var guide: String? = null
}
