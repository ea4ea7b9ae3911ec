/*
 * Part of the backend stand-in (see StubServer): live classes of the user's classes (the
 * timetable, the next-class reminder, class details) and the fast-live service's requests. The
 * fast-live WebSocket is FastLiveSocket; getLiveUrl answers its host and port.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class LiveApi implements Api {

    static final int PAGE = 20;

    @Override
    public void register(Routes routes) {
        routes.add("/liveclassgo/api/v1/timetable/getReminder", this::reminder);
        routes.add("/api/getLiveInfo", this::liveInfos);
        routes.add("/api/getTimeTable", this::timetable);
        routes.add("/gt/servlet/live/getLiveInfoByLcId", this::liveInfo);
        routes.add("/api/getCourseLiveClass", this::liveInfo);
        routes.add("/api/fastlive/getLiveInfo", this::fastLiveInfo);
        routes.add("/api/fastlive/getLiveUrl", this::fastLiveUrl);
        routes.add("/api/fastlive/getUniqueId", call -> {
            JsonObject user = call.userOrGuest();
            JsonObject answer = new JsonObject();
            answer.addProperty("uniqueId", user != null ? user.get("loginName").getAsString() : "guest" + call.state().randomHex(8));
            return Api.ok(answer);
        });
        routes.add("/api/fastlive/getUpimeSign", this::sign);
        routes.add("/api/fastlive/getUserInfo", this::userInfo);
        routes.add("/api/fastlive/getLiveClassUser", this::members);
        routes.add("/api/fastlive/getLiveStudents", this::students);
        routes.add("/api/fastlive/getUsers", this::roles);
        routes.add("/api/fastlive/getLiveHistory", this::history);
        routes.add("/api/fastlive/watchInfo", this::watch);
        routes.add("/api/fastlive/watchTJ", this::watch);
        routes.add("/api/getBsSign", this::bsSign);
        routes.add("/api/genBs", this::genBs);
        routes.add("/api/deleteLiveClass", this::delete);
        routes.add("/api/class/getEvaluate", call -> {
            JsonObject user = call.user();
            for (JsonElement item : call.state().findAll("evaluations", "fileId", call.need("fileId"))) {
                if (State.matches(item.getAsJsonObject(), "userId", ClassApi.myId(user))) {
                    return Api.ok(item);
                }
            }
            return Api.ok(new JsonObject());
        });
        routes.add("/sc/newShare", this::newShare);
        routes.add("/sc/getLiveShareInfo", this::shareOf);
        routes.add("/sc/closeShare", this::closeShare);
    }

    /** The signature of a blackboard-video request: over the recording's folder and the time it was given. */
    static String bsSignature(String remoteDir, long validBegin) {
        StringBuilder hex = new StringBuilder();
        for (byte b : LoginApi.sha256(remoteDir + ":" + validBegin + ":stub-secret")) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** getBsSign {fileCommonId, genBsType}: a signature for one of the user's recordings, valid 10 minutes. */
    private Object bsSign(Call call) {
        JsonObject user = call.user();
        String fileId = call.need("fileCommonId");
        JsonObject record = call.state().find("records", "fileId", fileId);
        JsonObject group = record == null ? null : call.state().find("classes", "id", record.get("groupId").getAsLong());
        if (group == null || !ClassApi.isMember(group, ClassApi.myId(user))) {
            throw new Call.Refused(Call.NOT_FOUND, "回放不存在");
        }
        long validBegin = call.state().now() / 1000;
        String remoteDir = "bs/" + fileId;
        JsonObject answer = new JsonObject();
        answer.addProperty("signature", bsSignature(remoteDir, validBegin));
        answer.addProperty("appId", "stubapp");
        answer.addProperty("validBegin", validBegin);
        answer.addProperty("validTime", 600);
        answer.addProperty("genBsType", call.integer("genBsType", 0));
        answer.addProperty("remoteDir", remoteDir);
        answer.addProperty("shortName", "stub");
        return Api.ok(answer);
    }

    /**
     * genBs: with a good signature, where the recording's blackboard video stands: the first ask
     * starts making it (status 1), the next finds it made (status 2, url and pathprefix).
     */
    private Object genBs(Call call) {
        call.user();
        String remoteDir = call.need("remoteDir");
        long validBegin = call.lng("validBegin", 0);
        if (!bsSignature(remoteDir, validBegin).equals(call.str("signature"))
                || validBegin + call.lng("validTime", 600) < call.state().now() / 1000) {
            throw new Call.Refused(Call.FORBIDDEN, "签名无效");
        }
        JsonObject board = call.state().find("blackboards", "remoteDir", remoteDir);
        JsonObject answer = new JsonObject();
        if (board == null) {
            board = new JsonObject();
            board.addProperty("remoteDir", remoteDir);
            call.state().list("blackboards").add(board);
            answer.addProperty("status", 1);
        } else {
            String prefix = "http://" + call.header("Host") + "/oss/";
            answer.addProperty("status", 2);
            answer.addProperty("pathprefix", prefix);
            answer.addProperty("url", prefix + remoteDir + "/index.mp4");
        }
        return Api.ok(answer);
    }

    /** Removes a live class (id) of the teacher's own, unless it is going on. */
    private Object delete(Call call) {
        JsonObject user = call.user();
        JsonObject live = live(call, user, call.lng("id", -1));
        long now = call.state().now();
        if (live.get("teacherId").getAsLong() != ClassApi.myId(user)) {
            throw new Call.Refused(Call.FORBIDDEN, "只能删除自己的课堂");
        }
        if (live.get("startTime").getAsLong() <= now && now < live.get("endTime").getAsLong()) {
            throw new Call.Refused(Call.FORBIDDEN, "上课中的课堂不能删除");
        }
        call.state().remove("liveClasses", "id", live.get("id").getAsLong());
        return Api.ok(null);
    }

    /** A live class's share (liveClassId): made once by a teacher of its class, {sfId, url}. */
    private Object newShare(Call call) {
        JsonObject user = call.user();
        JsonObject live = live(call, user, call.lng("liveClassId", -1));
        JsonObject group = call.state().find("classes", "id", live.get("groupId").getAsLong());
        if (!State.matches(group, "teacherId", ClassApi.myId(user)) && user.get("userType").getAsInt() == 1) {
            throw new Call.Refused(Call.FORBIDDEN, "没有分享权限");
        }
        JsonObject share = call.state().find("shares", "liveClassId", live.get("id").getAsLong());
        if (share == null) {
            share = new JsonObject();
            String sfId = call.state().randomHex(4);
            share.addProperty("sfId", sfId);
            share.add("liveClassId", live.get("id"));
            share.addProperty("url", "http://" + call.header("Host") + "/sc/s/" + sfId);
            call.state().list("shares").add(share);
        }
        return Api.ok(share);
    }

    /** The live class's share if it is shared, else no sfId. */
    private Object shareOf(Call call) {
        JsonObject user = call.user();
        JsonObject live = live(call, user, call.lng("liveClassId", -1));
        JsonObject share = call.state().find("shares", "liveClassId", live.get("id").getAsLong());
        return Api.ok(share == null ? new JsonObject() : share);
    }

    private Object closeShare(Call call) {
        call.user();
        if (!call.state().remove("shares", "sfId", call.need("sfId"))) {
            throw new Call.Refused(Call.NOT_FOUND, "分享不存在");
        }
        return Api.ok(null);
    }

    /** The live classes of the user's classes. */
    static java.util.List<JsonObject> mine(State state, long userId) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement item : state.list("liveClasses")) {
            JsonObject live = item.getAsJsonObject();
            JsonObject group = state.find("classes", "id", live.get("groupId").getAsLong());
            if (group != null && ClassApi.isMember(group, userId)) {
                found.add(live);
            }
        }
        found.sort((a, b) -> Long.compare(a.get("startTime").getAsLong(), b.get("startTime").getAsLong()));
        return found;
    }

    /** TimeTableReminder: the class going on now or the next one today (liveclassId 0 = none). */
    private Object reminder(Call call) {
        JsonObject user = call.user();
        long now = call.state().now();
        JsonObject answer = new JsonObject();
        answer.addProperty("liveclassId", 0);
        for (JsonObject live : mine(call.state(), ClassApi.myId(user))) {
            if (live.get("endTime").getAsLong() > now && live.get("startTime").getAsLong() < now + 86_400_000L) {
                answer.add("liveclassId", live.get("id"));
                answer.add("beginTime", live.get("startTime"));
                answer.add("endTime", live.get("endTime"));
                answer.add("topic", live.get("topic"));
                answer.add("teacherName", live.get("teacherName"));
                answer.add("taskType", live.get("taskType"));
                break;
            }
        }
        return Api.ok(answer);
    }

    static JsonObject live(Call call, JsonObject user, long id) {
        JsonObject live = call.state().find("liveClasses", "id", id);
        if (live == null) {
            live = call.state().find("liveClasses", "fileId", call.str("fileId"));
        }
        JsonObject group = live == null ? null : call.state().find("classes", "id", live.get("groupId").getAsLong());
        if (group == null || !ClassApi.isMember(group, ClassApi.myId(user))) {
            throw new Call.Refused(Call.NOT_FOUND, "课堂不存在");
        }
        return live;
    }

    /** LiveInfoEntity list for the ids asked for (those of the user's classes). */
    private Object liveInfos(Call call) {
        JsonObject user = call.user();
        JsonArray result = new JsonArray();
        for (JsonElement id : call.arr("ids")) {
            JsonObject live = call.state().find("liveClasses", "id", id.getAsLong());
            JsonObject group = live == null ? null : call.state().find("classes", "id", live.get("groupId").getAsLong());
            if (group != null && ClassApi.isMember(group, ClassApi.myId(user))) {
                result.add(live);
            }
        }
        return Api.ok(result);
    }

    private Object liveInfo(Call call) {
        JsonObject user = call.user();
        JsonObject live = live(call, user, call.lng("liveClassId", call.lng("liveclassId", call.lng("lcId", call.lng("id", -1))))).deepCopy();
        // With its timetable entry, as the course task tree reads it (QueryClassDetailResponse).
        JsonObject timeTable = new JsonObject();
        timeTable.add("taskId", live.get("id"));
        timeTable.add("taskGen", live.get("taskGen"));
        timeTable.addProperty("roleType", live.get("teacherId").getAsLong() == ClassApi.myId(user) ? 1 : 0);
        timeTable.add("beginTime", live.get("startTime"));
        timeTable.add("endTime", live.get("endTime"));
        live.add("timeTable", timeTable);
        return Api.ok(live);
    }

    /** TimeTable: the user's live classes ending after the given time, page pageStart (from 0), as timetable entries. */
    private Object timetable(Call call) {
        JsonObject user = call.user();
        long from = call.lng("time", call.state().now());
        int start = Math.max(0, call.integer("pageStart", 0));
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonObject live : mine(call.state(), ClassApi.myId(user))) {
            if (live.get("endTime").getAsLong() >= from) {
                found.add(live);
            }
        }
        JsonArray list = new JsonArray();
        found.stream().skip((long) start * PAGE).limit(PAGE).forEach(live -> {
            JsonObject entry = new JsonObject();
            entry.add("taskId", live.get("id"));
            entry.add("taskGen", live.get("taskGen"));
            entry.add("taskType", live.get("taskType"));
            entry.addProperty("roleType", live.get("teacherId").getAsLong() == ClassApi.myId(user) ? 1 : 0);
            entry.addProperty("omo", false);
            list.add(entry);
        });
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("total", found.size());
        return Api.ok(answer);
    }

    /** The live class of a meeting id: its meetingId, or its id as the app's live lists pass it. */
    static JsonObject byMeeting(State state, String meetingId) {
        JsonObject live = state.find("liveClasses", "meetingId", meetingId);
        return live != null || !meetingId.matches("\\d+") ? live : state.find("liveClasses", "id", Long.parseLong(meetingId));
    }

    static JsonObject fastLive(Call call) {
        JsonObject live = byMeeting(call.state(), call.need("meetingId"));
        if (live == null) {
            throw new Call.Refused(Call.NOT_FOUND, "直播不存在");
        }
        return live;
    }

    /** {liveInfo: LiveInfo} of a meeting; status 1 while it goes on, 2 after, 0 before. */
    private Object fastLiveInfo(Call call) {
        JsonObject user = call.userOrGuest();
        JsonObject live = fastLive(call);
        long now = call.state().now();
        JsonObject info = new JsonObject();
        info.addProperty("__v", 0);
        info.addProperty("_id", live.get("id").getAsString());
        for (String field : new String[]{"appId", "meetingId", "subId", "teacherName", "coverUrl", "desc"}) {
            info.add(field, live.get(field));
        }
        info.add("title", live.get("topic"));
        info.add("beginTime", live.get("startTime"));
        info.add("endTime", live.get("endTime"));
        int status = now < live.get("startTime").getAsLong() ? 0 : now < live.get("endTime").getAsLong() ? 1 : 2;
        info.addProperty("status", status);
        info.addProperty("streamStatus", status == 1 ? 1 : 0);
        info.addProperty("classOption", 0);
        info.addProperty("fastLiveMode", 1);
        info.addProperty("firstStreamTime", 0);
        info.add("groups", new JsonArray());
        info.addProperty("mediaType", 1);
        info.add("platform", new JsonArray());
        // Its recording may be played back once the class is over (getLiveHistory gives it).
        info.addProperty("playback", status == 2 && live.has("fileId"));
        info.add("playbackUrl", new JsonArray());
        info.addProperty("priceUserNum", 0);
        info.addProperty("recordAvator", "");
        info.add("registerInfo", new JsonArray());
        info.addProperty("shareUrl", "");
        info.addProperty("sharpness", 1);
        info.addProperty("source", 0);
        info.addProperty("teacherOrgName", "");
        info.addProperty("teacherShortDesc", "");
        info.add("teacherTags", new JsonArray());
        info.addProperty("videoSource", 0);
        info.addProperty("watchcond", user != null);
        JsonObject answer = new JsonObject();
        answer.add("liveInfo", info);
        return Api.ok(answer);
    }

    private Object fastLiveUrl(Call call) {
        JsonObject live = fastLive(call);
        String host = call.header("Host");
        long now = call.state().now();
        boolean on = now >= live.get("startTime").getAsLong() && now < live.get("endTime").getAsLong();
        JsonObject answer = new JsonObject();
        answer.addProperty("ahost", host.contains(":") ? host.substring(0, host.indexOf(':')) : host);
        answer.addProperty("aport", String.valueOf(call.state().liveSocketPort));
        answer.addProperty("rtsUrl", on ? "http://" + host + "/oss/live/" + live.get("meetingId").getAsString() : "");
        answer.add("endTime", live.get("endTime"));
        answer.addProperty("firstStreamTime", now >= live.get("startTime").getAsLong() ? live.get("startTime").getAsLong() : 0);
        return Api.ok(answer);
    }

    /** A signature over the sign parameters (SHA-256 of their JSON with the server's secret). */
    private Object sign(Call call) {
        call.user();
        JsonObject params = call.obj("signParams");
        String text = (params == null ? call.body : params).toString() + "stub-secret";
        StringBuilder hex = new StringBuilder();
        for (byte b : LoginApi.sha256(text)) {
            hex.append(String.format("%02x", b));
        }
        if (params != null) {
            call.state().liveSigns.put(hex.toString(), params);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("sign", hex.toString());
        return Api.ok(answer);
    }

    /** [GetUserInfoResp] of one user (userId). */
    private Object userInfo(Call call) {
        call.userOrGuest();
        JsonObject other = call.state().find("users", "myid", call.lng("userId", -1));
        if (other == null) {
            throw new Call.Refused(Call.NOT_FOUND, "用户不存在");
        }
        JsonArray list = new JsonArray();
        list.add(userInfo(other));
        return Api.ok(list);
    }

    static JsonObject userInfo(JsonObject other) {
        JsonObject answer = new JsonObject();
        answer.addProperty("active", 1);
        answer.add("avatarUrl", other.get("avatarUrl"));
        answer.add("id", other.get("myid"));
        answer.add("loginMobile", other.get("mobile"));
        answer.add("loginName", other.get("loginName"));
        answer.add("mobile", other.get("mobile"));
        answer.add("name", other.get("name"));
        answer.addProperty("score", 0);
        answer.addProperty("serviceFlag", 0);
        answer.addProperty("originalLoginName", "");
        return answer;
    }

    /** LiveClassUser list: the members of the meeting's class. */
    private Object members(Call call) {
        call.userOrGuest();
        JsonObject live = fastLive(call);
        JsonObject group = call.state().find("classes", "id", live.get("groupId").getAsLong());
        JsonArray result = new JsonArray();
        for (String list : new String[]{"teacherIds", "studentIds"}) {
            for (JsonElement id : group.getAsJsonArray(list)) {
                JsonObject member = call.state().find("users", "myid", id.getAsLong());
                if (member != null) {
                    JsonObject entry = new JsonObject();
                    entry.add("avatarUrl", member.get("avatarUrl"));
                    entry.add("groupId", group.get("id"));
                    entry.add("loginname", member.get("loginName"));
                    entry.add("name", member.get("name"));
                    entry.add("userId", member.get("myid"));
                    entry.add("userType", member.get("userType"));
                    result.add(entry);
                }
            }
        }
        return Api.ok(result);
    }

    /** [GetUserInfoResp]: the students of the meeting's class. */
    private Object students(Call call) {
        call.userOrGuest();
        JsonObject group = call.state().find("classes", "id", fastLive(call).get("groupId").getAsLong());
        JsonArray result = new JsonArray();
        for (JsonElement id : group.getAsJsonArray("studentIds")) {
            JsonObject member = call.state().find("users", "myid", id.getAsLong());
            if (member != null) {
                result.add(userInfo(member));
            }
        }
        return Api.ok(result);
    }

    /** GetUsersResp: the login names of the class's speakers (teachers) and listeners (students). */
    private Object roles(Call call) {
        call.userOrGuest();
        JsonObject live = call.state().find("liveClasses", "id", call.need("liveClassId"));
        if (live == null) {
            throw new Call.Refused(Call.NOT_FOUND, "课堂不存在");
        }
        JsonObject group = call.state().find("classes", "id", live.get("groupId").getAsLong());
        JsonObject answer = new JsonObject();
        answer.add("assistant", new JsonArray());
        String[][] roles = {{"speaker", "teacherIds"}, {"listener", "studentIds"}};
        for (String[] role : roles) {
            JsonArray names = new JsonArray();
            for (JsonElement id : group.getAsJsonArray(role[1])) {
                JsonObject member = call.state().find("users", "myid", id.getAsLong());
                if (member != null) {
                    names.add(member.get("loginName"));
                }
            }
            answer.add(role[0], names);
        }
        return Api.ok(answer);
    }

    /** The recordings of the meeting ([{fileId}]): the live class's recordings once it has ended. */
    private Object history(Call call) {
        call.userOrGuest();
        JsonObject live = fastLive(call);
        JsonArray list = new JsonArray();
        if (live.get("endTime").getAsLong() <= call.state().now()) {
            for (JsonElement item : call.state().findAll("records", "liveclass", live.get("id").getAsLong())) {
                JsonObject record = new JsonObject();
                record.add("fileId", item.getAsJsonObject().get("fileId"));
                list.add(record);
            }
        }
        return Api.ok(list);
    }

    /** Records a watch report (watchInfo / the 300-second watchTJ) of the meeting. */
    private Object watch(Call call) {
        JsonObject user = call.userOrGuest();
        JsonObject report = call.body.deepCopy();
        report.remove("access_token");
        report.add("userId", user == null ? null : user.get("myid"));
        report.addProperty("time", call.state().now());
        call.state().list("watchReports").add(report);
        return Api.ok(null);
    }
}
