/*
 * What the course lists show by the organisation's course display setting (task count, folder
 * duration, study count), the texts of those figures, and the watch count left of a video.
 */
package cn.briretix.yxt.base.util

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.briretix.yxt.base.R
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil

object CourseUtil {

    private fun setting() = OrgSettingUtil.instance.getOrgSettingResp()

    /** Whether the organisation shows how often a task was studied. */
    @JvmStatic
    fun needShowCourseStudyCount(): Boolean = setting()?.enableShowStudyCount() == true

    @JvmStatic
    fun needShowCourseStudyCount(studyCount: Int): Boolean = needShowCourseStudyCount() && studyCount > 0

    @JvmStatic
    fun getCourseStudyCountTip(context: Context, studyCount: Int): String =
        context.getString(R.string.course_study_count, studyCount)

    @JvmStatic
    fun needShowCourseTaskNumTip(taskNum: Int): Boolean = setting()?.enableShowTaskCount() != false && taskNum > 0

    @JvmStatic
    fun getCourseTaskNumTip(context: Context, taskNum: Int): String = context.getString(R.string.course_task_num, taskNum)

    @JvmStatic
    fun needShowCourseDirDuration(duration: Long): Boolean = setting()?.enableShowDirDuration() != false && duration > 0

    /** Shows "n times left" for a limited video (times >= 0), hides the label otherwise. */
    @JvmStatic
    fun setVideoAvailWatchTimes(textView: TextView, times: Int) {
        if (times < 0) {
            textView.visibility = View.GONE
            return
        }
        textView.visibility = View.VISIBLE
        textView.text = textView.context.getString(R.string.download_watch_times_left, times)
    }
}
