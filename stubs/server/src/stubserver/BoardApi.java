/*
 * Part of the backend stand-in (see StubServer): what the live-class board asks of the backend.
 * The meeting of a live class (its board query, the organisation's client switches), its members
 * as the user sees them, the students on leave, whether students may open the microphone, the
 * preparation switches, the browser home's bookmarks and favourites, the prohibited words of the
 * chat and the log upload after a class. Switches come from the organisation's settings
 * ("board" and "boardPrepare"), with the defaults below where they say nothing.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class BoardApi implements Api {
    /** How many favourites a user may keep (130012 beyond that). */
    static final int FAVORITE_LIMIT = 20;

    @Override
    public void register(Routes routes) {
        routes.add("/yxt/servlet/user/getMeetingQuery", this::meeting);
        routes.add("/liveclassgo/api/v1/livingUserGroup/list", this::members);
        routes.add("/liveclassgo/api/v1/liveclass/getLeaveStudents", this::leaves);
        routes.add("/statisticsgo/api/v1/student/studentOpenAudio", this::studentAudio);
        routes.add("/liveclassgo/api/v1/prepare/getSdkClientConfig", this::prepare);
        routes.add("/liveclassgo/api/v1/quick-access/getMyShortcuts", this::shortcuts);
        routes.add("/liveclassgo/api/v1/quick-access/favorites/add", this::addFavorite);
        routes.add("/liveclassgo/api/v1/quick-access/favorites/delete", this::deleteFavorites);
        routes.add("/api/getShieldWords", call -> Api.ok(orgSetting(call, call.user(), "shieldWords", new JsonArray())));
        routes.add("/api/uploadLog", this::uploadLog);
    }

    /** The live class of the request, refused when the user is not in its class. */
    private static JsonObject live(Call call, JsonObject user) {
        JsonObject live = call.state().find("liveClasses", "id", call.lng("liveclassId", call.lng("id", -1)));
        if (live == null) {
            throw new Call.Refused(Call.NOT_FOUND, "直播课不存在");
        }
        JsonObject group = call.state().find("classes", "id", live.get("groupId").getAsLong());
        if (group == null || !ClassApi.isMember(group, ClassApi.myId(user))) {
            throw new Call.Refused(Call.FORBIDDEN, "不在该班级");
        }
        return live;
    }

    private static boolean isTeacher(JsonObject user) {
        return user.get("mytype").getAsInt() == 0;
    }

    /** The org's setting key, or fallback. */
    private static JsonElement orgSetting(Call call, JsonObject user, String key, JsonElement fallback) {
        JsonObject org = call.state().org(user.get("org_id").getAsLong());
        JsonObject settings = org == null ? null : org.getAsJsonObject("settings");
        JsonElement value = settings == null ? null : settings.get(key);
        return value == null ? fallback : value;
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** MeetingQuery {query, sdkClientConfig, endRemindTime}. */
    private Object meeting(Call call) {
        JsonObject user = call.user();
        JsonObject live = live(call, user);
        String query = "meetingId=" + enc(live.get("meetingId").getAsString())
                + "&topic=" + enc(live.get("topic").getAsString())
                + "&userType=" + (isTeacher(user) ? "speaker" : "listener")
                + "&loginName=" + enc(user.get("loginName").getAsString())
                + "&userName=" + enc(user.get("name").getAsString())
                + "&d_dimension=1600x900"
                + "&beginTime=" + live.get("startTime").getAsLong() / 1000
                + "&endTime=" + live.get("endTime").getAsLong() / 1000;
        JsonObject config = new JsonObject();
        config.addProperty("d_dataIsolatedByClass", 1);
        config.addProperty("enableSdkLocalFile", true);
        config.addProperty("showTeacherMember", true);
        config.addProperty("showAssistantMember", true);
        JsonElement board = orgSetting(call, user, "board", new JsonObject());
        for (String key : board.getAsJsonObject().keySet()) {
            config.add(key, board.getAsJsonObject().get(key));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("query", query);
        answer.add("sdkClientConfig", config);
        answer.addProperty("endRemindTime", 5);
        return Api.ok(answer);
    }

    /** A member: userType 1 teacher, 2 student; roleType 1 for the class's teachers (may invite). */
    private static JsonObject member(JsonObject user, JsonObject group) {
        JsonObject member = new JsonObject();
        boolean teacher = isTeacher(user);
        member.add("userId", user.get("myid"));
        member.addProperty("userType", teacher ? 1 : 2);
        member.addProperty("roleType", teacher ? 1 : 0);
        member.add("loginName", user.get("loginName"));
        member.add("name", user.get("name"));
        member.add("avatar", user.get("avatarUrl"));
        JsonArray groupIds = new JsonArray();
        groupIds.add(group.get("id"));
        member.add("groupIds", groupIds);
        return member;
    }

    /** UserClassInfoResponse: speaker, assistants, listeners, me, groups, counts, invitation. */
    private Object members(Call call) {
        JsonObject user = call.user();
        JsonObject live = live(call, user);
        JsonObject group = call.state().find("classes", "id", live.get("groupId").getAsLong());
        JsonObject answer = new JsonObject();
        JsonArray listeners = new JsonArray();
        for (JsonElement id : group.getAsJsonArray("studentIds")) {
            JsonObject student = call.state().find("users", "myid", id.getAsLong());
            if (student != null) {
                listeners.add(member(student, group));
            }
        }
        JsonObject teacher = call.state().find("users", "myid", live.get("teacherId").getAsLong());
        if (teacher != null) {
            answer.add("speaker", member(teacher, group));
        }
        answer.add("assistants", new JsonArray());
        answer.add("listeners", listeners);
        answer.add("me", member(user, group));
        JsonArray groupIds = new JsonArray();
        groupIds.add(group.get("id"));
        answer.add("groupIds", groupIds);
        answer.add("myGroupIds", groupIds);
        JsonObject name = new JsonObject();
        name.add("groupId", group.get("id"));
        name.add("groupIdName", group.get("groupName"));
        JsonArray names = new JsonArray();
        names.add(name);
        answer.add("myGroupIdNames", names);
        answer.addProperty("classUserCount", listeners.size() + 1);
        answer.addProperty("groupUserCount", listeners.size() + 1);
        answer.add("inviteUrl", group.get("inviteCode"));
        return Api.ok(answer);
    }

    /** The students on leave for the class ({uniqueId: "2_<student id>"}), kept on the live class as "leaves". */
    private Object leaves(Call call) {
        JsonObject live = live(call, call.user());
        JsonArray answer = new JsonArray();
        JsonArray leaves = live.getAsJsonArray("leaves");
        if (leaves != null) {
            for (JsonElement id : leaves) {
                JsonObject item = new JsonObject();
                item.addProperty("uniqueId", "2_" + id.getAsLong());
                answer.add(item);
            }
        }
        return Api.ok(answer);
    }

    /** {canOpenAudio}: the live class's "studentOpenAudio", 1 when it says nothing. */
    private Object studentAudio(Call call) {
        call.user();
        JsonObject live = call.state().find("liveClasses", "meetingId", call.need("meetingId"));
        if (live == null) {
            throw new Call.Refused(Call.NOT_FOUND, "直播课不存在");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("canOpenAudio", live.has("studentOpenAudio") ? live.get("studentOpenAudio").getAsInt() : 1);
        return Api.ok(answer);
    }

    /** The preparation switches, for teachers. */
    private Object prepare(Call call) {
        JsonObject user = call.user();
        if (!isTeacher(user)) {
            throw new Call.Refused(Call.FORBIDDEN, "仅老师可以备课");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("showTeacherMember", true);
        answer.addProperty("d_vote", 1);
        answer.addProperty("browser", 1);
        JsonObject configured = orgSetting(call, user, "boardPrepare", new JsonObject()).getAsJsonObject();
        for (String key : configured.keySet()) {
            answer.add(key, configured.get(key));
        }
        return Api.ok(answer);
    }

    private static JsonArray favorites(JsonObject user) {
        if (!user.has("browserFavorites")) {
            user.add("browserFavorites", new JsonArray());
        }
        return user.getAsJsonArray("browserFavorites");
    }

    /** BrowserShortcutGetMyResp: the org's bookmark categories and the user's favourites. */
    private Object shortcuts(Call call) {
        JsonObject user = call.user();
        JsonObject answer = new JsonObject();
        answer.add("categories", orgSetting(call, user, "browserCategories", new JsonArray()));
        answer.add("favorites", favorites(user));
        return Api.ok(answer);
    }

    private Object addFavorite(Call call) {
        JsonObject user = call.user();
        JsonArray favorites = favorites(user);
        if (favorites.size() >= FAVORITE_LIMIT) {
            throw new Call.Refused(130012, "收藏数量已达上限");
        }
        JsonObject favorite = new JsonObject();
        favorite.addProperty("id", "fav" + call.state().randomHex(4));
        favorite.addProperty("snapName", call.need("snapName"));
        favorite.addProperty("snapUrl", call.need("snapUrl"));
        favorite.addProperty("snapIcon", call.str("snapIcon") == null ? "" : call.str("snapIcon"));
        favorites.add(favorite);
        return Api.ok(favorite);
    }

    private Object deleteFavorites(Call call) {
        JsonArray favorites = favorites(call.user());
        for (JsonElement id : call.arr("ids")) {
            for (int i = favorites.size() - 1; i >= 0; i--) {
                if (favorites.get(i).getAsJsonObject().get("id").getAsString().equals(id.getAsString())) {
                    favorites.remove(i);
                }
            }
        }
        return Api.ok(null);
    }

    /** Keeps the uploaded log under logs/<login name>/<file name>. */
    private Object uploadLog(Call call) {
        JsonObject user = call.user();
        String name = "logs/" + user.get("loginName").getAsString() + "/" + call.need("fileName");
        call.state().objects.put(name, call.raw);
        call.state().objectTypes.put(name, "text/plain");
        return Api.ok(null);
    }
}
