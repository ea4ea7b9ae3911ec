/*
 * Part of the backend stand-in (see StubServer): the teachers a student follows (the mine page's
 * follow list). A follow links a user to a teacher of the same organisation ("follows" in the
 * seed data); the teacher is answered from the users, with the number of mall products that
 * teacher offers (the orders' products naming them as teacherId). Also the teaching groups a
 * teacher belongs to ("teacherGroups": members and leaders by user id), and what teachers shared
 * with a student ("teacherShares": to a user or to a class the user is in), and the collected
 * files ("favs") as CollectionBean, with the file's info from the user's files, the live-class
 * recordings (with their class and teacher) or the course tasks.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MineApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.add("/api/getTeacherList", this::followedTeachers);
        routes.add("/api/getTeacherGroup", this::teachingGroups);
        routes.add("/api/getTeacherShare", this::teacherShares);
        routes.add("/api/getMyCollection", this::collection);
        routes.add("/resourceaiconvert/api/v1/nc/learn/assess/open", this::learnAssess);
    }

    private Object followedTeachers(Call call) {
        JsonObject user = call.user();
        State state = call.state();
        long orgId = call.lng("orgId", user.get("org_id").getAsLong());
        JsonArray list = new JsonArray();
        for (JsonElement item : state.findAll("follows", "userId", ClassApi.myId(user))) {
            JsonObject teacher = state.find("users", "myid", item.getAsJsonObject().get("teacherId").getAsLong());
            if (teacher == null || teacher.get("org_id").getAsLong() != orgId) {
                continue;
            }
            JsonObject info = new JsonObject();
            info.add("id", teacher.get("myid"));
            info.add("name", teacher.get("name"));
            info.add("avatarUrl", teacher.get("avatarUrl"));
            info.add("mobile", teacher.get("mobile"));
            info.add("desc", teacher.has("desc") ? teacher.get("desc") : null);
            info.addProperty("productNum", productCount(state, teacher.get("myid").getAsLong()));
            list.add(info);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return Api.ok(answer);
    }

    private Object learnAssess(Call call) {
        JsonObject user = call.user();
        JsonObject settings = call.state().org(user.get("org_id").getAsLong()).getAsJsonObject("settings");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("data", settings.has("aiLearnAssess") && settings.get("aiLearnAssess").getAsBoolean());
        return answer;
    }

    private static int productCount(State state, long teacherId) {
        java.util.Set<Long> products = new java.util.HashSet<>();
        for (JsonElement order : state.list("orders")) {
            for (JsonElement product : order.getAsJsonObject().getAsJsonArray("productList")) {
                JsonObject p = product.getAsJsonObject();
                if (p.has("teacherId") && p.get("teacherId").getAsLong() == teacherId) {
                    products.add(p.get("product_id").getAsLong());
                }
            }
        }
        return products.size();
    }

    /** TeacherGroupResp for each teaching group the token's teacher is a member of. */
    private Object teachingGroups(Call call) {
        JsonObject user = call.user();
        long myId = ClassApi.myId(user);
        JsonArray answer = new JsonArray();
        for (JsonElement item : call.state().list("teacherGroups")) {
            JsonObject group = item.getAsJsonObject();
            JsonArray members = group.getAsJsonArray("members");
            if (!members.contains(new com.google.gson.JsonPrimitive(myId))) {
                continue;
            }
            JsonObject resp = new JsonObject();
            resp.add("groupId", group.get("id"));
            resp.add("groupName", group.get("name"));
            resp.add("remarks", group.get("remarks"));
            resp.addProperty("teacherNum", members.size());
            resp.add("leaderIds", group.get("leaders"));
            answer.add(resp);
        }
        return Api.ok(answer);
    }

    /** The shares addressed to the token's user or to one of the user's classes, newest first. */
    private Object teacherShares(Call call) {
        JsonObject user = call.user();
        State state = call.state();
        long myId = ClassApi.myId(user);
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement item : state.list("teacherShares")) {
            JsonObject share = item.getAsJsonObject();
            boolean toMe = share.has("toUser") && share.get("toUser").getAsLong() == myId;
            boolean toMyClass = false;
            if (share.has("toGroup")) {
                JsonObject group = state.find("classes", "id", share.get("toGroup").getAsLong());
                toMyClass = group != null && group.has("studentIds")
                        && group.getAsJsonArray("studentIds").contains(new com.google.gson.JsonPrimitive(myId));
            }
            if (toMe || toMyClass) {
                found.add(share);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("shareTime").getAsLong(), a.get("shareTime").getAsLong()));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return Api.ok(answer);
    }

    /** CollectionBean for each of the user's favourites, newest first. */
    private Object collection(Call call) {
        JsonObject user = call.user();
        State state = call.state();
        java.util.List<JsonObject> favs = new java.util.ArrayList<>();
        for (JsonElement item : state.findAll("favs", "userId", ClassApi.myId(user))) {
            favs.add(item.getAsJsonObject());
        }
        favs.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        JsonArray answer = new JsonArray();
        for (JsonObject fav : favs) {
            JsonObject bean = new JsonObject();
            bean.add("_id", fav.get("_id"));
            bean.addProperty("userId", String.valueOf(ClassApi.myId(user)));
            bean.add("fileId", fav.get("fileId"));
            bean.add("createTime", fav.get("time"));
            bean.add("fileCommon", fileCommon(state, fav.get("fileId").getAsString()));
            addClassOf(state, fav.get("fileId").getAsString(), bean, "class_name", "class_teacher");
            answer.add(bean);
        }
        return Api.ok(answer);
    }

    /** A recording's class and its teacher, under the bean's names for them; nothing for another file. */
    static void addClassOf(State state, String fileId, JsonObject bean, String className, String teacher) {
        JsonObject record = state.find("records", "fileId", fileId);
        JsonObject group = record == null ? null : state.find("classes", "id", record.get("groupId").getAsLong());
        if (group != null) {
            bean.add(className, group.get("groupName"));
            bean.add(teacher, group.get("teacherName"));
        }
    }

    /** What the app shows of a file: from the user's files, a live-class recording, or a course task naming it; null if unknown. */
    static JsonObject fileCommon(State state, String fileId) {
        JsonObject record = state.find("records", "fileId", fileId);
        if (record != null) {
            JsonObject common = record.getAsJsonObject("fileCommon").deepCopy();
            common.add("createTime", record.get("startTime"));
            return common;
        }
        for (JsonElement item : state.list("files")) {
            JsonObject file = item.getAsJsonObject();
            if (file.get("id").getAsString().equals(fileId)) {
                JsonObject common = new JsonObject();
                common.addProperty("_id", fileId);
                common.add("name", file.get("name"));
                common.add("createTime", file.get("createTime"));
                return common;
            }
        }
        for (JsonElement course : state.list("courses")) {
            for (JsonElement task : course.getAsJsonObject().getAsJsonArray("tasks")) {
                JsonObject common = task.getAsJsonObject().getAsJsonObject("fileCommon");
                if (common != null && fileId.equals(task.getAsJsonObject().get("fileId").getAsString())) {
                    JsonObject copy = common.deepCopy();
                    copy.addProperty("_id", fileId);
                    return copy;
                }
            }
        }
        return null;
    }
}
