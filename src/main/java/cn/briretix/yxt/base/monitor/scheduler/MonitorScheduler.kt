/*
 * Abstracts immediate and delayed posting, cancelling, and the clock behind one interface.
 */
package cn.briretix.yxt.base.monitor.scheduler

interface MonitorScheduler {
    fun post(runnable: Runnable)

    fun postDelayed(runnable: Runnable, delayMs: Long)

    fun removeCallbacks(runnable: Runnable)

    fun elapsedRealtime(): Long
}
