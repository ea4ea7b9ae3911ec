/*
 * The local web server that hands the offline caches to the web player: on 127.0.0.1:PORT it
 * answers GET <path> with the file of that absolute path below the root folder (getServerPath),
 * so the page reads a cache at "http://127.0.0.1:PORT" + rootDir/cacheFileDir + "/<file>".
 * Byte ranges are served for media. One server runs in the process; a second start finds it running.
 */
package cn.briretix.yxt.base.localserver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.briretix.yxt.util.app.YxtAppUtil;
import cn.briretix.yxt.util.logger.YXTLog;

/**
 * Instances share the static socket and pool, so any instance can stop a server another started.
 */
public class LocalWebServer {
    private static final String TAG = "LocalWebServer";
    /**
     * Fixed port on the loopback address only; if another process holds it, start fails.
     */
    public static final int PORT = 18080;

    /**
     * Both fields are read and written only under the LocalWebServer.class lock, and are null when
     * stopped.
     */
    private static ServerSocket serverSocket;
    private static ExecutorService workers;

    /**
     * Both methods are always posted to the main looper, never called on the starting thread.
     */
    public interface onServerStartListener {
        void onStart();

        void onFailed();
    }

    /** The root folder of what the server hands out (the caches lie below it). */
    public static String getServerPath() {
        return new File(YxtAppUtil.getContext().getFilesDir(), "localserver").getPath();
    }

    /**
     * Takes the same lock as start and stop, so it never sees a half-started server.
     */
    public boolean isRunning() {
        synchronized (LocalWebServer.class) {
            return serverSocket != null && !serverSocket.isClosed();
        }
    }

    /**
     * Binding happens under the lock, so of two concurrent starts only one binds; the other finds
     * it running and still gets onStart.
     */
    public void startServer(Context context, onServerStartListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        synchronized (LocalWebServer.class) {
            if (isRunning()) {
                main.post(listener::onStart);
                return;
            }
            try {
                new File(getServerPath()).mkdirs();
                // Backlog 50; the root folder is created first so later lookups under it have a
                // base.
                serverSocket = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                YXTLog.e(TAG, "startServer: " + e);
                main.post(listener::onFailed);
                return;
            }
            workers = Executors.newCachedThreadPool();
            // The accept loop gets its own references, so stopServer clearing the fields, or a
            // later start replacing them, does not change which socket it serves.
            ServerSocket socket = serverSocket;
            ExecutorService pool = workers;
            pool.execute(() -> accept(socket, pool));
        }
        // Posted outside the lock, once the accept loop has been queued.
        main.post(listener::onStart);
    }

    /**
     * Closing the socket makes the blocked accept throw and end its loop. shutdown lets requests
     * already running finish, and a second call is a no-op.
     */
    public void stopServer() {
        synchronized (LocalWebServer.class) {
            if (serverSocket == null) {
                return;
            }
            try {
                serverSocket.close();
            } catch (IOException e) {
                YXTLog.e(TAG, "stopServer: " + e);
            }
            workers.shutdown();
            serverSocket = null;
            workers = null;
        }
    }

    /**
     * Runs on a pool thread and gives each connection its own pool thread; a closed socket or a
     * shut-down pool ends the loop.
     */
    private static void accept(ServerSocket socket, ExecutorService pool) {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                pool.execute(() -> answer(client));
            } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                return;
            }
        }
    }

    /**
     * One request per connection: the request line, then headers up to the blank line, keeping
     * only Range. try-with-resources closes the socket on every path.
     */
    private static void answer(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String request = in.readLine();
            String range = null;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring("range:".length()).trim();
                }
            }
            OutputStream out = socket.getOutputStream();
            // For "GET /data/x/a.mp4?t=1 HTTP/1.1", parts[1] is the file path; any other method,
            // or an empty request, gets 405.
            String[] parts = request == null ? new String[0] : request.split(" ");
            if (parts.length < 2 || !"GET".equals(parts[0])) {
                head(out, "405 Method Not Allowed", "text/plain", 0, null);
                return;
            }
            // The query is dropped and the path URL-decoded; it is an absolute filesystem path,
            // not one relative to the root.
            String path = URLDecoder.decode(parts[1].split("\\?")[0], "UTF-8");
            File root = new File(getServerPath()).getCanonicalFile();
            // Both are made canonical so ".." segments and links are resolved before the prefix
            // test; folders and missing files get 404.
            File file = new File(path).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath()) || !file.isFile()) {
                head(out, "404 Not Found", "text/plain", 0, null);
                return;
            }
            long length = file.length();
            long start = 0;
            long end = length - 1;
            // Only "bytes=" ranges are honoured. On a 1000-byte file, "bytes=100-199" gives 100
            // bytes with "bytes 100-199/1000", and "bytes=100-" runs to byte 999. An end past the
            // file is clipped to 999.
            boolean partial = range != null && range.startsWith("bytes=");
            if (partial) {
                String[] bounds = range.substring("bytes=".length()).split("-", -1);
                start = bounds[0].isEmpty() ? 0 : Long.parseLong(bounds[0]);
                end = bounds.length > 1 && !bounds[1].isEmpty() ? Math.min(Long.parseLong(bounds[1]), end) : end;
            }
            // The type is guessed from the file name; an unknown extension is sent as
            // application/octet-stream.
            String type = java.net.URLConnection.guessContentTypeFromName(file.getName());
            head(out, partial ? "206 Partial Content" : "200 OK", type == null ? "application/octet-stream" : type,
                    end - start + 1, partial ? "bytes " + start + "-" + end + "/" + length : null);
            try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
                data.seek(start);
                byte[] buffer = new byte[64 * 1024];
                long left = end - start + 1;
                // Copies in 64 KB chunks and stops early if the file ends sooner than its length
                // said.
                while (left > 0) {
                    int read = data.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (read < 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    left -= read;
                }
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            YXTLog.e(TAG, "answer: " + e);
        }
    }

    /**
     * Every answer closes the connection and allows any origin, so the web player's page can read
     * the files.
     */
    private static void head(OutputStream out, String status, String type, long length, String contentRange)
            throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n")
                .append("Content-Type: ").append(type).append("\r\n")
                .append("Content-Length: ").append(length).append("\r\n")
                .append("Accept-Ranges: bytes\r\n")
                .append("Access-Control-Allow-Origin: *\r\n")
                .append("Connection: close\r\n");
        if (contentRange != null) {
            head.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
