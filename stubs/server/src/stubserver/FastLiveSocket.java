/*
 * Part of the backend stand-in (see StubServer): the fast-live WebSocket, which the JDK's HTTP
 * server can't serve. It runs on a port of its own over TLS (wss://127.0.0.1:<port>, the
 * certificate of stubs/server/fastlive-tls.p12) with the served Java-WebSocket library; getLiveUrl
 * answers its host and port. A connection is let in with a signature that getUpimeSign handed out
 * for the meeting, still valid. Commands are "c" or "m" followed by a JSON array:
 *   in:  c[1,name,...] login; c[21] room settings -> c[3003,{...}], c[199,false];
 *        c[22] members -> c[3004,[...]]; c[23] chat so far -> m[1,{...}] each;
 *        c[24|25,bit] set / clear a room option (teachers) -> c[24|25,bit,options] to the room;
 *        c[60,{connectType,from,to}] live connect -> the same, with startTime and leftTime, to the
 *        two users it names (from, to), and c[3004,...] to the room when a connection ends, and
 *        to all but its student when one starts (the student has the c60, and a member list would
 *        start its board again); c[3004,...] lists each student's connect status as these set it
 *        (invited, requesting, connecting) and since when;
 *        c[13,minutes] the teacher extends the class -> c[13,minutes] to the room;
 *        m[1,{content,...}] a chat message -> m[1,{...,messageId,userId,userName,realTime}] to the room;
 *        m[3,{messageId}] its sender or a teacher takes a line back -> m[3,{messageId,userId,role}];
 *        c[3010,{timer,offline}] a teacher starts a sign-in -> c[3010,{cmd:{id,startTime},timer,state:1}]
 *        to the room (and, with offline, to whoever comes in while it goes on);
 *        c[3011,{id}] a student signs in, once, while it goes on -> c[3012,{id,loginName,name,signTime,isOnline}];
 *        c[3020,{cmd:{id,sequence,type},timer,choices}] a teacher puts a quiz -> the same with
 *        startTime and answerCount to the room; c[3021,{id,answer}] a student answers, once ->
 *        c[3020,...] again with the new answerCount.
 *   out: c[3006,count] and c[3004,...] to the room whenever someone comes or goes.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

final class FastLiveSocket extends WebSocketServer {

    /** Room option bit: students may apply for a live connection. */
    static final int ALLOW_CONNECT = 2048;
    /** Room option bit: the online count is shown. */
    static final int SHOW_ONLINE_NUM = 4096;
    static final int CHAT_MAX_LEN = 200;
    static final long CONNECT_ANSWER_MS = 30_000;

    /** One meeting's viewers, options, live connections and chat. */
    private static final class Room {
        final Map<WebSocket, JsonObject> members = new LinkedHashMap<>();
        int options = ALLOW_CONNECT | SHOW_ONLINE_NUM;
        /** Each student's live connect as the c60 commands set it (INVITING, REQUESTING, CONNECTING), and since when. */
        final Map<String, String> connectStatus = new HashMap<>();
        final Map<String, Long> connected = new HashMap<>();
        final List<JsonObject> chat = new ArrayList<>();
        int lastMessageId;
        JsonObject signIn;
        final Map<String, Long> signedIn = new LinkedHashMap<>();
        JsonObject quiz;
        final Map<String, String> answers = new HashMap<>();
    }

    private final State state;
    private final Map<String, Room> rooms = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    private FastLiveSocket(State state) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.state = state;
        setReuseAddr(true);
    }

    static FastLiveSocket start(State state) throws Exception {
        FastLiveSocket socket = new FastLiveSocket(state);
        socket.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls()));
        socket.start();
        if (!socket.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("fast-live socket did not start");
        }
        return socket;
    }

    private static SSLContext tls() throws Exception {
        char[] password = "stubserver".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.tls", "stubs/server/fastlive-tls.p12"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Map<String, String> query = new HashMap<>();
        String resource = handshake.getResourceDescriptor();
        int mark = resource.indexOf('?');
        for (String pair : mark < 0 ? new String[0] : resource.substring(mark + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        synchronized (state) {
            JsonObject signed = state.liveSigns.get(query.get("signature"));
            String asked = query.get("meetingId");
            JsonObject live = asked == null ? null : LiveApi.byMeeting(state, asked);
            if (signed == null || live == null || !asked.equals(signed.get("meetingId").getAsString())
                    || signed.get("validBegin").getAsLong() + signed.get("validTime").getAsLong() * 1000 < state.now()) {
                conn.close(4001, "signature refused");
                return;
            }
            // One room a meeting, whichever of its ids the viewer came with.
            String meetingId = live.get("meetingId").getAsString();
            JsonObject member = new JsonObject();
            member.addProperty("meetingId", meetingId);
            member.addProperty("loginName", signed.get("loginName").getAsString());
            JsonObject user = state.find("users", "loginName", signed.get("loginName").getAsString());
            member.addProperty("teacher", user != null && user.get("userType").getAsInt() != 1);
            member.addProperty("name", user == null ? signed.get("loginName").getAsString() : user.get("name").getAsString());
            conn.setAttachment(member);
            Room room = rooms.computeIfAbsent(meetingId, id -> new Room());
            room.members.put(conn, member);
            count(room);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        JsonObject member = conn.getAttachment();
        if (member == null) {
            return;
        }
        synchronized (state) {
            Room room = rooms.get(member.get("meetingId").getAsString());
            if (room != null && room.members.remove(conn) != null) {
                count(room);
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject member = conn.getAttachment();
        if (member == null || message.length() < 3) {
            return;
        }
        JsonArray cmd;
        try {
            cmd = JsonParser.parseString(message.substring(1)).getAsJsonArray();
        } catch (RuntimeException e) {
            return;
        }
        synchronized (state) {
            Room room = rooms.get(member.get("meetingId").getAsString());
            if (room == null) {
                return;
            }
            if (message.charAt(0) == 'm') {
                chat(room, member, cmd);
            } else if (message.charAt(0) == 'c') {
                command(conn, room, member, cmd);
            }
        }
    }

    private void command(WebSocket conn, Room room, JsonObject member, JsonArray cmd) {
        boolean teacher = member.get("teacher").getAsBoolean();
        switch (cmd.get(0).getAsInt()) {
            case 1:
                if (cmd.size() > 1) {
                    member.add("name", cmd.get(1));
                }
                break;
            case 21: {
                JsonObject settings = new JsonObject();
                settings.add("liveConnectType", LiveApi.byMeeting(state, member.get("meetingId").getAsString()).get("liveConnectType"));
                settings.addProperty("isAllowLiveConnect", (room.options & ALLOW_CONNECT) != 0);
                settings.addProperty("chatMsgMaxLen", CHAT_MAX_LEN);
                conn.send("c" + array(3003, settings));
                conn.send("c" + array(199, false));
                if (room.signIn != null && room.signIn.get("offline").getAsBoolean() && signInGoesOn(room)) {
                    conn.send("c" + array(3010, room.signIn));
                }
                break;
            }
            case 22:
                conn.send("c" + array(3004, users(room)));
                break;
            case 23:
                room.chat.forEach(line -> conn.send("m" + array(1, line)));
                break;
            case 24:
            case 25:
                if (teacher && cmd.size() > 1) {
                    int bit = cmd.get(1).getAsInt();
                    room.options = cmd.get(0).getAsInt() == 24 ? room.options | bit : room.options & ~bit;
                    broadcast(room, "c" + array(cmd.get(0).getAsInt(), bit, room.options));
                }
                break;
            case 13:
                if (teacher && cmd.size() > 1) {
                    JsonObject live = LiveApi.byMeeting(state, member.get("meetingId").getAsString());
                    live.addProperty("endTime", live.get("endTime").getAsLong() + cmd.get(1).getAsLong() * 60_000);
                    broadcast(room, "c" + array(13, cmd.get(1)));
                }
                break;
            case 60:
                connect(room, member, cmd.get(1).getAsJsonObject());
                break;
            case 3010:
                if (teacher && cmd.size() > 1) {
                    JsonObject asked = cmd.get(1).getAsJsonObject();
                    JsonObject id = new JsonObject();
                    id.addProperty("id", (room.signIn == null ? 0 : room.signIn.getAsJsonObject("cmd").get("id").getAsInt()) + 1);
                    id.addProperty("startTime", state.now());
                    room.signIn = new JsonObject();
                    room.signIn.add("cmd", id);
                    room.signIn.addProperty("timer", asked.get("timer").getAsInt());
                    room.signIn.addProperty("state", 1);
                    room.signIn.addProperty("offline", asked.has("offline") && asked.get("offline").getAsBoolean());
                    room.signedIn.clear();
                    broadcast(room, "c" + array(3010, room.signIn));
                }
                break;
            case 3011: {
                String name = member.get("loginName").getAsString();
                if (!teacher && cmd.size() > 1 && signInGoesOn(room) && !room.signedIn.containsKey(name)
                        && cmd.get(1).getAsJsonObject().get("id").getAsInt() == room.signIn.getAsJsonObject("cmd").get("id").getAsInt()) {
                    room.signedIn.put(name, state.now());
                    JsonObject user = state.find("users", "loginName", name);
                    JsonObject signed = new JsonObject();
                    signed.addProperty("id", user == null ? 0 : user.get("myid").getAsInt());
                    signed.addProperty("loginName", name);
                    signed.add("name", member.get("name"));
                    signed.addProperty("signTime", state.now());
                    signed.addProperty("isOnline", true);
                    broadcast(room, "c" + array(3012, signed));
                }
                break;
            }
            case 3020:
                if (teacher && cmd.size() > 1) {
                    room.quiz = cmd.get(1).getAsJsonObject().deepCopy();
                    room.quiz.getAsJsonObject("cmd").addProperty("startTime", state.now());
                    room.quiz.getAsJsonObject("cmd").addProperty("answerCount", 0);
                    room.answers.clear();
                    broadcast(room, "c" + array(3020, room.quiz));
                }
                break;
            case 3021: {
                JsonObject answer = cmd.size() > 1 ? cmd.get(1).getAsJsonObject() : null;
                String name = member.get("loginName").getAsString();
                if (!teacher && answer != null && room.quiz != null && !room.answers.containsKey(name)
                        && answer.get("id").getAsInt() == room.quiz.getAsJsonObject("cmd").get("id").getAsInt()) {
                    room.answers.put(name, answer.get("answer").getAsString());
                    room.quiz.getAsJsonObject("cmd").addProperty("answerCount", room.answers.size());
                    broadcast(room, "c" + array(3020, room.quiz));
                }
                break;
            }
            default:
                break;
        }
    }

    /** Live connect: 1 invite (teacher), 2 apply (student, if allowed), 3 accept, 4/14 end, 5 refuse. */
    private void connect(Room room, JsonObject member, JsonObject event) {
        int type = event.get("connectType").getAsInt();
        boolean teacher = member.get("teacher").getAsBoolean();
        if ((type == 1 || type == 5) && !teacher || type == 2 && (room.options & ALLOW_CONNECT) == 0) {
            return;
        }
        JsonObject out = event.deepCopy();
        out.addProperty("startTime", state.now());
        out.addProperty("leftTime", CONNECT_ANSWER_MS);
        send(room, "c" + array(60, out), Arrays.asList(str(event, "from"), str(event, "to"))::contains);
        String student = teacher ? str(event, "to") : member.get("loginName").getAsString();
        if (student == null) {
            return;
        } else if (type >= 1 && type <= 3) {
            room.connectStatus.put(student, type == 1 ? "INVITING" : type == 2 ? "REQUESTING" : "CONNECTING");
            room.connected.put(student, state.now());
        } else if (type == 4 || type == 5 || type == 14) {
            room.connectStatus.remove(student);
            room.connected.remove(student);
        }
        if (type == 3 || type == 4 || type == 14) {
            send(room, "c" + array(3004, users(room)), name -> type != 3 || !name.equals(student));
        }
    }

    private boolean signInGoesOn(Room room) {
        return room.signIn != null && room.signIn.getAsJsonObject("cmd").get("startTime").getAsLong()
                + room.signIn.get("timer").getAsLong() * 1000 > state.now();
    }

    private void chat(Room room, JsonObject member, JsonArray cmd) {
        if (cmd.size() < 2 || !cmd.get(1).isJsonObject()) {
            return;
        }
        if (cmd.get(0).getAsInt() == 3) {
            recall(room, member, cmd.get(1).getAsJsonObject());
            return;
        }
        if (cmd.get(0).getAsInt() != 1) {
            return;
        }
        JsonObject line = cmd.get(1).getAsJsonObject().deepCopy();
        String content = str(line, "messageContent");
        if (content == null || content.isEmpty() || content.length() > CHAT_MAX_LEN) {
            return;
        }
        line.addProperty("messageId", ++room.lastMessageId);
        line.addProperty("userId", member.get("loginName").getAsString());
        line.addProperty("userName", member.get("name").getAsString());
        line.addProperty("realTime", state.now());
        room.chat.add(line);
        broadcast(room, "m" + array(1, line));
    }

    /** A line taken back leaves the chat so far; its sender or a teacher may take it back. */
    private void recall(Room room, JsonObject member, JsonObject asked) {
        JsonElement id = asked.get("messageId");
        String name = member.get("loginName").getAsString();
        boolean teacher = member.get("teacher").getAsBoolean();
        for (JsonObject line : room.chat) {
            if (id != null && line.get("messageId").equals(id) && (teacher || name.equals(line.get("userId").getAsString()))) {
                room.chat.remove(line);
                JsonObject out = new JsonObject();
                out.add("messageId", id);
                out.addProperty("userId", line.get("userId").getAsString());
                out.addProperty("role", teacher ? "speaker" : "listener");
                broadcast(room, "m" + array(3, out));
                return;
            }
        }
    }

    private JsonArray users(Room room) {
        JsonArray users = new JsonArray();
        for (JsonObject member : room.members.values()) {
            String name = member.get("loginName").getAsString();
            JsonObject user = new JsonObject();
            user.addProperty("userId", name);
            user.addProperty("role", member.get("teacher").getAsBoolean() ? "speaker" : "listener");
            user.addProperty("liveConnectStatus", room.connectStatus.getOrDefault(name, "INIT"));
            user.addProperty("connectStartTime", room.connected.get(name));
            users.add(user);
        }
        return users;
    }

    private void count(Room room) {
        broadcast(room, "c" + array(3006, room.members.size()));
        broadcast(room, "c" + array(3004, users(room)));
    }

    /** Sends to each open member whose login name passes the given test. */
    private static void send(Room room, String text, Predicate<String> to) {
        room.members.forEach((conn, each) -> {
            if (conn.isOpen() && to.test(each.get("loginName").getAsString())) {
                conn.send(text);
            }
        });
    }

    private static void broadcast(Room room, String text) {
        for (WebSocket conn : room.members.keySet()) {
            if (conn.isOpen()) {
                conn.send(text);
            }
        }
    }

    private static String str(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonArray array(Object... items) {
        return StubServer.GSON.toJsonTree(items).getAsJsonArray();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("fast-live socket: " + ex);
    }
}
