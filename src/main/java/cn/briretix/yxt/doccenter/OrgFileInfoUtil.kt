/*
 * Converts lists of organisation file records into the two client-side file models, and sorts
 * folder-list records newest first. Both converters keep no state, return a new list even for null
 * or empty input, and copy fields one by one, so a field added to OrgFileInfo is not carried over
 * unless a line is added here. Optional fields are written only when present, so otherwise the
 * target keeps its own default.
 */
package cn.briretix.yxt.doccenter

import cn.briretix.yxt.http.api.response.OrgFileInfo
import cn.briretix.yxt.http.api.response.OrgFileListInfo
import cn.briretix.yxt.http.bean.filecommon.FileCommon
import cn.briretix.yxt.http.model.CommonFileEntity

object OrgFileInfoUtil {
    @JvmStatic
    fun toCommonFileEntityList(list: List<OrgFileInfo>?): List<CommonFileEntity> {
        val commonFileList: MutableList<CommonFileEntity> = ArrayList()
        // Null or empty input yields an empty list rather than null, so callers can iterate
        // without checks.
        if (list.isNullOrEmpty()) return commonFileList
        for (fileInfo in list) {
            val commonFileEntity = CommonFileEntity()
            // The same id goes into myId, myid and _id, so whichever of these a consumer reads
            // gives the same value.
            commonFileEntity.myId = fileInfo.id
            commonFileEntity.myid = fileInfo.id
            commonFileEntity._id = fileInfo.id
            commonFileEntity.name = fileInfo.name
            commonFileEntity.createTime = fileInfo.createTime
            // When updateTime is null it falls back to the creation time: createTime 1000 with no
            // updateTime gives updateTime 1000.
            commonFileEntity.updateTime = fileInfo.updateTime ?: fileInfo.createTime
            commonFileEntity.cover = fileInfo.cover
            commonFileEntity.fileCount = fileInfo.fileCount
            commonFileEntity.duration = fileInfo.duration
            commonFileEntity.type = fileInfo.type
            commonFileEntity.size = fileInfo.size
            commonFileEntity.aiStatus = fileInfo.aiStatus
            commonFileEntity.encryptStatus = fileInfo.encryptStatus
            commonFileEntity.subType = fileInfo.subType
            commonFileEntity.location = fileInfo.location
            commonFileEntity.locationPath = fileInfo.locationPath
            commonFileEntity.status = fileInfo.status
            commonFileEntity.genFrom = fileInfo.genFrom
            commonFileEntity.originId = fileInfo.originId
            // 仅设置非空字段
            fileInfo.orgId?.let { commonFileEntity.orgId = it }
            fileInfo.userId?.let { commonFileEntity.userId = it }
            fileInfo.uploadToOrg?.let { commonFileEntity.uploadToOrg = it }
            fileInfo.pptConvertType?.let { commonFileEntity.pptConvertType = it }
            fileInfo.createdBy?.let { commonFileEntity.createdBy = it }
            fileInfo.groupId?.let { commonFileEntity.groupId = it }
            fileInfo.mimeType?.let { commonFileEntity.mimeType = it }
            
            commonFileList.add(commonFileEntity)
        }
        return commonFileList
    }

    @JvmStatic
    fun toFileCommonList(list: List<OrgFileInfo>?): List<FileCommon> {
        val fileCommonList: MutableList<FileCommon> = ArrayList()
        if (list.isNullOrEmpty()) return fileCommonList
        for (fileInfo in list) {
            // Null elements are skipped, so the result can be shorter than the input.
            if (fileInfo == null) continue
            // A missing name or id is passed to the constructor as an empty string.
            val fileCommon = FileCommon(fileInfo.name ?: "", 1000, fileInfo.id ?: "")
            fileCommon.createAt = fileInfo.createTime
            fileCommon.createTime = fileInfo.createTime
            fileCommon.cover = fileInfo.cover
            fileCommon.setDuration(fileInfo.duration.toInt()) // FileCommon 的 duration 是 int
            // The same file count feeds both taskNum and fileCount.
            fileCommon.setTaskNum(fileInfo.fileCount.toInt()) // FileCommon 的 taskNum 是 int
            fileCommon.setFileCount(fileInfo.fileCount.toInt()) // FileCommon 的 fileCount 是 int
            fileCommon.status = fileInfo.status
            fileCommon.aiStatus = fileInfo.aiStatus
            fileCommon.subType = fileInfo.subType
            fileCommon.location = fileInfo.location
            fileCommon.locationPath = fileInfo.locationPath
            fileCommon.type = fileInfo.type
            fileCommon.size = fileInfo.size
            fileCommon.encryptStatus = fileInfo.encryptStatus
            fileCommon.set_id(fileInfo.id)
            fileCommon.genFrom = fileInfo.genFrom
            // A missing originId becomes an empty string, unlike toCommonFileEntityList, which
            // copies it as is.
            fileCommon.originId = fileInfo.originId ?: ""
            // 仅设置非空字段
            fileInfo.favId?.let { fileCommon.favId = it }
            fileInfo.orgId?.let { fileCommon.orgId = it }
            fileInfo.pptConvertType?.let { fileCommon.pptConvertType = it }
            fileInfo.createdBy?.let { fileCommon.createdBy = it }
            // Here updateTime is copied only when present, with no fallback to createTime as in
            // the other converter.
            fileInfo.updateTime?.let { fileCommon.updateTime = it }

            fileCommonList.add(fileCommon)
        }
        return fileCommonList
    }

    /**
     * 按创建时间从新到旧排序。
     */
    @JvmStatic
    fun sortOrgFileListInfoByCreateTimeDesc(list: List<OrgFileListInfo>?): List<OrgFileListInfo> {
        // A new list is returned and the input is never reordered in place.
        if (list.isNullOrEmpty()) {
            return emptyList()
        }
        // sortedWith is stable, so records with equal createTime keep their input order;
        // createTimes 100, 300, 200 come out as 300, 200, 100.
        return list.sortedWith(
            compareByDescending {
                it.createTime
            }
        )
    }
}
