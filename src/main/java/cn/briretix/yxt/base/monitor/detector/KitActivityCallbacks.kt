/*
 * Registers as the single lifecycle listener and fans each activity event out to the window-mode,
 * foreground and capture detectors in a fixed order. On start, window mode is updated before the
 * foreground counter; on stop, the foreground counter is updated first. Each forward is wrapped
 * separately, so an exception in one detector is logged and the others still run. Destruction
 * reuses the capture and window-mode stop hooks to drop anything still held for that activity.
 */
package cn.briretix.yxt.base.monitor.detector

import android.app.Activity
import android.app.Application
import android.os.Bundle
import cn.briretix.yxt.base.monitor.MonitorLogger

/**
 * 单一 `ActivityLifecycleCallbacks` 入口,把每个 Activity 的生命周期转发给各 detector。
 *
 * **每个子调用独立 try/catch,隔离失败**:一项失败仅记日志,
 * 其余 detector 照常接收事件。
 */
internal class KitActivityCallbacks(
    private val foreground: ForegroundTracker,
    private val windowMode: WindowModeDetector,
    private val capture: CaptureDetector
) : Application.ActivityLifecycleCallbacks {

    /** 逐个子调用隔离：一项抛异常只记日志，不阻断后续 detector，事件不丢。 */
    private inline fun runCatching(where: String, block: () -> Unit) {
        // The two-argument calls resolve to this member rather than the standard library
        // runCatching; a failure is logged with its label and swallowed, and no Result is
        // returned.
        try {
            block()
        } catch (t: Throwable) {
            // 隔离：host 自身埋点问题不崩进程，其余 detector 不受影响不丢事件。
            MonitorLogger.e(this, "$where failed", t)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        runCatching("onActivityStarted.windowMode") { windowMode.onActivityStarted(activity) }
        // Only the activity's class name reaches the tracker, which uses it as topActivityClass in
        // its payloads.
        runCatching("onActivityStarted.foreground") { foreground.onStarted(activity.javaClass.name) }
        runCatching("onActivityStarted.capture") { capture.onActivityStarted(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
        runCatching("onActivityResumed.windowMode") { windowMode.onActivityResumed(activity) }
    }

    override fun onActivityPaused(activity: Activity) { /* not used */ }

    override fun onActivityStopped(activity: Activity) {
        runCatching("onActivityStopped.foreground") { foreground.onStopped() }
        runCatching("onActivityStopped.windowMode") { windowMode.onActivityStopped(activity) }
        runCatching("onActivityStopped.capture") { capture.onActivityStopped(activity) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        runCatching("onActivityDestroyed.capture") { capture.onActivityStopped(activity) }
        runCatching("onActivityDestroyed.windowMode") { windowMode.onActivityStopped(activity) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { /* not used */ }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { /* not used */ }
}
