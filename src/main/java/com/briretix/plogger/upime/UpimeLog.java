/*
 * The board SDK's log: every line goes to logcat and, once init has named a directory, is also
 * appended to a dated file there ("upime-yyyyMMdd.log"). init deletes the log files older than the
 * given age. Lines below the configured level are dropped.
 */
package com.briretix.plogger.upime;

import android.util.Log;

import com.briretix.xlog.LogConfiguration;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class UpimeLog {
    private static final String PREFIX = "upime-";
    private static volatile boolean initialized;
    private static volatile int logLevel = Integer.MIN_VALUE;
    private static File logDir;

    private UpimeLog() {
    }

    public static synchronized void init(LogConfiguration config, String dir, long maxAgeMillis, boolean withThreadInfo) {
        logLevel = config.logLevel;
        if (dir != null) {
            logDir = new File(dir);
            logDir.mkdirs();
            File[] files = logDir.listFiles();
            long now = System.currentTimeMillis();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().startsWith(PREFIX) && now - file.lastModified() > maxAgeMillis) {
                        file.delete();
                    }
                }
            }
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void i(String tag, Object msg) {
        write(Log.INFO, tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    private static void write(int priority, String tag, String msg) {
        if (priority < logLevel) {
            return;
        }
        Log.println(priority, tag == null ? "upime" : tag, String.valueOf(msg));
        File dir = logDir;
        if (dir == null) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT).format(now);
        synchronized (UpimeLog.class) {
            try (FileWriter writer = new FileWriter(new File(dir, PREFIX + day + ".log"), true)) {
                writer.write(time + " " + "VDIWE".charAt(Math.max(0, Math.min(4, priority - 2))) + "/" + tag + ": " + msg + "\n");
            } catch (IOException e) {
                Log.w("UpimeLog", "log file not written: " + e);
            }
        }
    }
}
