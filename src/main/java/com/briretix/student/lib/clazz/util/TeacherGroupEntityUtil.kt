/*
 * Decides whether the current user may manage students in a group. Both checks require the group's
 * teacherId to equal the logged-in user id from LoginRespUtil, and the matching group setting to
 * allow the action.
 */
package com.briretix.student.lib.clazz.util

import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil

object TeacherGroupEntityUtil {

    /**
     * 当前用户是该组班主任且组设置允许移除学生。
     */
    @JvmStatic
    fun enableClassTeacherRemoveStudent(entity: TeacherGroupEntity): Boolean {
        // Because && short-circuits, the group setting is read only when the user is that group's
        // teacher.
        return entity.teacherId == LoginRespUtil.getBriretixUserId()
                && entity.enableGroupSettingRemoveStudent()
    }

    /**
     * 当前用户是该组班主任且组设置允许添加学生。
     */
    @JvmStatic
    fun enableClassTeacherAddStudent(entity: TeacherGroupEntity): Boolean {
        return entity.teacherId == LoginRespUtil.getBriretixUserId()
                && entity.enableGroupSettingAddStudent()
    }
}
