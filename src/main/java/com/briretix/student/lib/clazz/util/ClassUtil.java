/*
 * Static checks on a TeacherGroupEntity against the logged-in user, the org settings and the
 * current time. A begin or end time of 0 counts as unset, and the active start or end time is used
 * in its place.
 */
package com.briretix.student.lib.clazz.util;

import cn.briretix.yxt.http.model.TeacherGroupEntity;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;

public class ClassUtil {

    /**
     * True only when the current user created the class and the org has not disabled class
     * creation by teachers. A null entity gives false.
     */
    public static boolean canInvite(TeacherGroupEntity entity) {
        if (entity == null) return false;
        return entity.getCreaterId() == LoginRespUtil.getBriretixUserId() && !OrgSettingUtil.Companion.getInstance().isDisableTeacherCreateClass();
    }

    /**
     * A null entity counts as ended. For example, if endTime is 0 and activeEndMs is earlier than
     * now, the result is true. If both are 0, 0 is less than now, so the class also counts as
     * ended.
     */
    public static boolean isEnd(TeacherGroupEntity entity) {
        if (entity == null) return true;
        long endTime = entity.getEndTime();
        if (endTime == 0) {
            endTime = entity.getActiveEndMs();
        }
        return endTime < System.currentTimeMillis();
    }

    public static boolean isBackStage(TeacherGroupEntity entity) {
        // True whenever someone other than the current user created the class.
        return entity.getCreaterId() != LoginRespUtil.getBriretixUserId();
    }


    /**
     * Returns beginTime, or activeStartMs when beginTime is 0.
     */
    public static long classStartTime(TeacherGroupEntity entity) {
        long startTime = entity.getBeginTime();
        if (startTime == 0L) {
            startTime = entity.getActiveStartMs();
        }
        return startTime;
    }

    /**
     * Same fallback as isEnd, but it returns the value instead of comparing it with the current
     * time.
     */
    public static long classEndTime(TeacherGroupEntity entity) {
        long endTime = entity.getEndTime();
        if (endTime == 0L) {
            endTime = entity.getActiveEndMs();
        }
        return endTime;
    }
}
