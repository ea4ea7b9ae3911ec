/*
 * Holds one file record of the doc center as plain mutable properties with no logic. Whatever
 * parses the server's answer fills it, and readers take the fields directly.
 */
package cn.briretix.yxt.http.api.response

/** A file of the organisation's doc center, as the server lists it. */
class OrgFileInfo {
    var id: String? = null
    var name: String? = null
    var createTime: Long = 0
    /**
     * updateTime is nullable while createTime defaults to 0, so a missing update time stays
     * distinct from zero.
     */
    var updateTime: Long? = null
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
    /**
     * These ids and flags are nullable, so an absent value reads as null rather than 0.
     */
    var orgId: Int? = null
    var userId: Int? = null
    var uploadToOrg: Int? = null
    var pptConvertType: Int? = null
    var createdBy: String? = null
    var groupId: String? = null
    var mimeType: String? = null
    var favId: String? = null
}
