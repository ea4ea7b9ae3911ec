/*
 * A task of a course package as the course screens hold it: the server's task (or one record of a
 * live class's replay, split off as its own task) with the learner's state laid over it — progress,
 * lock, watch count left, the label of its kind. Its kind is taskType (1 folder, 2/3 live class,
 * 5 mini book, 6 homework, others played by the web player); the file kinds are FileCommon's.
 * The rules here decide what a learner may do with it: open (locked, started, forbidden),
 * download or keep offline, and until when.
 */
package cn.briretix.yxt.base.model

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import cn.briretix.yxt.base.R
import cn.briretix.yxt.base.util.FileCommonUtil
import cn.briretix.yxt.http.api.response.QueryCourseTaskResponse
import cn.briretix.yxt.http.bean.filecommon.FileCommon
import cn.briretix.yxt.http.model.course.CourseTaskProgressBean
import cn.briretix.yxt.http.util.login.LoginRespUtil

class CourseTaskBean(
    @JvmField var id: Int,
    @JvmField var title: String?,
    @JvmField var fileId: String?,
    @JvmField var progress: Int,
    @JvmField var orgId: Int,
    @JvmField var packageId: Int,
    @JvmField var parentId: Int,
    @JvmField var permission: Int,
    @JvmField var startTime: Long,
    @JvmField var endTime: Long,
    @JvmField var taskType: Int,
    @JvmField var validTime: Long,
    @JvmField var fileCommon: FileCommon?,
    @JvmField val records: ArrayList<QueryCourseTaskResponse.RecordBean>?,
    @JvmField var lockState: Int = 0,
    @JvmField var maxWatchDuration: Int = 0,
    @JvmField var needStudy: Boolean = true,
    @JvmField var studyCount: Int = 0,
    @JvmField var isViewForbidden: Boolean = false,
    @JvmField var lastWatchDuration: Int = 0,
    @JvmField var privateId: String = id.toString(),
    @JvmField var type: Int = taskType,
    @JvmField var recordRecordType: Int = 0,
    @JvmField var recordIndex: Int = 0
) {
    /** The label of its kind, shown on the row. */
    @JvmField var typeMark: String? = null
    /** Set by the progress query on the tasks that the package's unlock order keeps closed. */
    @JvmField var showLock: Boolean = false
    /** Times it may still be watched; -1 = no limit. */
    @JvmField var availWatchTimes: Int = -1
    /** The task the learner studied last. */
    @JvmField var isRecentStudy: Boolean = false
    /** A folder's number of tasks and their total length (s). */
    @JvmField var taskNum: Int = 0
    @JvmField var taskDuration: Long = 0
    /** The record of a replay that its tags have selected. */
    @JvmField var selectedRecordIndex: Int = 0
    /** Times each record of a replay may still be watched, by the record's file id. */
    @JvmField var recordWatchLimitMap: LinkedHashMap<String, Int>? = null
    /** A live class task's own file id (the live class id), kept when a record is selected. */
    @JvmField var liveClassFileId: String? = null
    /** The ids of the task's folders from the top one down to itself. */
    @JvmField var treeIds: List<String>? = null
    /** Progress of each record of a replay, by the record's file id. */
    @JvmField var recordProgressMap: LinkedHashMap<String, CourseTaskProgressBean.ProgressBean>? = null
    /** This task stands for one record of a live class's replay. */
    @JvmField val isPlayback: Boolean = privateId != id.toString()

    constructor(task: QueryCourseTaskResponse) : this(
        task.id, task.title, task.fileId, 0, task.orgId, task.packageId, task.parentId, task.permission,
        task.startTime, task.endTime, task.type, FileCommonUtil.toTaskValidTime(task.validTime), task.fileCommon,
        task.records, needStudy = task.needStudy, studyCount = task.studyCount, isViewForbidden = task.isViewForbidden
    )

    fun getId() = id
    fun getTitle() = title
    fun getFileId() = fileId
    fun getOrgId() = orgId
    fun getPackageId() = packageId
    fun getParentId() = parentId
    fun getStartTime() = startTime
    fun getEndTime() = endTime
    fun getType() = type
    fun getValidTime() = validTime
    fun getFileCommon() = fileCommon
    fun getRecords() = records
    fun getNeedStudy() = needStudy
    fun getStudyCount() = studyCount
    fun getPrivateId() = privateId
    fun getRecordIndex() = recordIndex

    fun isTaskType(type: Int) = taskType == type

    fun getProgress() = progress
    fun getLastWatchDuration() = lastWatchDuration
    fun getMaxWatchDuration() = maxWatchDuration
    fun getTreeIds() = treeIds
    fun getRecordProgressMap() = recordProgressMap
    fun getRecordWatchLimitMap() = recordWatchLimitMap
    fun getTaskNum() = taskNum

    fun setPrivateId(privateId: String) { this.privateId = privateId }
    fun setLiveClassFileId(fileId: String?) { liveClassFileId = fileId }
    fun setTypeMark(typeMark: String?) { this.typeMark = typeMark }
    fun setTreeIds(treeIds: List<String>?) { this.treeIds = treeIds }
    fun setTitle(title: String?) { this.title = title }
    fun setProgress(progress: Int) { this.progress = progress }
    fun setLastWatchDuration(duration: Int) { lastWatchDuration = duration }
    fun setMaxWatchDuration(duration: Int) { maxWatchDuration = duration }
    fun setRecordProgressMap(map: LinkedHashMap<String, CourseTaskProgressBean.ProgressBean>?) { recordProgressMap = map }
    fun setRecordWatchLimitMap(map: LinkedHashMap<String, Int>?) { recordWatchLimitMap = map }
    fun setAvailWatchTimes(times: Int) { availWatchTimes = times }
    fun setShowLock(show: Boolean) { showLock = show }
    /** 0 open (finished), 1 the open one in the unlock order, 2 waiting. */
    fun setLockState(state: Int) { lockState = state }
    fun setRecentStudy(recent: Boolean) { isRecentStudy = recent }

    /** The permission's bits as codes: 1 fast-forward, 2 speed. */
    fun getPermission(): List<Int> = listOf(1, 2).filter { permission and it != 0 }

    /** The record of the replay its tags selected. */
    fun getSelectedRecord(): QueryCourseTaskResponse.RecordBean? = records?.getOrNull(selectedRecordIndex)

    /** Selects the record of the replay with this file id (the first when none has it). */
    fun updateSelectedRecordByFileId(fileId: String?) {
        selectedRecordIndex = records?.indexOfFirst { it.fileId == fileId }?.takeIf { it >= 0 } ?: 0
    }

    /** Keeps the selection within the records. */
    fun applySelectedRecord() {
        if (selectedRecordIndex !in 0 until (records?.size ?: 0)) selectedRecordIndex = 0
    }

    /** A record of the replay as a task of its own, as the player plays it. */
    fun getRecordPlayBean(context: Context, index: Int): CourseTaskBean {
        val record = records!![index]
        val bean = CourseTaskBean(
            id, context.getString(R.string.watch_back) + "-" + record.title, record.fileId, 0, orgId, packageId, parentId,
            record.permission, startTime, endTime, taskType, validTime, record.fileCommon, arrayListOf(record),
            needStudy = needStudy, studyCount = studyCount, isViewForbidden = isViewForbidden,
            privateId = "${id}_${record.fileId}", recordRecordType = record.type, recordIndex = index
        )
        recordProgressMap?.get(record.fileId)?.let {
            bean.lastWatchDuration = it.lp
            bean.maxWatchDuration = it.p
            bean.progress = it.pr
        }
        recordWatchLimitMap?.get(record.fileId)?.let { bean.availWatchTimes = it }
        bean.typeMark = getFileType(context, record.type)
        return bean
    }

    fun isPlayback() = isPlayback

    val isShowLock get() = showLock

    fun getAvailWatchTimes() = availWatchTimes

    fun getRecordType() = recordRecordType

    fun getSelectedRecordIndex() = selectedRecordIndex

    fun setSelectedRecordIndex(index: Int) {
        selectedRecordIndex = index
    }

    /** A live class that has ended and left a replay (its records). */
    fun hasEndedPlayback() = (isTaskType(2) || isTaskType(3)) && !records.isNullOrEmpty()

    fun hasMultiplePlayback() = hasEndedPlayback() && records!!.size > 1

    /** The length of all records of the replay. */
    fun getTotalPlaybackDuration(): Int = records?.sumOf { it.fileCommon?.duration ?: 0 } ?: 0

    /** The most watches left over the replay's records (-1 when one has no limit). */
    fun getMaxPlaybackWatchTimes(): Int {
        val limits = recordWatchLimitMap?.values ?: return availWatchTimes
        return if (limits.any { it < 0 }) -1 else limits.maxOrNull() ?: availWatchTimes
    }

    fun isViewForbidden() = isViewForbidden

    /** Locked: the package unlocks its tasks in order and this one is not open yet. */
    fun isLocked() = showLock

    fun isStarted() = startTime <= 0 || startTime <= System.currentTimeMillis()

    /** Its validity has passed (validTime is "for ever" when the task has no limit). */
    fun isExpiredForDownload() = validTime in 1 until System.currentTimeMillis()

    fun canDownload() = fileCommon?.let { FileCommonUtil.canDownload(it) } == true

    fun canCache() = fileCommon?.let { FileCommonUtil.canCache(it) } == true

    /** A live class's link may be shared by its teachers. */
    fun canShare() = (isTaskType(2) || isTaskType(3)) && LoginRespUtil.isTeacherOrAssistant()

    /** The task's own validity has passed. */
    fun isTaskExpired() = isExpiredForDownload()

    /** The replay it plays has expired (its record's validity, or the organisation's replay term). */
    fun isRecordExpired() = isPlayback && fileCommon?.let { FileCommonUtil.isExpire(it) } == true

    /** The label of a kind of file: video, micro lesson, mini book, live class, audio or class file. */
    fun getFileType(context: Context, type: Int): String = context.getString(
        when (type) {
            2, 6, 20 -> R.string.file_video
            3, 4 -> R.string.file_wk
            5 -> R.string.file_wk_minibook
            7 -> R.string.live_classroom
            8 -> R.string.file_audio
            else -> R.string.file_class_file
        }
    )

    /** The icon of its kind. */
    fun getDrawableFromType(context: Context): Drawable? {
        val file = fileCommon
        return ContextCompat.getDrawable(
            context, when {
                isTaskType(6) -> R.drawable.course_type_homework
                isTaskType(2) || isTaskType(3) || file?.isHistory == true -> R.drawable.course_type_class
                file?.isVideo == true || file?.isMini == true -> R.drawable.course_type_video
                file?.type == 8 -> R.drawable.course_type_audio
                else -> R.drawable.course_type_document
            }
        )
    }
}
