package cn.briretix.yxt.http.model

import java.io.Serializable

/**
 * A file of the doc center as the phone's lists keep it (recent, collection, organisation files),
 * with the list's selection mark.
 */
class CommonFileEntity : Serializable {
    var myId: String? = null
    var myid: String? = null
    var _id: String? = null
    var name: String? = null
    var createTime: Long = 0
    var updateTime: Long = 0
    var cover: String? = null
    var fileCount: Long = 0
    var duration: Long = 0
    var type: Int = 0
    var size: Long = 0
    var aiStatus: Int = 0
    var encryptStatus: Int = 0
    var subType: Int = 0
    var location: String? = null
    var locationPath: String? = null
    var status: Int = 0
    var genFrom: Int = 0
    var originId: String? = null
    var orgId: Int = 0
    var userId: Int = 0
    var uploadToOrg: Int = 0
    var pptConvertType: Int = 0
    var createdBy: String? = null
    var groupId: String? = null
    var mimeType: String? = null
    var pdfConvertPages: Int = 0
    var isSelected: Boolean = false
}
