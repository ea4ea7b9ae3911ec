/*
 * Decides whether the signed-in user may enter the live class in a CourseLiveClassResp. It returns
 * an EnterCheckResult holding canEnter, an errorMsg string on refusal, and enterWeb.
 * checkCanEnterByType sends teachers and assistants through the media-type and role rules, and
 * students straight to the shared timing check. Any result that allows entry has passed
 * checkTimeEndResult. Each refusal is logged under "MessageCenter" before it returns.
 */
package com.briretix.student.lib.course.util

import android.text.TextUtils

import cn.briretix.yxt.base.liveclass.util.LiveInfoEntityUtil
import cn.briretix.yxt.http.model.CourseLiveClassResp
import cn.briretix.yxt.http.model.TLiveClassMediaType
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.DeviceUtil

import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.R
import com.briretix.student.lib.model.EnterCheckResult

/**
 * 判断开课情况
 */

object CourseLiveClassRespUtil {
    /** 教师/助教与学生分别判断能否进入课堂 */
    fun checkCanEnterByType(resp: CourseLiveClassResp): EnterCheckResult {
        return if (LoginRespUtil.isTeacherOrAssistant()) {
            checkTeacherAssEnter(resp)
        } else {
            checkStudentEnter(resp)
        }
    }

    private fun checkTeacherAssEnter(courseRes: CourseLiveClassResp): EnterCheckResult {
        val application = MainApplication.getApplication().applicationContext
        val enterResult = EnterCheckResult()
        if (courseRes.isLive) {
            //直播类型：直播、录屏、直播+录屏
            if ((courseRes.mediaType and TLiveClassMediaType.LIVE.value) == TLiveClassMediaType.LIVE.value &&
                    (null != LoginRespUtil.getUser() && LoginRespUtil.getUser()!!.id == courseRes.teacherId || isAssistant(courseRes) && courseRes.taskType==1)) {
                //教师直播不能使用移动端
                enterResult.canEnter = false
                // Reached when mediaType has the LIVE bit and either the user is the course
                // teacher or counts as assistant on a taskType 1 task. Because && binds tighter
                // than ||, a null user fails only the first half.
                enterResult.errorMsg = application.getString(R.string.tip_pc_look)
                YXTLog.i("MessageCenter", "canEnter:${enterResult.canEnter}, errorMsg:" + enterResult.errorMsg)
                return enterResult
            }
            // mediaType is a bit set, so a class with both LIVE and MEETINGLIVE bits is tested
            // here only if the rule above let it through.
            if ((courseRes.mediaType and TLiveClassMediaType.MEETINGLIVE.value) == TLiveClassMediaType.MEETINGLIVE.value && !isAssistant(courseRes)) {
                enterResult.canEnter = false
                enterResult.errorMsg = application.getString(R.string.tip_third_tool_live)
                YXTLog.i("MessageCenter", "canEnter:${enterResult.canEnter}, errorMsg:" + enterResult.errorMsg)
                return enterResult
            }
            //先判断时间，再判断是否结束；可进入时用web打开
            val timeResult = checkTimeEndResult(courseRes)
            if (!timeResult.canEnter) {
                return timeResult
            }
            // Only the live path sets enterWeb. The non-live teacher path returns
            // checkTimeEndResult without touching it.
            timeResult.enterWeb = true
            return timeResult
        } else {

            // 双师
            if ((courseRes.mediaType and TLiveClassMediaType.DOUBLE.value) == TLiveClassMediaType.DOUBLE.value && DeviceUtil.isPad()) {
                // Double-teacher classes are refused only on pad devices.
                enterResult.canEnter = false
                enterResult.errorMsg = application.getString(R.string.tip_double_teacher)
                YXTLog.i("MessageCenter", "canEnter:${enterResult.canEnter}, errorMsg:" + enterResult.errorMsg)
                return enterResult
            }
            //录屏类型：主讲人（非助教）或学生提示使用电脑查看，其他老师可浏览
            var isBrowse = false
            // isBrowse is true for any teacher or assistant who is not this course's teacher,
            // including when no user is loaded.
            if (LoginRespUtil.isTeacherOrAssistant()) {
                if (null != LoginRespUtil.getUser() && LoginRespUtil.getUser()!!.id == courseRes.teacherId) {
                    isBrowse = false
                } else {
                    isBrowse = true
                }
            }
            // The course teacher opening a "screen" recording is refused. Another teacher
            // (isBrowse) or any assistant goes on to the timing check.
            if (TextUtils.equals("screen", courseRes.recordAvator)
                    && !isAssistant(courseRes)
                    && !isBrowse) {
                enterResult.canEnter = false
                enterResult.errorMsg = application.getString(R.string.tip_pc_look_class)
                YXTLog.i("MessageCenter", "canEnter:${enterResult.canEnter}, errorMsg:" + enterResult.errorMsg)
                return enterResult
            }

        }
        //先判断时间，再判断是否结束
        return checkTimeEndResult(courseRes)
    }

    private fun checkStudentEnter(courseRes: CourseLiveClassResp): EnterCheckResult {
        val enterResult = checkTimeEndResult(courseRes)
        if (!enterResult.canEnter) {
            return enterResult
        }
        // Real live, screen live or fast-live (web) classes open through the web. All others get
        // enterWeb false.
        if (courseRes.isRealLiveOrScreenLive || courseRes.taskType == LiveInfoEntityUtil.TASK_TYPE_WEB) {
            //直播回放用web打开
            enterResult.canEnter = true
            enterResult.enterWeb = true
            return enterResult
        } else {
            enterResult.canEnter = true
            enterResult.enterWeb = false
            return enterResult
        }
    }

    /**
     *判断课程是否能进入的时间和是否结束
     */
    private fun checkTimeEndResult(liveClassResp: CourseLiveClassResp): EnterCheckResult {
        val application = MainApplication.getApplication().applicationContext
        val enterResult = EnterCheckResult()
        // canEnter is cleared only by the two checks below, so an open, unended class returns with
        // no errorMsg.
        enterResult.canEnter = true
        //未到可进入时间，提示需要提前的分钟数
        if (!checkTime(liveClassResp)) {
            enterResult.canEnter = false
            val format: String = application.getString(R.string.tip_join_class)
            // The assistant setting is chosen before the teacher one. Integer division by 60 turns
            // 900 and 930 alike into "15".
            if (isAssistant(liveClassResp)) {
                enterResult.errorMsg = String.format(format, (OrgSettingUtil.instance.getEnterLiveclassEarlyAssistant() / 60).toString())
            } else if (LoginRespUtil.isTeacherOrAssistant()) {
                enterResult.errorMsg = String.format(format, (OrgSettingUtil.instance.getEnterLiveclassEarlyTeacher() / 60).toString())
            } else {
                enterResult.errorMsg = String.format(format, (OrgSettingUtil.instance.getEnterLiveclassEarlyStudent() / 60).toString())
            }
            YXTLog.i("MessageCenter", "canEnter:${enterResult.canEnter}, errorMsg:" + enterResult.errorMsg)
            return enterResult
        }
        // This runs only after the timing check passes, so an ended class that is still outside
        // the window reports the timing message.
        if (liveClassResp.isEnd) {
            enterResult.canEnter = false
            enterResult.errorMsg = application.getString(R.string.course_no_replay)
            YXTLog.i("MessageCenter", "canEnter:${enterResult.canEnter}, errorMsg:" + enterResult.errorMsg)
            return enterResult
        } else {
            return enterResult
        }
    }


    private fun checkTime(courseResp: CourseLiveClassResp): Boolean {
        // The difference is positive before beginTime and negative after. A start 10 minutes ahead
        // gives 600; truncation makes 1999 ms give 1.
        val differenceValue = (courseResp.beginTime - System.currentTimeMillis()) / 1000
        return OrgSettingUtil.instance.isCanEnterLive(differenceValue, isAssistant(courseResp))
    }

    /**
     * True if the account is an assistant overall or this course's roleType is 3.
     */
    fun isAssistant(resp: CourseLiveClassResp): Boolean {
        return LoginRespUtil.isAssistant() || resp.roleType == 3
    }
}
