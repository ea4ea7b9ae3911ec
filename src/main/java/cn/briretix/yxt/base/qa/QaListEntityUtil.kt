/*
 * Derives the lock and reply state of a Q&A thread for the logged-in user. Ownership is decided by
 * comparing the current user's id with the lock's teacherId. The ForTeacherAndAssistant variants
 * also require the user to be a teacher or assistant, so every other role gets false. A tip string
 * naming the locking teacher can also be built.
 */
package cn.briretix.yxt.base.qa

import android.content.Context
import cn.briretix.yxt.base.R
import cn.briretix.yxt.http.model.QAListEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil

object QaListEntityUtil {
    fun isLocked(entity: QAListEntity) = entity.thread.lockInfo.isLocked

    /**
     * 是否被自己锁定（辅导答疑中，老师和助教与的是自己锁定的）
     */
    private fun isLockedBySelf(entity: QAListEntity): Boolean {
        return isLocked(entity) && (LoginRespUtil.getUser()?.id == entity.thread.lockInfo.teacherId)
    }

    /**
     * 针对老师角色和助教角色，被自己锁定
     */
    fun isLockedBySelfForTeacherAndAssistant(entity: QAListEntity): Boolean {
        return isLockedBySelf(entity) && LoginRespUtil.isTeacherOrAssistant()
    }

    /**
     * 是否被他人锁定（辅导答疑中，老师和助教与的是自己锁定的，学生不关心）
     */
    private fun isLockedByOthers(entity: QAListEntity): Boolean {
        // This uses the opposite comparison to isLockedBySelf, so for a locked entity exactly one
        // of the two holds.
        return isLocked(entity) && (LoginRespUtil.getUser()?.id!=entity.thread.lockInfo.teacherId)
    }

    /**
     * 针对老师角色和助教角色，被他人锁定
     */
    fun isLockedByOthersForTeacherAndAssistant(entity: QAListEntity): Boolean {
        return isLockedByOthers(entity) && LoginRespUtil.isTeacherOrAssistant()
    }

    fun getLockedByOthersTip(context: Context, entity: QAListEntity): String {
        // The locking teacher's name fills the resource's format argument.
        return context.getString(
                R.string.teacher_somebody_replying_current_question,
                entity.thread.lockInfo.teacherName
        )
    }

    /**
     * 是否为已回复状态（状态值 9 或 5）
     */
    fun isStatusReplied(entity: QAListEntity): Boolean {
        // Only status 9 or 5 counts as replied. Any other value returns false.
        return entity.thread.status == 9 || entity.thread.status == 5
    }
}
