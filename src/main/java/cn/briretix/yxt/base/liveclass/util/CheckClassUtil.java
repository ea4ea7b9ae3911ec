/*
 * Whether the user may enter the live class of a course task now. The rules (role, media type,
 * the organisation's time window, ended) are those of the course live classes
 * (CourseLiveClassRespUtil); this reads them from the live class's detail.
 */
package cn.briretix.yxt.base.liveclass.util;

import android.content.Context;

import com.briretix.student.lib.course.util.CourseLiveClassRespUtil;
import com.briretix.student.lib.model.EnterCheckResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cn.briretix.yxt.http.api.response.QueryClassDetailResponse;
import cn.briretix.yxt.http.model.ClassDetailBean;
import cn.briretix.yxt.http.model.CourseLiveClassResp;
import cn.briretix.yxt.http.util.login.LoginRespUtil;

/**
 * Only the shared INSTANCE from getInstance is used; the class keeps no state of its own.
 */
public class CheckClassUtil {
    private static final CheckClassUtil INSTANCE = new CheckClassUtil();
    /** The timetable's role of an assistant. */
    private static final int ROLE_ASSISTANT = 3;

    public static CheckClassUtil getInstance() {
        return INSTANCE;
    }

    /**
     * True when the logged-in account is an assistant in general, or when this timetable gives the
     * user role 3, even if the account is not an assistant.
     */
    public boolean isAssistant(int roleType) {
        return LoginRespUtil.isAssistant() || roleType == ROLE_ASSISTANT;
    }

    /**
     * Rebuilds the live class as a JSON object with the field names of CourseLiveClassResp, then
     * lets Gson turn it into that type, so the course rules can be reused unchanged. Missing begin
     * time, end time, task generation or role become 0. For example, a timetable with no end time
     * is checked with endTime 0. The context is not read here.
     */
    public Result checkCanEnterByType(Context context, ClassDetailBean detail) {
        QueryClassDetailResponse.TimeTable timeTable = detail.getTimeTable();
        JsonObject resp = new JsonObject();
        resp.addProperty("liveClassId", timeTable.getTaskId());
        resp.addProperty("name", detail.getTopic());
        resp.addProperty("orgId", detail.getOrgId());
        resp.addProperty("beginTime", timeTable.getBeginTime() == null ? 0 : timeTable.getBeginTime());
        resp.addProperty("endTime", timeTable.getEndTime() == null ? 0 : timeTable.getEndTime());
        resp.addProperty("mediaType", detail.getMediaType());
        resp.addProperty("taskGen", timeTable.getTaskGen() == null ? 0 : timeTable.getTaskGen());
        resp.addProperty("roleType", timeTable.getRoleType() == null ? 0 : timeTable.getRoleType());
        // A new Gson is made on each call; the course rule's EnterCheckResult is wrapped so
        // callers in this module see only the three answers below.
        return new Result(CourseLiveClassRespUtil.INSTANCE.checkCanEnterByType(new Gson().fromJson(resp, CourseLiveClassResp.class)));
    }

    /**
     * A read-only view of the course rule's answer; its constructor is package-private, so only
     * checkCanEnterByType creates one.
     */
    public static class Result {
        private final EnterCheckResult result;

        Result(EnterCheckResult result) {
            this.result = result;
        }

        public boolean getCanEnter() {
            return result.getCanEnter();
        }

        public boolean getEnterWeb() {
            return result.getEnterWeb();
        }

        public String getErrorMsg() {
            return result.getErrorMsg();
        }
    }
}
