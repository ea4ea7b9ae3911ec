/*
 * Part of the backend stand-in (see StubServer): one request as the handlers read it. The body is
 * read as JSON, or as form fields (multipart ones too); query parameters are looked up as well, so a field may come in
 * either. user() checks the token the app sends.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class Call {

    /** No token, or a token that no session holds (the app logs out: "token error"). */
    public static final int TOKEN_ERROR = 1000;
    /** The session was ended because the same account logged in on another device ("action_token_tip"). */
    public static final int TOKEN_KICKED = 1001;
    /** A field the request must carry is missing or malformed. */
    public static final int BAD_REQUEST = 400;
    /** The thing asked for does not exist. */
    public static final int NOT_FOUND = 404;
    /** The user may not do this. */
    public static final int FORBIDDEN = 403;

    /** Thrown by handlers to answer with a refusal envelope. */
    public static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        public Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }

        JsonObject toJson() {
            return Api.fail(code, getMessage());
        }
    }

    /** A non-JSON answer (a file). */
    public static final class Bytes {
        final String contentType;
        final byte[] data;
        final int status;

        public Bytes(String contentType, byte[] data) {
            this(contentType, data, 200);
        }

        public Bytes(String contentType, byte[] data, int status) {
            this.contentType = contentType;
            this.data = data;
            this.status = status;
        }
    }

    public final String method;
    public final String path;
    public final byte[] raw;
    public final JsonObject body;
    private final JsonObject query = new JsonObject();
    private final HttpExchange exchange;
    private final State state;

    Call(HttpExchange exchange, String path, byte[] raw, State state) {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = path;
        this.raw = raw;
        this.state = state;
        parseForm(exchange.getRequestURI().getRawQuery(), query);
        this.body = parseBody(raw, exchange.getRequestHeaders().getFirst("Content-Type"));
    }

    private static JsonObject parseBody(byte[] raw, String contentType) {
        JsonObject result = new JsonObject();
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return result;
        }
        if (text.startsWith("{")) {
            try {
                return JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Refused(BAD_REQUEST, "body is not JSON");
            }
        }
        if (contentType == null || contentType.contains("form-urlencoded")) {
            parseForm(text, result);
        } else if (contentType.contains("multipart/form-data") && contentType.contains("boundary=")) {
            parseMultipartFields(text, "--" + contentType.substring(contentType.indexOf("boundary=") + 9), result);
        }
        return result;
    }

    /** The text fields of a multipart body (the parts without a file name). */
    private static void parseMultipartFields(String text, String boundary, JsonObject into) {
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split || part.substring(0, split).contains("filename=")) {
                continue;
            }
            String value = part.substring(split + 4);
            into.addProperty(part.substring(name + 6, part.indexOf('"', name + 6)),
                    value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
    }

    private static void parseForm(String text, JsonObject into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.addProperty(key, value);
        }
    }

    /** The field from the body, else from the query, else null. */
    public JsonElement get(String name) {
        JsonElement value = body.get(name);
        if (value == null || value.isJsonNull()) {
            value = query.get(name);
        }
        return value == null || value.isJsonNull() ? null : value;
    }

    public String str(String name) {
        JsonElement value = get(name);
        if (value == null) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** A field that must be there and not blank. */
    public String need(String name) {
        String value = str(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Refused(BAD_REQUEST, name + " is missing");
        }
        return value.trim();
    }

    public long lng(String name, long fallback) {
        String value = str(name);
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        try {
            return (long) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new Refused(BAD_REQUEST, name + " is not a number");
        }
    }

    public int integer(String name, int fallback) {
        return (int) lng(name, fallback);
    }

    public boolean bool(String name, boolean fallback) {
        String value = str(name);
        if (value == null) {
            return fallback;
        }
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public JsonObject obj(String name) {
        JsonElement value = get(name);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    public JsonArray arr(String name) {
        JsonElement value = get(name);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The token from the header "token", "Authorization: Bearer ..." or the field "token"/"access_token". */
    public String token() {
        String token = header("token");
        if (token == null) {
            String authorization = header("Authorization");
            if (authorization != null) {
                token = authorization.startsWith("Bearer ") ? authorization.substring(7) : authorization;
            }
        }
        if (token == null || token.isEmpty()) {
            token = str("token");
        }
        if (token == null || token.isEmpty()) {
            token = str("access_token");
        }
        return token == null || token.isEmpty() ? null : token;
    }

    /** The logged-in user of this request; refuses with a token error otherwise. */
    public JsonObject user() {
        String token = token();
        State.Session session = token == null ? null : state.sessions.get(token);
        if (session == null) {
            throw new Refused(TOKEN_ERROR, "token error");
        }
        if (session.kicked) {
            state.sessions.remove(token);
            throw new Refused(TOKEN_KICKED, "您的账号已在其他设备登录");
        }
        JsonObject user = state.find("users", "myid", session.userId);
        if (user == null) {
            throw new Refused(TOKEN_ERROR, "token error");
        }
        return user;
    }

    /** The logged-in user, or null for a guest (no token). A bad token is still refused. */
    public JsonObject userOrGuest() {
        return token() == null ? null : user();
    }

    public State state() {
        return state;
    }

    /** The path's last segments after a prefix route, e.g. "a/b" for "/oss/*" and "/oss/a/b". */
    public String rest(String prefix) {
        return path.length() > prefix.length() ? path.substring(prefix.length()) : "";
    }
}
