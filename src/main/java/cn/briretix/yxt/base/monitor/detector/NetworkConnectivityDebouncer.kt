/*
 * Collapses rapid connectivity flips into one callback. Each change stores the newest value and
 * restarts a single delayed flush, which reports the value only if it differs from the last value
 * reported.
 */
package cn.briretix.yxt.base.monitor.detector

import cn.briretix.yxt.base.monitor.scheduler.MonitorScheduler

/**
 * 联通/断网翻转 debounce:每次变化重新预约 flush,[debounceMs] 内最后一次胜出,
 * 仅当值与上次发出的不同才回调。
 */
internal class NetworkConnectivityDebouncer(
    private val scheduler: MonitorScheduler,
    private val debounceMs: Long,
    private val onChanged: (Boolean) -> Unit
) {

    private var lastEmitted: Boolean? = null
    private var pendingActive: Boolean? = null
    private val flush = Runnable {
        val value = pendingActive ?: return@Runnable
        // Example: true was already emitted, then false and true arrive within debounceMs; the
        // flush sees true and stays silent.
        if (value != lastEmitted) {
            lastEmitted = value
            onChanged(value)
        }
    }

    /** 以当前状态为基线:不回调,并丢弃已有预约。 */
    fun seed(connected: Boolean) {
        // Seeding sets the baseline, so a later change to the same value produces no callback.
        lastEmitted = connected
        pendingActive = connected
        scheduler.removeCallbacks(flush)
    }

    /** 系统回调(刷新预约,debounceMs 内最后一次胜出)。 */
    fun onConnectedChanged(connected: Boolean) {
        pendingActive = connected
        scheduler.removeCallbacks(flush)
        scheduler.postDelayed(flush, debounceMs)
    }

    /** 注销:取消所有预约,状态清零。 */
    fun reset() {
        scheduler.removeCallbacks(flush)
        lastEmitted = null
        pendingActive = null
    }
}
