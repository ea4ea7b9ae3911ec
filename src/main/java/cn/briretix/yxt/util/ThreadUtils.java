/*
 * Keeps one Handler on the main Looper, created when the class loads, for posting work from other
 * threads.
 */
package cn.briretix.yxt.util;

import android.os.Handler;
import android.os.Looper;

/** 主线程工具。 */
public class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** 在主线程执行：已在主线程时立即执行，否则投递到主线程。 */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
