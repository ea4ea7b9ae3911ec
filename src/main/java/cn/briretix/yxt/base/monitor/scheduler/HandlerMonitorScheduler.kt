/*
 * Implements the scheduler with an Android Handler, which by default targets the main looper. Its
 * clock is elapsedRealtime, which keeps counting through deep sleep.
 */
package cn.briretix.yxt.base.monitor.scheduler

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

class HandlerMonitorScheduler(
    private val handler: Handler = Handler(Looper.getMainLooper())
) : MonitorScheduler {
    override fun post(runnable: Runnable) {
        handler.post(runnable)
    }

    override fun postDelayed(runnable: Runnable, delayMs: Long) {
        handler.postDelayed(runnable, delayMs)
    }

    override fun removeCallbacks(runnable: Runnable) {
        // Only pending posts of this same Runnable instance are removed.
        handler.removeCallbacks(runnable)
    }

    override fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()
}
