package cn.briretix.yxt.base.liveclass.util

import android.content.Context
import cn.briretix.yxt.http.model.LiveInfoEntity
import cn.briretix.yxt.http.model.TLiveClassMediaType
import cn.briretix.yxt.http.util.login.LoginRespUtil

/**
 * The rules of a live class as the lists and cards apply them: what kind of class it is, where it
 * stands in time, what the user may do with it, and whether and where the user may enter it.
 */
object LiveInfoEntityUtil {

    /** How long before the start a class may be entered (30 minutes). */
    const val ENTER_AHEAD_MS = 30 * 60 * 1000L

    /** Task type of a class held in the fast-live (web) room. */
    const val TASK_TYPE_WEB = 2

    /** Task type of a teaching activity (no live room). */
    const val TASK_TYPE_TEACHING_ACTIVITY = 3

    /** Whether a class may be entered, and if not, why; enterWeb: in the fast-live room. */
    data class EnterCheck(val canEnter: Boolean, val errorMsg: String?, val enterWeb: Boolean)

    /** A broadcast (live) class rather than an interactive one. */
    fun isLive(entity: LiveInfoEntity): Boolean = entity.mediaType and TLiveClassMediaType.LIVE.value != 0

    /** A broadcast, or a class that shows the teacher's screen. */
    fun isRealLiveOrScreenLive(entity: LiveInfoEntity): Boolean =
        isLive(entity) || entity.mediaType and TLiveClassMediaType.DeskScreen.value != 0

    fun isTeachingActivity(entity: LiveInfoEntity): Boolean = entity.taskType == TASK_TYPE_TEACHING_ACTIVITY

    /** Not begun yet. */
    fun isWillStart(entity: LiveInfoEntity): Boolean = System.currentTimeMillis() < entity.startTime

    /** The user teaches the class. */
    fun isOwner(entity: LiveInfoEntity): Boolean =
        entity.teacherId != 0L && entity.teacherId == LoginRespUtil.getBriretixUserId().toLong()

    /** The user speaks in the class (the speaker's login name is the user's). */
    fun isSpeaker(teacher: String?): Boolean = !teacher.isNullOrEmpty() && teacher == LoginRespUtil.getUserLoginName()

    fun isAssistant(entity: LiveInfoEntity): Boolean = entity.roleType == 2

    /** Teachers and assistants of the class may invite to it and share its link. */
    fun hasInvitePower(entity: LiveInfoEntity): Boolean = entity.roleType == 1 || entity.roleType == 2 || isOwner(entity)

    fun hasLinkPower(entity: LiveInfoEntity): Boolean = hasInvitePower(entity)

    /** A class taught in the classroom and online at once is removed from the classroom side only. */
    fun canRemoveByPeroty(entity: LiveInfoEntity): Boolean = !entity.omo

    /** A class may be removed before it begins or after it ends, not while it goes on. */
    fun canRemoveByTime(entity: LiveInfoEntity): Boolean = isWillStart(entity) || entity.isEnd

    /** From 30 minutes before the start until the end. */
    fun canEnter(entity: LiveInfoEntity): Boolean =
        !entity.isEnd && System.currentTimeMillis() >= entity.startTime - ENTER_AHEAD_MS

    fun checkCanEnterByType(entity: LiveInfoEntity?, context: Context?): EnterCheck {
        entity ?: return EnterCheck(false, null, false)
        val message = when {
            entity.isEnd -> "课堂已结束"
            !canEnter(entity) -> "还未到上课时间"
            else -> null
        }
        return EnterCheck(message == null, message, entity.taskType == TASK_TYPE_WEB)
    }

    /** A student's entry: the same times; teaching activities have no room to enter. */
    fun checkStudentEnter(entity: LiveInfoEntity, context: Context?): EnterCheck =
        if (isTeachingActivity(entity)) EnterCheck(false, "教学活动无需进入课堂", false)
        else checkCanEnterByType(entity, context)
}
