/*
 * Formats monitor log lines as the caller's name followed by the message, and sends them through
 * YXTLog under one fixed tag. Each level helper wraps its call in log, which swallows any
 * Throwable, so logging never throws into callers. event, unsupported and degraded only build
 * message text and then go through i or w.
 */
package cn.briretix.yxt.base.monitor

import cn.briretix.yxt.util.logger.YXTLog

/**
 * AppMonitorKit 专用日志封装。
 *
 * 约束：
 * - tag 固定为 [APP_MONITOR_KIT_LOG_TAG]。
 * - from 可传字符串，或任意对象（自动提取简单类名）。
 * - 日志失败必须吞掉。
 */
internal object MonitorLogger {

    fun i(from: Any, msg: String) = log {
        YXTLog.i(APP_MONITOR_KIT_LOG_TAG, line(from, msg))
    }

    fun w(from: Any, msg: String) = log {
        YXTLog.w(APP_MONITOR_KIT_LOG_TAG, line(from, msg))
    }

    fun e(from: Any, msg: String, t: Throwable? = null) = log {
        val line = line(from, msg)
        if (t != null) {
            YXTLog.e(APP_MONITOR_KIT_LOG_TAG, line, t)
        } else {
            YXTLog.e(APP_MONITOR_KIT_LOG_TAG, line)
        }
    }

    fun event(from: Any, event: AppMonitorEvent) {
        i(from, "event ${event.logicalName} ${payloadSummary(event)}")
    }

    fun unsupported(from: Any, feature: String, reason: String) {
        w(from, "unsupported feature=$feature reason=$reason")
    }

    fun degraded(from: Any, feature: String, reason: String) {
        w(from, "degraded feature=$feature reason=$reason")
    }

    /**
     * A String is used as-is. Otherwise the class's simple name is used, falling back to the text
     * after the last dot of the full class name when the simple name is empty, as it is for
     * anonymous classes.
     */
    private fun sourceName(from: Any): String {
        if (from is String) return from
        val simple = from::class.java.simpleName
        return simple.ifEmpty { from::class.java.name.substringAfterLast('.') }
    }

    private fun line(from: Any, msg: String): String = "${sourceName(from)} $msg"

    /**
     * This when has no else branch and lists every event subtype, so any new AppMonitorEvent
     * subtype must get a branch here.
     */
    private fun payloadSummary(event: AppMonitorEvent): String = when (event) {
        is AppMonitorEvent.AppForeground ->
            "at=${event.payload.atElapsedRealtime} lastBgMs=${event.payload.lastBackgroundDurationMs} " +
                "top=${event.payload.topActivityName}"

        is AppMonitorEvent.AppBackground ->
            "at=${event.payload.atElapsedRealtime} lastFgMs=${event.payload.lastForegroundDurationMs} " +
                "top=${event.payload.topActivityName}"

        is AppMonitorEvent.WindowModeChanged ->
            "entered=${event.payload.entered} inMultiWindow=${event.payload.inMultiWindow} " +
                "inPip=${event.payload.inPip}"

        is AppMonitorEvent.NetworkChanged ->
            "at=${event.payload.atElapsedRealtime} connected=${event.payload.connected}"

        is AppMonitorEvent.SysMemoryWarning ->
            "level=${event.payload.level} name=${event.payload.levelName}"

        is AppMonitorEvent.ScreenCaptureChanged ->
            "phase=${event.payload.phase} kind=${event.payload.kind}"
    }

    /**
     * Because this is inline, the block runs in the caller's frame. Catching Throwable also
     * suppresses Errors raised by the logging call.
     */
    private inline fun log(block: () -> Unit) {
        try {
            block()
        } catch (_: Throwable) {
            // 吞日志异常，不影响主业务链路。
        }
    }
}
