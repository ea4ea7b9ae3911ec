/*
 * Part of the backend stand-in (see StubServer): the class notices that pop up at start. A notice
 * pops up for every member of its class until the member has read it; reading stores the user in
 * the notice's "readBy" list.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Keeps each popup notice inside its class's "notices" array. The list walks the classes the user
 * belongs to, keeps notices whose "readBy" lacks the user, reshapes them and sorts them by
 * creation time. Marking a notice read adds the user to "readBy" once; an id not found in the
 * user's classes is refused as not found.
 */
final class NoticeApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.add("/api/getPopupNoticeList", this::popupNotices);
        routes.add("/api/readNotice", this::read);
    }

    /** The unread notices of the user's classes, oldest first: {list:[Notice]}. */
    private Object popupNotices(Call call) {
        long userId = ClassApi.myId(call.user());
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement item : call.state().list("classes")) {
            JsonObject group = item.getAsJsonObject();
            if (!ClassApi.isMember(group, userId) || !group.has("notices")) {
                continue;
            }
            for (JsonElement element : group.getAsJsonArray("notices")) {
                JsonObject notice = element.getAsJsonObject();
                if (!MessageApi.has(notice, "readBy", userId)) {
                    found.add(entity(call.state(), notice));
                }
            }
        }
        found.sort((a, b) -> Long.compare(a.get("createAt").getAsLong(), b.get("createAt").getAsLong()));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return Api.ok(answer);
    }

    private static JsonObject entity(State state, JsonObject notice) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", notice.get("id").getAsString());
        answer.add("title", notice.get("title"));
        answer.add("content", notice.get("content"));
        JsonObject creator = state.find("users", "myid", notice.get("creatorId").getAsLong());
        answer.add("userName", creator == null ? null : creator.get("name"));
        answer.add("createAt", notice.get("createTime"));
        answer.addProperty("status", 0);
        answer.add("links", notice.has("links") ? notice.get("links") : new JsonArray());
        return answer;
    }

    /** Marks the notice (id) of one of the user's classes read. */
    private Object read(Call call) {
        long userId = ClassApi.myId(call.user());
        String id = call.need("id");
        for (JsonElement item : call.state().list("classes")) {
            JsonObject group = item.getAsJsonObject();
            if (!ClassApi.isMember(group, userId) || !group.has("notices")) {
                continue;
            }
            for (JsonElement element : group.getAsJsonArray("notices")) {
                JsonObject notice = element.getAsJsonObject();
                if (notice.get("id").getAsString().equals(id)) {
                    if (!notice.has("readBy")) {
                        notice.add("readBy", new JsonArray());
                    }
                    if (!MessageApi.has(notice, "readBy", userId)) {
                        notice.getAsJsonArray("readBy").add(userId);
                    }
                    return Api.ok(null);
                }
            }
        }
        throw new Call.Refused(Call.NOT_FOUND, "公告不存在");
    }
}
