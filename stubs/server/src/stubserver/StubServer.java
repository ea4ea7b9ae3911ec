/*
 * Stand-in for the app's backend (the hosts EnvUtil points at), which can't be had: a small HTTP
 * server on the JDK's com.sun.net.httpserver. Every answer is computed from the in-memory State
 * (seeded from stubs/server/data.json) and the request. Each area of the backend is one Api class
 * registered in AREAS; a new area adds its file and one line there. Paths and shapes are listed in
 * stubs/server/README-endpoints.txt.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** The areas of the backend; each registers its paths. */
    private static final List<Api> AREAS = Arrays.asList(new Api[] {
            new StartApi(),
            new LoginApi(),
            new ClassApi(),
            new CourseApi(),
            new FileApi(),
            new UserApi(),
            new MessageApi(),
            new OrderApi(),
            new HomeworkApi(),
            new LiveApi(),
            new QaApi(),
            new WebApi(),
            new MineApi(),
            new NoticeApi(),
            new BoardApi(),
            new CacheApi(),
    });

    /** How many requests the log keeps. */
    private static final int LOG_SIZE = 500;

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One logged request: method, path (without query), query string and body. */
    public static final class LoggedRequest {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        LoggedRequest(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final State state;
    private FastLiveSocket socket;
    private final Map<String, Api.Handler> routes = new HashMap<>();
    private final Map<String, Api.Handler> prefixRoutes = new HashMap<>();
    private final Deque<LoggedRequest> log = new ArrayDeque<>();

    private StubServer(int port, State state) throws IOException {
        this.state = state;
        for (Api area : AREAS) {
            area.register(new Api.Routes() {
                @Override
                public void add(String path, Api.Handler handler) {
                    String key = normalize(path);
                    if (key.endsWith("/*")) {
                        prefixRoutes.put(key.substring(0, key.length() - 1), handler);
                    } else {
                        routes.put(key, handler);
                    }
                }
            });
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        try {
            socket = FastLiveSocket.start(state);
        } catch (Exception e) {
            throw new IOException("fast-live socket: " + e, e);
        }
        state.liveSocketPort = socket.getPort();
    }

    /** Starts the server on the given port (0 = a free port) with the seed data. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port, State.load());
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start: " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        try {
            socket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        executor.shutdownNow();
    }

    /** The in-memory state, for tests that look at what the app changed or read a sent SMS code. */
    public State state() {
        return state;
    }

    /** The last requests, oldest first. */
    public List<LoggedRequest> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The last logged request whose path ends with the given suffix, or null. */
    public LoggedRequest lastRequest(String pathSuffix) {
        List<LoggedRequest> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.endsWith(pathSuffix)) {
                return all.get(i);
            }
        }
        return null;
    }

    static String normalize(String path) {
        String p = path.replaceAll("/+", "/");
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            String path = normalize(exchange.getRequestURI().getPath());
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(raw, StandardCharsets.UTF_8);
            synchronized (log) {
                log.addLast(new LoggedRequest(exchange.getRequestMethod(), path, query, body));
                while (log.size() > LOG_SIZE) {
                    log.removeFirst();
                }
            }
            Api.Handler handler = routes.get(path);
            if (handler == null) {
                for (Map.Entry<String, Api.Handler> entry : prefixRoutes.entrySet()) {
                    if (path.startsWith(entry.getKey())) {
                        handler = entry.getValue();
                        break;
                    }
                }
            }
            if (handler == null) {
                send(exchange, 404, "application/json", Api.fail(404, "no such path: " + path).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = new Call(exchange, path, raw, state);
            Object answer;
            synchronized (state) {
                try {
                    answer = handler.handle(call);
                } catch (Call.Refused refused) {
                    answer = refused.toJson();
                }
            }
            if (answer instanceof Call.Bytes) {
                Call.Bytes bytes = (Call.Bytes) answer;
                send(exchange, bytes.status, bytes.contentType, bytes.data);
            } else {
                String json = answer instanceof JsonElement ? answer.toString() : GSON.toJson(answer);
                send(exchange, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", Api.fail(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** The start command: java stubserver.StubServer [port]; prints the url and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer server = start(port);
        System.out.println("stub server at " + server.url());
        Thread.currentThread().join();
    }
}
