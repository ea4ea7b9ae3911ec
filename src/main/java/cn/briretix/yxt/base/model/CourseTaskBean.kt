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
    @JvmField var records: ArrayList<QueryCourseTaskResponse.RecordBean>?,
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
