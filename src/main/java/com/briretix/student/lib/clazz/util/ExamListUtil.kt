/*
 * Works out exam display settings and binds them to exam list card views. Each setting reads the
 * first examInfo entry first and falls back to the top-level ExamList field. bindAntiCheatHeader
 * drives one header: it binds the time limit, then the anti-cheat, forbid-mobile and switch-limit
 * tags. isForbidMobileExam and the switch-limit tag both require isAntiCheatEnabled, so neither
 * appears unless anti-cheat is on. A null exam hides every view it is given.
 */
package com.briretix.student.lib.clazz.util

import android.view.View
import android.widget.TextView

import cn.briretix.yxt.http.api.response.ExamList
import cn.briretix.yxt.util.logger.YXTLog

import com.briretix.student.lib.R

/**
 * 考试列表项展示工具：反作弊、防切屏、批改模式等配置以 [ExamList.examInfo] 首项为准，
 * [ExamList] 顶层字段兜底。
 */
object ExamListUtil {

    private const val TAG = "ExamListUtil"

    /** 按课程返回科目封面图，其余科目用默认图。*/
    fun getCoverId(bean: ExamList.ExamInfo): Int {
        // Any course id not listed here, including 0, gets the default icon.
        return when (bean.courseId) {
            41 -> R.drawable.icon_music
            42 -> R.drawable.icon_handwriting
            44 -> R.drawable.icon_computer
            11 -> R.drawable.icon_chinese
            12 -> R.drawable.icon_maths
            13 -> R.drawable.icon_english
            21 -> R.drawable.icon_physics
            22 -> R.drawable.icon_chemistry
            23 -> R.drawable.icon_geography
            31 -> R.drawable.icon_politics
            32 -> R.drawable.icon_history
            33 -> R.drawable.icon_biology
            else -> R.drawable.icon_default
        }
    }

    /** 考试是否开反作弊（examInfo 首项开启即为真；否则看 ExamList 顶层）。 */
    fun isAntiCheatEnabled(exam: ExamList?): Boolean {
        if (exam == null) return false
        // Only a true in the first entry wins here. A false or missing first entry does not
        // override the top level, so first entry false with top-level true gives true.
        if (exam.examInfo?.firstOrNull()?.antiCheatEnabled == true) return true
        return exam.antiCheatEnabled
    }

    /** 是否禁用手机考试；仅在开启反作弊前提下有效。 */
    fun isForbidMobileExam(exam: ExamList?): Boolean {
        // With anti-cheat off this is false even when forbidMobileExam is set at either level.
        if (!isAntiCheatEnabled(exam) || exam == null) return false
        if (exam.examInfo?.firstOrNull()?.forbidMobileExam == true) return true
        return exam.forbidMobileExam
    }

    /** 允许切屏次数；<=0 表示不限制；examInfo 首项大于 0 时优先。 */
    fun autoSubmitAfterScreenSwitches(exam: ExamList?): Int {
        if (exam == null) return 0
        // Only a positive first-entry count takes priority. A first entry of 0 or less falls
        // through to the top-level value, which may itself be 0 or less, meaning unlimited.
        exam.examInfo?.firstOrNull()?.takeIf { it.autoSubmitAfterScreenSwitches > 0 }?.let {
            return it.autoSubmitAfterScreenSwitches
        }
        return exam.autoSubmitAfterScreenSwitches
    }

    fun bindTimeLimit(exam: ExamList?, timeLimit: TextView) {
        if (exam == null) {
            timeLimit.visibility = View.GONE
            return
        }
        // Integer division drops the seconds, so 90 gives 1 minute and 59 gives 0, which hides the
        // label.
        val minutes = exam.duration.toInt() / 60
        YXTLog.d(TAG, "bindTimeLimit durationSec=${exam.duration.toInt()} minutes=$minutes")
        if (minutes > 0) {
            timeLimit.visibility = View.VISIBLE
            timeLimit.text = timeLimit.context.getString(R.string.exam_time_limit, minutes)
        } else {
            timeLimit.visibility = View.GONE
        }
    }

    /**
     * 读 examInfo 首项的批改模式；不是 1/2/3 时用最外层 [ExamList.correctMode] 兜底。
     */
    fun correctMode(exam: ExamList?): Int {
        // A null exam, an empty examInfo or a null mode all become 0, which fails the 1/2/3 check
        // and takes the fallback.
        val deepMode = exam?.examInfo?.firstOrNull()?.correctMode ?: 0
        return if (deepMode == 1 ||
            deepMode == 2 ||
            deepMode == 3
        ) deepMode else exam?.correctMode ?: 0
    }

    /**
     * 考试列表卡片上的"批改模式"标签。0/其它值不挂标签。
     */
    fun bindCorrectMode(exam: ExamList?, tag: TextView) {
        val mode = correctMode(exam)
        // Any mode outside 1 to 3, including 0, leaves the label null and hides the tag.
        val label = when (mode) {
            1 -> tag.context.getString(R.string.exam_correct_mode_none)
            2 -> tag.context.getString(R.string.exam_correct_mode_free)
            3 -> tag.context.getString(R.string.exam_correct_mode_assign)
            else -> null
        }
        YXTLog.i(TAG, "correctMode=$mode label=$label")
        if (label == null) {
            tag.visibility = View.GONE
            return
        }
        tag.visibility = View.VISIBLE
        tag.text = label
    }

    fun bindAntiCheatHeader(
        exam: ExamList?,
        timeLimit: TextView,
        antiCheatTag: TextView,
        forbidMobileTag: TextView,
        switchLimitTag: TextView,
    ) {
        // The time limit is bound before the null check so that it also hides itself when the exam
        // is null.
        bindTimeLimit(exam, timeLimit)
        if (exam == null) {
            antiCheatTag.visibility = View.GONE
            forbidMobileTag.visibility = View.GONE
            switchLimitTag.visibility = View.GONE
            return
        }
        val enabled = isAntiCheatEnabled(exam)
        antiCheatTag.visibility = if (enabled) View.VISIBLE else View.GONE
        forbidMobileTag.visibility = if (isForbidMobileExam(exam)) View.VISIBLE else View.GONE
        val switchLimit = autoSubmitAfterScreenSwitches(exam)
        // The count needs anti-cheat as well, because autoSubmitAfterScreenSwitches ignores that
        // flag and could return, for example, 3 while anti-cheat is off.
        if (enabled && switchLimit > 0) {
            switchLimitTag.visibility = View.VISIBLE
            switchLimitTag.text = switchLimitTag.context.getString(R.string.exam_switch_limit, switchLimit)
        } else {
            switchLimitTag.visibility = View.GONE
        }
    }
}
