/*
 * Rules on course files: mini books, replay expiry (the file's own validTime, else the
 * organisation's replay days from its creation), what may be downloaded or kept offline, the name
 * that carries the file's suffix, a task's validity, and the JSON of a file list.
 */
package cn.briretix.yxt.base.util

import cn.briretix.yxt.http.bean.filecommon.FileCommon
import cn.briretix.yxt.http.model.CommonFileEntity
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import com.google.gson.Gson
import java.io.File
import java.util.Calendar

object FileCommonUtil {
    /** A validTime at or past this never expires. */
    private const val FOREVER = 5000000000000L

    @JvmStatic
    fun isMiniBook(file: FileCommon?): Boolean = file?.isMiniBook == true

    @JvmStatic
    fun isExpire(file: FileCommon): Boolean {
        val now = System.currentTimeMillis()
        val validTime = file.validTime
        if (validTime != -1L) {
            if (validTime >= FOREVER) {
                return false
            }
            if (validTime >= 0L) {
                return validTime <= now
            }
        }
        val setting = OrgSettingUtil.instance.getOrgSettingResp()
        if (setting == null || setting.isForEverEffective) {
            return false
        }
        val end = Calendar.getInstance().apply {
            timeInMillis = file.createTime + setting.liveRecordExpireTime * 86400000L
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return end.timeInMillis < now
    }

    /** A class file (type 1) that the teacher has not locked against download. */
    @JvmStatic
    fun canDownload(file: FileCommon): Boolean = file.type == 1 && !file.isDisableDownload

    /** What the web player plays can be kept offline. */
    @JvmStatic
    fun canCache(file: FileCommon): Boolean = file.isVideo || file.isMini || file.isHistory || file.isAiBook

    /** The file's name when it has a suffix, else the name of its stored file. */
    @JvmStatic
    fun getNameForSuffix(file: FileCommon): String {
        val name = file.name.orEmpty()
        if (name.contains('.')) {
            return name
        }
        return file.location?.let { File(it).name }.orEmpty()
    }

    /** The same for a doc-center file. */
    @JvmStatic
    fun getNameForSuffix(file: CommonFileEntity): String {
        val name = file.name.orEmpty()
        if (name.contains('.')) {
            return name
        }
        return file.location?.let { File(it).name }.orEmpty()
    }

    /** A task's validity: 0 or less (no limit) becomes "for ever". */
    @JvmStatic
    fun toTaskValidTime(validTime: Long): Long = if (validTime <= 0) FOREVER else validTime

    @JvmStatic
    fun listToString(list: List<FileCommon>?): String = Gson().toJson(list ?: emptyList<FileCommon>())
}
