/*
 * Part of the backend stand-in (see StubServer): the whole in-memory state. The data (users,
 * organisations, classes, courses...) is read from stubs/server/data.json (or the file the system
 * property "stubserver.data" names) and changed by the requests; sessions, sent SMS codes, captcha
 * ids and proof-of-work challenges live beside it. Handlers run one at a time (StubServer locks
 * the state), so nothing here needs its own lock.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class State {

    /** A logged-in session: the token's user and device. */
    public static final class Session {
        public final String token;
        public final long userId;
        public final String deviceId;
        /** Set when the same account logged in elsewhere and this session was pushed out. */
        boolean kicked;

        Session(String token, long userId, String deviceId) {
            this.token = token;
            this.userId = userId;
            this.deviceId = deviceId;
        }
    }

    /** An SMS code the server "sent" (tests read it with lastSmsCode). */
    public static final class SentCode {
        public final String phone;
        public final String code;
        public final int type;
        public final long sentAt;
        int tries;

        SentCode(String phone, String code, int type, long sentAt) {
            this.phone = phone;
            this.code = code;
            this.type = type;
            this.sentAt = sentAt;
        }
    }

    /** A proof-of-work challenge handed out and not yet used. */
    public static final class Challenge {
        public final String nonce;
        public final int difficulty;
        public final long expiresAt;

        Challenge(String nonce, int difficulty, long expiresAt) {
            this.nonce = nonce;
            this.difficulty = difficulty;
            this.expiresAt = expiresAt;
        }
    }

    public final JsonObject data;
    public final Map<String, Session> sessions = new HashMap<>();
    /** The last code sent to each phone. */
    public final Map<String, SentCode> smsCodes = new HashMap<>();
    /** Every code sent, per phone, for the sending limit. */
    public final Map<String, java.util.List<Long>> smsTimes = new HashMap<>();
    /** Captcha ids handed out and not yet used, with the time they were handed out. */
    public final Map<String, Long> captchas = new HashMap<>();
    public final Map<String, Challenge> challenges = new HashMap<>();
    /** Phone-login tickets from a passed SMS check: requestId -> {phone, requestToken}. */
    public final Map<String, String[]> phoneTickets = new HashMap<>();
    /** The object storage: bytes and content type under each key (FileApi's /oss/ paths). */
    public final Map<String, byte[]> objects = new HashMap<>();
    public final Map<String, String> objectTypes = new HashMap<>();
    /** Difficulty of the proof-of-work the server asks for; 0 skips it. Tests may lower it. */
    public int powDifficulty = 12;
    /** The fast-live signatures handed out (signature -> signed parameters), and the socket's port. */
    public final Map<String, JsonObject> liveSigns = new HashMap<>();
    public int liveSocketPort;
    private final SecureRandom random = new SecureRandom();

    State(JsonObject data) {
        this.data = data;
    }

    static State load() throws IOException {
        String override = System.getProperty("stubserver.data");
        Path path = Paths.get(override != null ? override : "stubs/server/data.json");
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                return new State(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        InputStream in = State.class.getResourceAsStream("/stubserver/data.json");
        if (in == null) {
            throw new IOException("seed data not found: " + path.toAbsolutePath());
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new State(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    /**
     * A list of the data, created empty when the seed has none. This and the finds hold the state's
     * lock, as the server's handlers do, so a test reading meanwhile neither replaces a list a
     * handler just created nor walks one that it is changing.
     */
    public synchronized JsonArray list(String name) {
        JsonElement list = data.get(name);
        if (list == null || !list.isJsonArray()) {
            list = new JsonArray();
            data.add(name, list);
        }
        return list.getAsJsonArray();
    }

    /** The first item of the list whose field equals the value (compared as text). */
    public synchronized JsonObject find(String listName, String field, Object value) {
        for (JsonElement item : list(listName)) {
            if (matches(item.getAsJsonObject(), field, value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    public synchronized JsonArray findAll(String listName, String field, Object value) {
        JsonArray result = new JsonArray();
        for (JsonElement item : list(listName)) {
            if (matches(item.getAsJsonObject(), field, value)) {
                result.add(item);
            }
        }
        return result;
    }

    public boolean remove(String listName, String field, Object value) {
        JsonArray list = list(listName);
        for (int i = 0; i < list.size(); i++) {
            if (matches(list.get(i).getAsJsonObject(), field, value)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    static boolean matches(JsonObject item, String field, Object value) {
        JsonElement own = item.get(field);
        if (own == null || own.isJsonNull() || value == null) {
            return false;
        }
        String text = own.isJsonPrimitive() ? own.getAsString() : own.toString();
        String wanted = String.valueOf(value);
        if (text.equals(wanted)) {
            return true;
        }
        try {
            return Double.parseDouble(text) == Double.parseDouble(wanted);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** One more than the largest number in the field over the list (1 for an empty list). */
    public long nextId(String listName, String field) {
        long max = 0;
        for (JsonElement item : list(listName)) {
            JsonElement id = item.getAsJsonObject().get(field);
            if (id != null && id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber()) {
                max = Math.max(max, id.getAsLong());
            }
        }
        return max + 1;
    }

    /** The organisation with this id. */
    public JsonObject org(long orgId) {
        return find("orgs", "id", orgId);
    }

    public long now() {
        return System.currentTimeMillis();
    }

    /** A random hex string of the given number of bytes. */
    public String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    public int randomInt(int bound) {
        return random.nextInt(bound);
    }

    /** The code last sent to this phone, or null; for tests that play the user reading the SMS. */
    public synchronized String lastSmsCode(String phone) {
        SentCode sent = smsCodes.get(phone);
        return sent == null ? null : sent.code;
    }
}
