/*
 * Part of the backend stand-in (see StubServer): what the web pages ask of the backend beside the
 * other areas. /api/getMyAddress reverse-geocodes a position ({location: "lng,lat"}, as the map
 * service takes it) to the places of the seed list "places": the address of the nearest place and
 * the places ordered by distance (metres, equirectangular approximation). /api/getMyCoupons lists
 * the user's coupons of the seed list "coupons": status 0 the usable ones (not used, not past
 * activeEnd), 1 the used or expired ones, ending soonest first. The marking screen reads a
 * homework's evaluation template (seed list "evaluateTemplates") and saves a teacher's marking of a
 * student's submission (/yxt/servlet/zuoye/pigai): the evaluation is kept on the submission, which
 * then counts as corrected, with the teacher's score when one is given.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class WebApi implements Api {

    private static final double EARTH_RADIUS_M = 6_371_000d;

    @Override
    public void register(Routes routes) {
        routes.add("/api/getMyAddress", this::myAddress);
        routes.add("/api/getMyCoupons", this::myCoupons);
        routes.add("/homeworkgo/api/v1/homework/evaluate/template/get", this::evaluateTemplate);
        routes.add("/yxt/servlet/zuoye/pigai", this::markHomework);
    }

    private Object evaluateTemplate(Call call) {
        JsonObject homework = HomeworkApi.homework(call, call.user());
        JsonObject template = call.state().find("evaluateTemplates", "homeworkId", homework.get("id").getAsLong());
        JsonObject answer = new JsonObject();
        answer.add("dimensions", template == null ? new JsonArray() : template.getAsJsonArray("dimensions"));
        return Api.ok(answer);
    }

    private Object markHomework(Call call) {
        JsonObject user = call.user();
        JsonObject homework = HomeworkApi.homework(call, user);
        if (homework.get("teacherId").getAsLong() != ClassApi.myId(user)) {
            throw new Call.Refused(Call.FORBIDDEN, "只有布置作业的老师可以批阅");
        }
        JsonObject submission = HomeworkApi.submissionOf(homework, call.lng("studentId", -1));
        if (submission == null) {
            throw new Call.Refused(Call.NOT_FOUND, "学生还没有提交");
        }
        JsonObject evaluation = new JsonObject();
        for (String key : new String[]{"grade", "score", "comment", "noRevise", "peerPublic", "ossPath", "commands"}) {
            if (call.get(key) != null && !call.get(key).isJsonNull()) {
                evaluation.add(key, call.get(key));
            }
        }
        evaluation.addProperty("markedBy", ClassApi.myId(user));
        evaluation.addProperty("markedAt", call.state().now());
        submission.add("evaluation", evaluation);
        submission.addProperty("status", HomeworkApi.STATUS_CORRECTED);
        if (evaluation.has("score")) {
            submission.addProperty("score", evaluation.get("score").getAsDouble());
        }
        return Api.ok(submission);
    }

    private Object myAddress(Call call) {
        call.user();
        String[] parts = call.need("location").split(",");
        double lng;
        double lat;
        try {
            lng = Double.parseDouble(parts[0].trim());
            lat = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            throw new Call.Refused(Call.BAD_REQUEST, "location is lng,lat");
        }
        List<JsonObject> places = new ArrayList<>();
        for (JsonElement item : call.state().list("places")) {
            JsonObject place = item.getAsJsonObject().deepCopy();
            place.addProperty("distance", Math.round(distance(lat, lng,
                    place.get("lat").getAsDouble(), place.get("lng").getAsDouble())));
            places.add(place);
        }
        if (places.isEmpty()) {
            throw new Call.Refused(Call.NOT_FOUND, "no place near");
        }
        places.sort((a, b) -> Long.compare(a.get("distance").getAsLong(), b.get("distance").getAsLong()));
        JsonObject nearest = places.get(0);
        JsonObject streetNumber = new JsonObject();
        streetNumber.add("street", nearest.get("street"));
        streetNumber.add("number", nearest.get("number"));
        JsonObject component = new JsonObject();
        component.add("province", nearest.get("province"));
        component.add("city", nearest.get("city"));
        component.add("district", nearest.get("district"));
        component.add("streetNumber", streetNumber);
        JsonArray pois = new JsonArray();
        for (JsonObject place : places) {
            JsonObject poi = new JsonObject();
            poi.add("name", place.get("name"));
            poi.add("address", place.get("address"));
            poi.add("distance", place.get("distance"));
            pois.add(poi);
        }
        JsonObject regeocode = new JsonObject();
        regeocode.addProperty("formatted_address", nearest.get("province").getAsString()
                + nearest.get("city").getAsString() + nearest.get("district").getAsString()
                + nearest.get("street").getAsString() + nearest.get("number").getAsString());
        regeocode.add("addressComponent", component);
        regeocode.add("pois", pois);
        JsonObject answer = new JsonObject();
        answer.add("regeocode", regeocode);
        return Api.ok(answer);
    }

    private Object myCoupons(Call call) {
        long myId = ClassApi.myId(call.user());
        boolean wantUsable = call.integer("status", 0) == 0;
        long now = System.currentTimeMillis();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement item : call.state().findAll("coupons", "userId", myId)) {
            JsonObject coupon = item.getAsJsonObject();
            boolean usable = !coupon.get("used").getAsBoolean() && coupon.get("activeEnd").getAsLong() >= now;
            if (usable == wantUsable) {
                found.add(coupon);
            }
        }
        found.sort((a, b) -> Long.compare(a.get("activeEnd").getAsLong(), b.get("activeEnd").getAsLong()));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return Api.ok(list);
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * EARTH_RADIUS_M;
    }
}
