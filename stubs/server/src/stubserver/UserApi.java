/*
 * Part of the backend stand-in (see StubServer): the user's own data ("mine"): profile edits,
 * grades, avatar, binding a phone, area codes, app versions, teacher homework settings, account
 * deactivation.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class UserApi implements Api {

    /** Fields UpdateInfoReq may carry, changed as given. */
    private static final String[] PLAIN_FIELDS = {"name", "email", "school", "city", "state", "nickName"};
    /** The phone number is refused by bindPhone / updateInfo when malformed (ModifyUserInfoFragment). */
    static final int PHONE_WRONG = 110001;
    static final int SMS_WRONG = 111001;

    @Override
    public void register(Routes routes) {
        routes.add("/api/updateInfo", this::updateInfo);
        routes.add("/api/saveInfo", this::updateInfo);
        routes.add("/api/getOrgGrade", this::grades);
        routes.add("/usercenter/api/v1/user/getMyUserBaseInfo", this::baseInfo);
        routes.add("/api/getNcStudentInfo", this::otherUser);
        routes.add("/api/getNcTeacherInfo", this::otherUser);
        routes.add("/api/upLoadHeader", this::uploadAvatar);
        routes.add("/api/updateHeadIconDefault", this::defaultAvatar);
        routes.add("/api/bindPhone", this::bindPhone);
        routes.add("/api/getAreaCode", call -> {
            JsonObject answer = new JsonObject();
            answer.add("options", call.state().list("areaCodes"));
            return Api.ok(answer);
        });
        routes.add("/api/versionInfo", this::versionInfo);
        routes.add("/usercenter/api/v1/appstore/upgrade", this::versionInfo);
        routes.add("/api/getHomeworkSet", this::homeworkSetting);
        routes.add("/api/homeworkSetting", this::homeworkSetting);
        routes.add("/api/getCancelAccountAuth", this::cancelAuth);
        routes.add("/api/cancelAccount", this::cancelAccount);
        routes.add("/api/isShowReport", this::isShowReport);
        routes.add("/api/submitReport", this::submitReport);
    }

    /** Changes the fields UpdateInfoReq carries; grade is a grade id; password is its MD5. Answers the user. */
    private Object updateInfo(Call call) {
        JsonObject user = call.user();
        State state = call.state();
        for (String field : PLAIN_FIELDS) {
            String value = call.str(field);
            if (value != null) {
                if ("name".equals(field) && value.trim().isEmpty()) {
                    throw new Call.Refused(Call.BAD_REQUEST, "姓名不能为空");
                }
                user.addProperty(field, value.trim());
            }
        }
        String grade = call.str("grade");
        if (grade != null) {
            JsonObject found = state.find("grades", "id", grade);
            if (found == null) {
                found = state.find("grades", "name", grade);
            }
            if (found == null) {
                throw new Call.Refused(Call.NOT_FOUND, "年级不存在");
            }
            user.addProperty("profile", found.get("name").getAsString() + ";" + found.get("id").getAsLong());
        }
        String mobile = call.str("mobile");
        if (mobile != null) {
            LoginApi.checkPhoneFormat(mobile, user.get("mCode").getAsString());
            for (JsonElement other : state.findAll("users", "mobile", mobile)) {
                if (other.getAsJsonObject() != user) {
                    throw new Call.Refused(LoginApi.PHONE_BOUND, "手机号已被绑定");
                }
            }
            user.addProperty("mobile", mobile);
        }
        String password = call.str("password");
        if (password != null) {
            if (!password.matches("[0-9a-fA-F]{32}")) {
                throw new Call.Refused(Call.BAD_REQUEST, "password must be its MD5");
            }
            user.addProperty("passwordMd5", password.toLowerCase());
        }
        return Api.ok(LoginApi.userAnswer(state, user, call.token()));
    }

    /** The organisation's grades as the profile reads them: [{id, title}]. */
    private Object grades(Call call) {
        call.user();
        JsonArray answer = new JsonArray();
        for (JsonElement grade : call.state().list("grades")) {
            JsonObject item = new JsonObject();
            item.add("id", grade.getAsJsonObject().get("id"));
            item.add("title", grade.getAsJsonObject().get("name"));
            answer.add(item);
        }
        return Api.ok(answer);
    }

    /** UserBaseInfoResp of the token's user. */
    private Object baseInfo(Call call) {
        JsonObject user = call.user();
        JsonObject answer = new JsonObject();
        for (String field : new String[]{"myid", "loginName", "name", "nickName", "mobile", "mCode", "email", "school", "city", "state", "avatarUrl", "profile"}) {
            answer.add(field, user.get(field));
        }
        String profile = user.get("profile").getAsString();
        if (profile.contains(";")) {
            answer.addProperty("gradeId", Long.parseLong(profile.substring(profile.indexOf(';') + 1)));
        }
        return Api.ok(answer);
    }

    /** NcUserInfo of another user of the same organisation (userId). */
    private Object otherUser(Call call) {
        if (call.arr("userId").size() > 0) {
            return ClassApi.usersByIds(call);
        }
        JsonObject user = call.user();
        if (call.arr("userId") != null) {
            // UserIdReq: several users at once; those outside the organisation are left out.
            com.google.gson.JsonArray answer = new com.google.gson.JsonArray();
            for (JsonElement id : call.arr("userId")) {
                JsonObject other = call.state().find("users", "myid", id.getAsLong());
                if (other != null && other.get("org_id").getAsLong() == user.get("org_id").getAsLong()) {
                    answer.add(ClassApi.person(other));
                }
            }
            return Api.ok(answer);
        }
        JsonObject other = call.state().find("users", "myid", call.lng("userId", call.lng("id", -1)));
        if (other == null || other.get("org_id").getAsLong() != user.get("org_id").getAsLong()) {
            throw new Call.Refused(Call.NOT_FOUND, "用户不存在");
        }
        JsonObject answer = ClassApi.person(other);
        answer.add("nickName", other.get("nickName"));
        answer.add("school", other.get("school"));
        answer.add("email", other.get("email"));
        return Api.ok(answer);
    }

    /** Stores the uploaded picture (the whole body, multipart included) and points avatarUrl at it. */
    private Object uploadAvatar(Call call) {
        JsonObject user = call.user();
        State state = call.state();
        if (call.raw.length == 0) {
            throw new Call.Refused(Call.BAD_REQUEST, "no picture");
        }
        String key = "avatar/" + ClassApi.myId(user) + "/" + state.randomHex(4);
        state.objects.put(key, call.raw);
        state.objectTypes.put(key, "application/octet-stream");
        String url = "http://" + call.header("Host") + "/oss/" + key;
        user.addProperty("avatarUrl", url);
        // The profile page keeps the answer as the avatar's address.
        return Api.ok(url);
    }

    /** Sets one of the default avatars (avatarUrl, or index into the built-in ones). */
    private Object defaultAvatar(Call call) {
        JsonObject user = call.user();
        String url = call.str("avatarUrl") != null ? call.str("avatarUrl") : call.str("path");
        if (url == null) {
            url = "default/avatar" + call.integer("index", 0) + ".png";
        }
        user.addProperty("avatarUrl", url);
        JsonObject answer = new JsonObject();
        answer.addProperty("avatarUrl", url);
        return Api.ok(answer);
    }

    /**
     * Binds a new phone to the token's user: the SMS code sent to it (type 5/6) must match and no
     * other account may have it. Codes as ModifyUserInfoFragment reads them.
     */
    private Object bindPhone(Call call) {
        JsonObject user = call.user();
        State state = call.state();
        String phone = LoginApi.phoneOf(call);
        String mobileCode = LoginApi.mobileCodeOf(call);
        try {
            LoginApi.checkPhoneFormat(phone, mobileCode);
        } catch (Call.Refused refused) {
            throw new Call.Refused(PHONE_WRONG, refused.getMessage());
        }
        for (JsonObject other : LoginApi.accountsOf(state, phone, mobileCode)) {
            if (other != user) {
                throw new Call.Refused(LoginApi.PHONE_BOUND, "手机号已被绑定");
            }
        }
        String code = call.str("code") != null ? call.str("code") : call.str("securityCode");
        if (code == null) {
            code = call.str("smsCode");
        }
        try {
            LoginApi.consumeSmsCode(state, phone, code);
        } catch (Call.Refused refused) {
            throw new Call.Refused(SMS_WRONG, refused.getMessage());
        }
        user.addProperty("mobile", phone);
        user.addProperty("mCode", mobileCode);
        return Api.ok(null);
    }

    /** YxtApkResp / PackageManagerAppVersionResp: the newest version of the OEM's app; updateType 0 = none newer. */
    private Object versionInfo(Call call) {
        State state = call.state();
        String oem = call.str("oem") != null ? call.str("oem") : call.str("oemName");
        String current = call.str("appVer") != null ? call.str("appVer") : call.str("version");
        JsonObject org = null;
        for (JsonElement item : state.list("orgs")) {
            if (oem != null && oem.equalsIgnoreCase(item.getAsJsonObject().get("oemName").getAsString())) {
                org = item.getAsJsonObject();
            }
        }
        JsonObject newest = null;
        for (JsonElement item : state.list("appVersions")) {
            JsonObject version = item.getAsJsonObject();
            if (oem != null && oem.equalsIgnoreCase(version.get("oem").getAsString())
                    && (newest == null || compareVersions(version.get("version").getAsString(), newest.get("version").getAsString()) > 0)) {
                newest = version;
            }
        }
        boolean newer = newest != null && (current == null || compareVersions(newest.get("version").getAsString(), current) > 0);
        JsonObject answer = new JsonObject();
        answer.add("oemId", org == null ? null : org.get("id"));
        answer.add("name", org == null ? null : org.get("name"));
        answer.add("web", org == null ? null : org.get("web"));
        answer.addProperty("remoteLogin", 0);
        answer.addProperty("registerAble", false);
        answer.addProperty("imagePath", "http://" + call.header("Host") + "/oss/");
        answer.addProperty("updateType", newer ? newest.get("updateType").getAsInt() : 0);
        answer.addProperty("updateVersion", newer ? newest.get("version").getAsString() : current);
        answer.addProperty("updateContent", newer ? newest.get("content").getAsString() : "");
        answer.addProperty("apkPhone", newer ? "http://" + call.header("Host") + newest.get("url").getAsString() : "");
        answer.addProperty("hash", newer ? newest.get("hash").getAsString() : "");
        return Api.ok(answer);
    }

    /** Compares dotted versions numerically: "5.58.0" > "5.57.325". */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int x = i < left.length ? Integer.parseInt(left[i].replaceAll("\\D", "0")) : 0;
            int y = i < right.length ? Integer.parseInt(right[i].replaceAll("\\D", "0")) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    /** A teacher's homework settings (score, revise): read, or changed when the request carries them. */
    private Object homeworkSetting(Call call) {
        JsonObject user = call.user();
        if (user.get("mytype").getAsInt() != 0) {
            throw new Call.Refused(Call.FORBIDDEN, "只有老师可以设置");
        }
        State state = call.state();
        JsonObject setting = state.find("homeworkSettings", "userId", ClassApi.myId(user));
        if (setting == null) {
            setting = new JsonObject();
            setting.addProperty("userId", ClassApi.myId(user));
            setting.addProperty("score", false);
            setting.addProperty("revise", false);
            state.list("homeworkSettings").add(setting);
        }
        for (String field : new String[]{"score", "revise"}) {
            if (call.get(field) != null) {
                setting.addProperty(field, call.bool(field, false));
            }
        }
        return Api.ok(setting);
    }

    /** Whether the account may be deactivated: it may when it has no unfinished paid order. */
    private Object cancelAuth(Call call) {
        JsonObject user = call.user();
        int open = 0;
        for (JsonElement order : call.state().findAll("orders", "userId", ClassApi.myId(user))) {
            if (order.getAsJsonObject().get("order_status").getAsInt() == OrderApi.STATUS_PAID_UNFINISHED) {
                open++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("canCancel", open == 0);
        answer.addProperty("hasAuth", open == 0);
        answer.addProperty("openOrders", open);
        answer.add("mobile", user.get("mobile"));
        return Api.ok(answer);
    }

    /** Deactivates the account: the SMS code sent to its phone must match; its sessions end. */
    private Object cancelAccount(Call call) {
        JsonObject user = call.user();
        State state = call.state();
        LoginApi.consumeSmsCode(state, user.get("mobile").getAsString(), call.str("code"));
        long userId = ClassApi.myId(user);
        state.remove("users", "myid", userId);
        state.sessions.values().removeIf(session -> session.userId == userId);
        return Api.ok(null);
    }

    /** Whether the weekly report entry shows: once the user's organisation has a report for them. */
    /** IsShowReportResp: the report row shows unless the user's organisation turns it off (settings.showReport). */
    private Object isShowReport(Call call) {
        JsonObject user = call.user();
        JsonObject org = call.state().find("orgs", "id", user.get("org_id").getAsLong());
        JsonObject settings = org == null || !org.has("settings") ? new JsonObject() : org.getAsJsonObject("settings");
        JsonObject answer = new JsonObject();
        answer.addProperty("isShowMenu", !settings.has("showReport") || settings.get("showReport").getAsBoolean());
        return Api.ok(answer);
    }

    private Object submitReport(Call call) {
        JsonObject user = call.user();
        JsonObject report = call.body.deepCopy();
        report.remove("access_token");
        report.addProperty("id", call.state().nextId("reports", "id"));
        report.addProperty("userId", ClassApi.myId(user));
        report.addProperty("time", call.state().now());
        call.state().list("reports").add(report);
        return Api.ok(report);
    }
}
