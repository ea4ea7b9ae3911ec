/*
 * What a share card or poster shows: title, text, picture, and the link the QR code carries.
 */
package cn.briretix.yxt.http.api.response

import java.io.Serializable

data class OrgShareInfoBean(
    var title: String?,
    var desc: String?,
    var imgUrl: String?,
    var qrUrl: String?
) : Serializable
