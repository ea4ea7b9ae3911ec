/*
 * Part of the backend stand-in (see StubServer): the teachers a student follows (the mine page's
 * follow list). A follow links a user to a teacher of the same organisation ("follows" in the
 * seed data); the teacher is answered from the users, with the number of mall products that
 * teacher offers (the orders' products naming them as teacherId).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MineApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.add("/api/getTeacherList", this::followedTeachers);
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
}
