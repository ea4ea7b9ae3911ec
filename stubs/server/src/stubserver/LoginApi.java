/*
 * Part of the backend stand-in (see StubServer): login and the session. The slider captcha hands
 * out ids; an SMS code is "sent" only with a fresh captcha id and its validation, and kept in the
 * state (State.lastSmsCode) for the test that plays the user; checkSms checks it and returns a
 * phone-login ticket (requestId, requestToken); the proof-of-work challenge is handed out and the
 * answer checked as the client's solver computes it: SHA-256 over the UTF-8 bytes of
 * nonce + answer must start with `difficulty` zero bits. The login by phone answers the user and
 * token (LoginResp), or the list of accounts when the phone has several; logout and unbinding end
 * sessions.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class LoginApi implements Api {

    /** Codes VerificationCodeFragment.processWrongCode tells apart. */
    static final int CAPTCHA_WRONG = 101;
    static final int SMS_CODE_WRONG = 102;
    static final int SMS_LIMIT = 103;
    static final int LOGIN_NAME_WRONG = 104;
    static final int PHONE_UNKNOWN = 105;
    static final int PHONE_MALFORMED = 155;
    /** The phone is bound to another account (PhoneModifyActivity, ModifyUserInfoFragment). */
    static final int PHONE_BOUND = 110002;
    /** The proof-of-work is missing, expired, reused or wrong. */
    static final int POW_WRONG = 4;
    /** The password does not match. */
    static final int PASSWORD_WRONG = 106;

    static final long CAPTCHA_LIFETIME_MS = 5 * 60_000L;
    static final long SMS_LIFETIME_MS = 10 * 60_000L;
    static final long SMS_INTERVAL_MS = 60_000L;
    static final int SMS_PER_DAY = 10;
    static final int SMS_TRIES = 5;
    static final int POW_EXPIRES_IN_S = 60;

    /** SMS types: 3 login, 5 bind a student's phone, 6 bind a teacher's phone. */
    static final int SMS_LOGIN = 3;

    @Override
    public void register(Routes routes) {
        routes.add("/api/getCapaChaId", this::captchaId);
        routes.add("/api/sendSmsCode", this::sendSmsCode);
        routes.add("/api/checkMobile", this::checkMobile);
        routes.add("/api/checkSms", this::checkSms);
        routes.add("/api/getLoginPow", this::loginPow);
        routes.add("/api/loginByPhone", this::loginByPhone);
        routes.add("/api/login", this::loginByPassword);
        routes.add("/api/checkToken", call -> Api.ok(userAnswer(call.state(), call.user(), call.token())));
        routes.add("/yxt/servlet/user/getUserInfo", call -> Api.ok(userAnswer(call.state(), call.user(), call.token())));
        routes.add("/api/logout", this::logout);
        routes.add("/api/unBindDevice", this::unbindThisDevice);
        routes.add("/api/getDeviceList", this::deviceList);
        routes.add("/api/unbindDevice", this::unbindDevice);
        routes.add("/api/checkPWD", this::checkPassword);
        routes.add("/api/modifyPwd", this::modifyPassword);
        routes.add("/api/createQrLogin", this::createQrLogin);
        routes.add("/api/queryQrLogin", this::queryQrLogin);
        routes.add("/api/confirmLogin", call -> decideQrLogin(call, QR_CONFIRMED));
        routes.add("/api/cancelLogin", call -> decideQrLogin(call, QR_CANCELLED));
    }

    /** Scan-to-login states of a login code a web page shows. */
    static final int QR_WAITING = 0;
    static final int QR_CONFIRMED = 1;
    static final int QR_CANCELLED = 2;
    static final long QR_LIFETIME_MS = 5 * 60_000L;

    /** What the web page that shows the code asks first: a fresh login code. */
    private Object createQrLogin(Call call) {
        State state = call.state();
        JsonObject login = new JsonObject();
        login.addProperty("loginCode", state.randomHex(12));
        login.addProperty("status", QR_WAITING);
        login.addProperty("createTime", state.now());
        state.list("qrLogins").add(login);
        return Api.ok(login);
    }

    /** The page polls: the state, and once confirmed the new session's token. */
    private Object queryQrLogin(Call call) {
        JsonObject login = call.state().find("qrLogins", "loginCode", call.need("loginCode"));
        if (login == null) {
            throw new Call.Refused(Call.NOT_FOUND, "二维码已失效");
        }
        return Api.ok(login);
    }

    /** The scanning user (token) confirms or cancels a waiting, fresh login code. */
    private Object decideQrLogin(Call call, int decision) {
        JsonObject user = call.user();
        State state = call.state();
        JsonObject login = state.find("qrLogins", "loginCode", call.need("loginCode"));
        if (login == null || login.get("status").getAsInt() != QR_WAITING
                || state.now() - login.get("createTime").getAsLong() > QR_LIFETIME_MS) {
            throw new Call.Refused(Call.NOT_FOUND, "二维码已失效");
        }
        login.addProperty("status", decision);
        if (decision == QR_CONFIRMED) {
            String token = state.randomHex(20);
            state.sessions.put(token, new State.Session(token, user.get("myid").getAsLong(), "web-" + login.get("loginCode").getAsString()));
            login.addProperty("access_token", token);
        }
        return Api.ok(null);
    }

    private Object captchaId(Call call) {
        State state = call.state();
        state.captchas.entrySet().removeIf(entry -> state.now() - entry.getValue() > CAPTCHA_LIFETIME_MS);
        String id = state.randomHex(16);
        state.captchas.put(id, state.now());
        JsonObject answer = new JsonObject();
        answer.addProperty("captchaId", id);
        return Api.ok(answer);
    }

    /** +86 numbers have 11 digits starting with 1; others 5 to 15 digits. */
    static void checkPhoneFormat(String phone, String mobileCode) {
        boolean domestic = mobileCode == null || mobileCode.isEmpty() || "86".equals(mobileCode);
        boolean ok = domestic ? phone.matches("1\\d{10}") : phone.matches("\\d{5,15}");
        if (!ok) {
            throw new Call.Refused(PHONE_MALFORMED, "手机号格式不正确");
        }
    }

    static String phoneOf(Call call) {
        String phone = call.str("phone");
        if (phone == null) {
            phone = call.str("mobile");
        }
        if (phone == null || phone.trim().isEmpty()) {
            throw new Call.Refused(PHONE_MALFORMED, "手机号为空");
        }
        return phone.trim();
    }

    static String mobileCodeOf(Call call) {
        String code = call.str("mobileCode");
        if (code == null) {
            code = call.str("mCode");
        }
        return code == null || code.isEmpty() ? "86" : code.replace("+", "");
    }

    /** The users whose phone (with area code) this is. */
    static List<JsonObject> accountsOf(State state, String phone, String mobileCode) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement item : state.findAll("users", "mobile", phone)) {
            JsonObject user = item.getAsJsonObject();
            String own = user.has("mCode") ? user.get("mCode").getAsString() : "86";
            if (own.equals(mobileCode)) {
                result.add(user);
            }
        }
        return result;
    }

    /**
     * Sends a code after the slider: the validation is the slider page's result, either as the
     * fields captchaId and validate or as the page's JSON under "validation"/"validate".
     */
    private Object sendSmsCode(Call call) {
        State state = call.state();
        String phone = phoneOf(call);
        String mobileCode = mobileCodeOf(call);
        int type = call.integer("type", SMS_LOGIN);
        checkPhoneFormat(phone, mobileCode);
        String captchaId = call.str("captchaId");
        String validate = call.str("validate");
        String validation = call.str("validation");
        if (validation == null && validate != null && validate.trim().startsWith("{")) {
            validation = validate;
        }
        if (validation != null && validation.trim().startsWith("{")) {
            JsonObject page = JsonParser.parseString(validation).getAsJsonObject();
            captchaId = page.has("captchaId") ? page.get("captchaId").getAsString() : captchaId;
            validate = page.has("validate") ? page.get("validate").getAsString() : null;
        }
        Long handedOut = captchaId == null ? null : state.captchas.remove(captchaId);
        if (handedOut == null || state.now() - handedOut > CAPTCHA_LIFETIME_MS
                || validate == null || validate.trim().isEmpty()) {
            throw new Call.Refused(CAPTCHA_WRONG, "滑块验证失败");
        }
        List<JsonObject> accounts = accountsOf(state, phone, mobileCode);
        if (type == SMS_LOGIN && accounts.isEmpty()) {
            throw new Call.Refused(PHONE_UNKNOWN, "手机号未注册");
        }
        if (type != SMS_LOGIN && !accounts.isEmpty()) {
            throw new Call.Refused(PHONE_BOUND, "手机号已被绑定");
        }
        List<Long> times = state.smsTimes.computeIfAbsent(phone, key -> new ArrayList<>());
        times.removeIf(time -> state.now() - time > 24 * 3600_000L);
        if (!times.isEmpty() && state.now() - times.get(times.size() - 1) < SMS_INTERVAL_MS
                || times.size() >= SMS_PER_DAY) {
            throw new Call.Refused(SMS_LIMIT, "发送过于频繁");
        }
        times.add(state.now());
        String code = String.format("%06d", state.randomInt(1_000_000));
        state.smsCodes.put(phone, new State.SentCode(phone, code, type, state.now()));
        // The SMS gateway's part: whoever runs the start command reads the code here.
        System.out.println("stub server: SMS to +" + mobileCode + " " + phone + ": " + code);
        JsonObject answer = new JsonObject();
        answer.addProperty("expiresIn", SMS_LIFETIME_MS / 1000);
        return Api.ok(answer);
    }

    /** 0 when the phone is free to bind, PHONE_BOUND when an account has it already. */
    private Object checkMobile(Call call) {
        String phone = phoneOf(call);
        String mobileCode = mobileCodeOf(call);
        checkPhoneFormat(phone, mobileCode);
        if (!accountsOf(call.state(), phone, mobileCode).isEmpty()) {
            throw new Call.Refused(PHONE_BOUND, "手机号已被绑定");
        }
        return Api.ok(null);
    }

    /** Consumes the code sent to this phone; fails after SMS_TRIES wrong tries or when expired. */
    static void consumeSmsCode(State state, String phone, String code) {
        State.SentCode sent = state.smsCodes.get(phone);
        if (sent == null || state.now() - sent.sentAt > SMS_LIFETIME_MS || sent.tries >= SMS_TRIES) {
            state.smsCodes.remove(phone);
            throw new Call.Refused(SMS_CODE_WRONG, "验证码已失效");
        }
        if (code == null || !sent.code.equals(code.trim())) {
            sent.tries++;
            throw new Call.Refused(SMS_CODE_WRONG, "验证码错误");
        }
        state.smsCodes.remove(phone);
    }

    /** Checks the SMS code and hands out the phone-login ticket the login then carries. */
    private Object checkSms(Call call) {
        State state = call.state();
        String phone = phoneOf(call);
        String mobileCode = mobileCodeOf(call);
        checkPhoneFormat(phone, mobileCode);
        if (accountsOf(state, phone, mobileCode).isEmpty()) {
            throw new Call.Refused(PHONE_UNKNOWN, "手机号未注册");
        }
        String code = call.str("code");
        if (code == null) {
            code = call.str("smsCode");
        }
        consumeSmsCode(state, phone, code);
        String requestId = state.randomHex(8);
        String requestToken = state.randomHex(16);
        state.phoneTickets.put(requestId, new String[]{phone, requestToken, mobileCode});
        JsonObject answer = new JsonObject();
        answer.addProperty("phone", phone);
        answer.addProperty("requestId", requestId);
        answer.addProperty("requestToken", requestToken);
        return Api.ok(answer);
    }

    private Object loginPow(Call call) {
        State state = call.state();
        state.challenges.values().removeIf(challenge -> challenge.expiresAt < state.now());
        String nonce = state.randomHex(16);
        int difficulty = state.powDifficulty;
        if (difficulty > 0) {
            state.challenges.put(nonce, new State.Challenge(nonce, difficulty, state.now() + POW_EXPIRES_IN_S * 1000L));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("nonce", nonce);
        answer.addProperty("difficulty", difficulty);
        answer.addProperty("algorithm", "SHA-256");
        answer.addProperty("expiresIn", POW_EXPIRES_IN_S);
        answer.addProperty("version", 1);
        return Api.ok(answer);
    }

    /** Number of leading zero bits of the hash. */
    static int leadingZeroBits(byte[] hash) {
        int bits = 0;
        for (byte b : hash) {
            if (b == 0) {
                bits += 8;
                continue;
            }
            bits += Integer.numberOfLeadingZeros(b & 0xff) - 24;
            break;
        }
        return bits;
    }

    static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks request.pow against a challenge this server handed out; each challenge counts once. */
    static void checkPow(Call call) {
        State state = call.state();
        if (state.powDifficulty <= 0) {
            return;
        }
        JsonObject pow = call.obj("pow");
        if (pow == null || !pow.has("nonce") || !pow.has("answer") || !pow.has("difficulty")) {
            throw new Call.Refused(POW_WRONG, "pow missing");
        }
        State.Challenge challenge = state.challenges.remove(pow.get("nonce").getAsString());
        if (challenge == null || challenge.expiresAt < state.now()
                || challenge.difficulty != pow.get("difficulty").getAsInt()) {
            throw new Call.Refused(POW_WRONG, "pow expired");
        }
        String answer = pow.get("answer").getAsString();
        if (leadingZeroBits(sha256(challenge.nonce + answer)) < challenge.difficulty) {
            throw new Call.Refused(POW_WRONG, "pow wrong");
        }
    }

    /**
     * Login with the phone-login ticket from checkSms. One account: its user and token. Several
     * accounts and no loginId: code 0 with only "mutiOrg", the accounts to choose from; the
     * ticket stays valid for the second request that names the chosen loginId.
     */
    private Object loginByPhone(Call call) {
        State state = call.state();
        String phone = phoneOf(call);
        String requestId = call.need("requestId");
        String requestToken = call.need("requestToken");
        String[] ticket = state.phoneTickets.get(requestId);
        if (ticket == null || !ticket[0].equals(phone) || !ticket[1].equals(requestToken)) {
            throw new Call.Refused(SMS_CODE_WRONG, "登录凭证无效，请重新获取验证码");
        }
        checkPow(call);
        List<JsonObject> accounts = accountsOf(state, phone, ticket[2]);
        if (accounts.isEmpty()) {
            throw new Call.Refused(PHONE_UNKNOWN, "手机号未注册");
        }
        JsonObject chosen = null;
        String loginId = call.str("loginId");
        if (accounts.size() == 1) {
            chosen = accounts.get(0);
        } else if (loginId != null && !loginId.isEmpty()) {
            for (JsonObject account : accounts) {
                if (State.matches(account, "myid", loginId)) {
                    chosen = account;
                }
            }
            if (chosen == null) {
                throw new Call.Refused(LOGIN_NAME_WRONG, "账号不属于该手机号");
            }
        } else {
            JsonArray choices = new JsonArray();
            for (JsonObject account : accounts) {
                JsonObject org = state.org(account.get("org_id").getAsLong());
                JsonObject choice = new JsonObject();
                choice.add("loginId", account.get("myid"));
                choice.add("loginName", account.get("loginName"));
                choice.add("loginType", account.get("userType"));
                choice.add("name", account.get("name"));
                choice.add("orgId", account.get("org_id"));
                choice.add("orgName", org == null ? null : org.get("name"));
                choices.add(choice);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("mobile", phone);
            answer.add("mutiOrg", choices);
            return Api.ok(answer);
        }
        return Api.ok(startSession(call, chosen));
    }

    /** Login with login name and the MD5 of the password (the account route of auto-login). */
    private Object loginByPassword(Call call) {
        State state = call.state();
        String loginName = call.need("loginName");
        JsonObject user = state.find("users", "loginName", loginName);
        if (user == null) {
            throw new Call.Refused(LOGIN_NAME_WRONG, "账号不存在");
        }
        String password = call.need("password");
        if (!password.equalsIgnoreCase(passwordMd5(user))) {
            throw new Call.Refused(PASSWORD_WRONG, "密码错误");
        }
        checkPow(call);
        return Api.ok(startSession(call, user));
    }

    /**
     * Opens a session for the user on the requesting device, binding the device (devices list).
     * An account that allows one device at a time pushes its other sessions out.
     */
    static JsonObject startSession(Call call, JsonObject user) {
        State state = call.state();
        long userId = user.get("myid").getAsLong();
        String deviceId = call.str("deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = "unknown";
        }
        if (user.has("singleDevice") && user.get("singleDevice").getAsBoolean()) {
            for (State.Session other : state.sessions.values()) {
                if (other.userId == userId && !other.deviceId.equals(deviceId)) {
                    other.kicked = true;
                }
            }
        }
        String token = state.randomHex(20);
        state.sessions.put(token, new State.Session(token, userId, deviceId));
        JsonObject device = null;
        for (JsonElement item : state.findAll("devices", "userId", userId)) {
            if (State.matches(item.getAsJsonObject(), "deviceId", deviceId)) {
                device = item.getAsJsonObject();
            }
        }
        if (device == null) {
            device = new JsonObject();
            device.addProperty("id", state.nextId("devices", "id"));
            device.addProperty("userId", userId);
            device.addProperty("deviceId", deviceId);
            device.addProperty("bindTime", state.now());
            state.list("devices").add(device);
        }
        String deviceName = call.str("deviceName");
        if (deviceName != null) {
            device.addProperty("deviceName", deviceName);
        }
        device.addProperty("systemInfo", call.str("systemInfo"));
        device.addProperty("lastLoginTime", state.now());
        return userAnswer(state, user, token);
    }

    /** The user as LoginResp reads it: the stored fields without the password, plus the token and organisation. */
    static JsonObject userAnswer(State state, JsonObject user, String token) {
        JsonObject answer = user.deepCopy();
        answer.remove("password");
        answer.remove("passwordMd5");
        answer.remove("singleDevice");
        answer.addProperty("access_token", token);
        answer.add("loginname", user.get("loginName"));
        answer.add("id", user.get("myid"));
        JsonObject org = state.org(user.get("org_id").getAsLong());
        if (org != null) {
            JsonObject myOrg = new JsonObject();
            myOrg.add("id", org.get("id"));
            myOrg.add("name", org.get("name"));
            myOrg.add("shortName", org.get("shortName"));
            myOrg.add("attribute", org.get("attribute"));
            answer.add("myOrg", myOrg);
        }
        return answer;
    }

    private Object logout(Call call) {
        call.user();
        call.state().sessions.remove(call.token());
        return Api.ok(null);
    }

    /** Unbinds the device of the session that sends it (logout) and ends that session. */
    private Object unbindThisDevice(Call call) {
        call.user();
        State state = call.state();
        State.Session session = state.sessions.remove(call.token());
        for (JsonElement item : state.findAll("devices", "userId", session.userId)) {
            if (State.matches(item.getAsJsonObject(), "deviceId", session.deviceId)) {
                state.remove("devices", "id", item.getAsJsonObject().get("id").getAsLong());
            }
        }
        return Api.ok(null);
    }

    private Object deviceList(Call call) {
        JsonObject user = call.user();
        JsonObject answer = new JsonObject();
        answer.add("list", call.state().findAll("devices", "userId", user.get("myid").getAsLong()));
        return Api.ok(answer);
    }

    /** Unbinds one of the user's devices by its record id; its sessions end. */
    private Object unbindDevice(Call call) {
        JsonObject user = call.user();
        State state = call.state();
        long userId = user.get("myid").getAsLong();
        long id = call.lng("id", -1);
        JsonObject device = state.find("devices", "id", id);
        if (device == null || device.get("userId").getAsLong() != userId) {
            throw new Call.Refused(Call.NOT_FOUND, "no such device");
        }
        state.remove("devices", "id", id);
        String deviceId = device.get("deviceId").getAsString();
        Iterator<Map.Entry<String, State.Session>> sessions = state.sessions.entrySet().iterator();
        while (sessions.hasNext()) {
            State.Session session = sessions.next().getValue();
            if (session.userId == userId && session.deviceId.equals(deviceId)) {
                sessions.remove();
            }
        }
        return Api.ok(null);
    }

    /** Whether the given MD5 of a password is the user's (FModifyPwActivity's check). */
    private Object checkPassword(Call call) {
        JsonObject user = call.user();
        String password = call.need("password");
        if (!password.equalsIgnoreCase(passwordMd5(user))) {
            throw new Call.Refused(PASSWORD_WRONG, "密码错误");
        }
        return Api.ok(null);
    }

    /** Changes the password: the old one's MD5 must match; the new one is sent plain or as MD5. */
    private Object modifyPassword(Call call) {
        JsonObject user = call.user();
        String old = call.need("oldPassword");
        if (!old.equalsIgnoreCase(passwordMd5(user))) {
            throw new Call.Refused(PASSWORD_WRONG, "原密码错误");
        }
        String fresh = call.need("newPassword");
        if (fresh.length() < 6) {
            throw new Call.Refused(Call.BAD_REQUEST, "密码至少6位");
        }
        user.addProperty("passwordMd5", fresh.matches("[0-9a-fA-F]{32}") ? fresh.toLowerCase() : md5(fresh));
        return Api.ok(null);
    }

    /** The MD5 the app sends for the user's password: the changed one, else that of the seed's plain one. */
    static String passwordMd5(JsonObject user) {
        return user.has("passwordMd5") ? user.get("passwordMd5").getAsString() : md5(user.get("password").getAsString());
    }

    static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
