/*
 * Part of the backend stand-in (see StubServer): messages between teachers and students. A
 * message is stored once with its sender, receivers and who has read or deleted it; the lists are
 * read per user.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MessageApi implements Api {

    /** MessageInfoReq's type for a message the user sent (others: received). */
    static final int TYPE_SENT = 2;
    /** How many messages a list answers at most when the request gives no count. */
    static final int PAGE = 100;

    @Override
    public void register(Routes routes) {
        routes.add("/api/getReceivedMessage", call -> list(call, false));
        routes.add("/api/getSentMessage", call -> list(call, true));
        routes.add("/api/getMessageInfo", this::detail);
        routes.add("/api/deleteMessage", this::delete);
        routes.add("/api/sendMessage", this::send);
        routes.add("/api/getUnreadMessageNum", this::unread);
    }

    static boolean has(JsonObject message, String list, long userId) {
        return message.has(list) && ClassApi.contains(message, list, userId);
    }

    static JsonObject entity(State state, JsonObject message, long userId) {
        JsonObject answer = message.deepCopy();
        answer.remove("readBy");
        answer.remove("deletedBy");
        answer.addProperty("infoId", message.get("id").getAsLong());
        JsonObject from = state.find("users", "myid", message.get("fromId").getAsLong());
        answer.add("from", from == null ? null : from.get("name"));
        answer.add("name", from == null ? null : from.get("name"));
        JsonArray to = new JsonArray();
        for (JsonElement id : message.getAsJsonArray("toIds")) {
            JsonObject receiver = state.find("users", "myid", id.getAsLong());
            if (receiver != null) {
                to.add(receiver.get("name"));
            }
        }
        answer.add("to", to);
        answer.addProperty("read", has(message, "readBy", userId) || message.get("fromId").getAsLong() == userId);
        answer.addProperty("imageNum", message.has("images") ? message.getAsJsonArray("images").size() : 0);
        answer.addProperty("fileNum", message.has("files") ? message.getAsJsonArray("files").size() : 0);
        return answer;
    }

    /**
     * MessageReq(maxId, count): the user's received or sent messages, newest first, with an id
     * below maxId (any when maxId <= 0), at most |count| of them.
     */
    private Object list(Call call, boolean sent) {
        JsonObject user = call.user();
        long userId = ClassApi.myId(user);
        long maxId = call.lng("maxId", 0);
        int count = Math.abs(call.integer("minReturn", call.integer("count", PAGE)));
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement item : call.state().list("messages")) {
            JsonObject message = item.getAsJsonObject();
            boolean mine = sent ? message.get("fromId").getAsLong() == userId : has(message, "toIds", userId);
            if (mine && !has(message, "deletedBy", userId) && (maxId <= 0 || message.get("id").getAsLong() < maxId)) {
                found.add(entity(call.state(), message, userId));
            }
        }
        found.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        JsonArray result = new JsonArray();
        found.stream().limit(count == 0 ? PAGE : count).forEach(result::add);
        return Api.ok(result);
    }

    static JsonObject message(Call call, long userId) {
        JsonObject message = call.state().find("messages", "id", call.lng("messageId", call.lng("id", -1)));
        if (message == null || has(message, "deletedBy", userId)
                || message.get("fromId").getAsLong() != userId && !has(message, "toIds", userId)) {
            throw new Call.Refused(Call.NOT_FOUND, "消息不存在");
        }
        return message;
    }

    /** One message; reading a received one marks it read. */
    private Object detail(Call call) {
        JsonObject user = call.user();
        long userId = ClassApi.myId(user);
        JsonObject message = message(call, userId);
        if (has(message, "toIds", userId) && !has(message, "readBy", userId)) {
            message.getAsJsonArray("readBy").add(userId);
        }
        return Api.ok(entity(call.state(), message, userId));
    }

    /** Deletes the message from this user's lists only. */
    private Object delete(Call call) {
        JsonObject user = call.user();
        long userId = ClassApi.myId(user);
        JsonObject message = message(call, userId);
        if (!message.has("deletedBy")) {
            message.add("deletedBy", new JsonArray());
        }
        message.getAsJsonArray("deletedBy").add(userId);
        return Api.ok(null);
    }

    /** A teacher sends a message to the students of a class (groupId) or to users (toIds). */
    private Object send(Call call) {
        JsonObject user = call.user();
        State state = call.state();
        JsonArray to = call.arr("toIds");
        if (call.get("groupId") != null) {
            to = ClassApi.group(call).getAsJsonArray("studentIds").deepCopy();
        }
        if (to.size() == 0) {
            throw new Call.Refused(Call.BAD_REQUEST, "没有收信人");
        }
        JsonObject message = new JsonObject();
        message.addProperty("id", state.nextId("messages", "id"));
        message.addProperty("fromId", ClassApi.myId(user));
        message.add("toIds", to);
        message.addProperty("title", call.str("title") == null ? "" : call.str("title"));
        message.addProperty("content", call.need("content"));
        message.addProperty("time", state.now());
        message.addProperty("createTime", state.now());
        message.add("images", call.arr("images"));
        message.add("files", call.arr("files"));
        message.add("readBy", new JsonArray());
        state.list("messages").add(message);
        return Api.ok(entity(state, message, ClassApi.myId(user)));
    }

    private Object unread(Call call) {
        JsonObject user = call.user();
        long userId = ClassApi.myId(user);
        int unread = 0;
        for (JsonElement item : call.state().list("messages")) {
            JsonObject message = item.getAsJsonObject();
            if (has(message, "toIds", userId) && !has(message, "readBy", userId) && !has(message, "deletedBy", userId)) {
                unread++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("unreadNum", unread);
        return Api.ok(answer);
    }
}
