/*
 * Folds per-activity start and stop calls into one app-level foreground or background state and
 * reports each transition through Callbacks. Every input updates the started counter or a
 * split-screen flag and then calls reconcile. reconcile cancels any pending confirmation and
 * either publishes foreground at once or schedules publishBackground after confirmWindowMs.
 * publishBackground re-checks the state when it runs, so a start that arrives inside the window
 * keeps the app in foreground. Each payload carries the time since the previous opposite
 * transition, measured from anchorElapsedMs.
 */
package cn.briretix.yxt.base.monitor.detector

import androidx.annotation.MainThread
import cn.briretix.yxt.base.monitor.AppLifecyclePayload
import cn.briretix.yxt.base.monitor.MonitorLogger
import cn.briretix.yxt.base.monitor.scheduler.MonitorScheduler

/**
 * 跨 Activity 前后台聚合。
 *
 * onStart 使 startedCount 加一,onStop 减一。startedCount 归零后预约后台确认,
 * 在 [BACKGROUND_CONFIRM_WINDOW_MS] 内若有新的 onStart 则取消确认,保持前台。
 * 时长仅相对上一次成功发出的前/后台事件计算。
 *
 * 多窗口/分屏:[onSplitActive] 置位时,另由 [onSplitWindowFocus] 的焦点变化参与调和——
 * 分屏下失去窗口焦点按后台处理,确认时 [publishBackground] 再次校验 inForeground()。
 *
 * 主线程语义:@MainThread 调用,确认定时器走 MonitorScheduler,无锁。
 */
internal class ForegroundTracker(
    private val scheduler: MonitorScheduler,
    private val confirmWindowMs: Long = BACKGROUND_CONFIRM_WINDOW_MS,
    private val callbacks: Callbacks
) {

    private var startedCount = 0
    private var anchorElapsedMs = 0L
    private var isForeground = false
    private var splitActive = false
    /**
     * Starts true so that, outside split screen, focus never affects inForeground.
     */
    private var splitHasFocus = true
    private var topActivityClass: String? = null
    /**
     * A single Runnable instance, so removeCallbacks in reconcile cancels exactly the pending
     * confirmation.
     */
    private val confirmBackground = Runnable { publishBackground() }

    /**
     * 分屏状态切换:状态未变化时忽略;退出分屏时恢复焦点 gate,随后重新调和前后台。
     */
    @MainThread
    fun onSplitActive(active: Boolean) {
        if (splitActive == active) return
        splitActive = active
        if (!active) splitHasFocus = true // 退出分屏=解除焦点 gate, 后续 inForeground 只看 startedCount
        reconcile()
    }

    /**
     * 分屏焦点变化:仅分屏生效期间、且焦点态真有变化时触发。失去焦点会预约后台确认,
     * 确认时 [publishBackground] 再次复核 inForeground()。
     */
    @MainThread
    fun onSplitWindowFocus(hasFocus: Boolean) {
        if (!splitActive || splitHasFocus == hasFocus) return
        splitHasFocus = hasFocus
        reconcile()
    }

    @MainThread
    fun onStarted(rawTopActivity: String?) {
        val firstOfProcess = startedCount == 0
        startedCount += 1
        topActivityClass = rawTopActivity
        // The count rose from zero while the app is still marked foreground, so the pending
        // background confirmation is about to be cancelled by reconcile.
        if (firstOfProcess && isForeground) {
            MonitorLogger.i(this, "background confirm canceled count=$startedCount")
        }
        reconcile()
    }

    @MainThread
    fun onStopped() {
        // Stops without a matching start are ignored, so the count never goes negative.
        if (startedCount <= 0) return
        startedCount -= 1
        reconcile()
    }

    /**
     * Example: one started activity in split screen without focus gives false, and zero started
     * activities gives false regardless of focus.
     */
    private fun inForeground(): Boolean = startedCount > 0 && (!splitActive || splitHasFocus)

    /** 统一调和:取消已预约的后台确认;前台则补发前台事件,否则在仍为前台时预约后台确认。 */
    private fun reconcile() {
        scheduler.removeCallbacks(confirmBackground)
        if (inForeground()) {
            if (!isForeground) {
                if (splitActive) MonitorLogger.i(this, "split focus back")
                publishForeground()
            }
        } else if (isForeground) { // 已判后台不再重复预约
            // Only scheduled while the app is still marked foreground, so an app already reported
            // in background is not confirmed again.
            scheduler.postDelayed(confirmBackground, confirmWindowMs)
        }
    }

    private fun publishForeground() {
        val now = scheduler.elapsedRealtime()
        // Null on the first foreground because the anchor is still 0; otherwise, for example,
        // background at 5000 ms and foreground at 8000 ms gives 3000.
        val dur = anchorElapsedMs.takeIf { it > 0L && !isForeground }?.let { now - it }
        isForeground = true
        anchorElapsedMs = now
        callbacks.onForeground(
            AppLifecyclePayload(
                atElapsedRealtime = now,
                lastBackgroundDurationMs = dur,
                topActivityName = topActivityClass
            )
        )
    }

    private fun publishBackground() {
        // 后台通告的唯一入口:确认时再次复核状态。
        if (!inForeground() && isForeground) {
            if (splitActive && startedCount > 0) MonitorLogger.i(this, "split focus left")
            val now = scheduler.elapsedRealtime()
            val dur = anchorElapsedMs.takeIf { it > 0L }?.let { now - it }
            isForeground = false
            anchorElapsedMs = now
            callbacks.onBackground(
                AppLifecyclePayload(
                    atElapsedRealtime = now,
                    lastForegroundDurationMs = dur,
                    topActivityName = topActivityClass
                )
            )
        }
    }

    interface Callbacks {
        fun onForeground(payload: AppLifecyclePayload)
        fun onBackground(payload: AppLifecyclePayload)
    }
}
