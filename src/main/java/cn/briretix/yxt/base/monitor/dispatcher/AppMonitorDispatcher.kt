/*
 * Keeps a registry of listeners in registration order, each under an increasing id returned as a
 * token for later removal. dispatch logs the event at once, then posts its delivery through the
 * scheduler, so listeners run on the scheduler's thread rather than the caller's. Delivery copies
 * the listener list under the lock and calls each listener outside it. One listener's failure or
 * slowness is logged without stopping the others.
 */
package cn.briretix.yxt.base.monitor.dispatcher

import android.os.SystemClock
import cn.briretix.yxt.base.monitor.AppMonitorEvent
import cn.briretix.yxt.base.monitor.AppMonitorListener
import cn.briretix.yxt.base.monitor.AppMonitorToken
import cn.briretix.yxt.base.monitor.MonitorLogger
import cn.briretix.yxt.base.monitor.scheduler.MonitorScheduler

class AppMonitorDispatcher(private val scheduler: MonitorScheduler) {
    private val lock = Any()
    private val entries = LinkedHashMap<Long, AppMonitorListener>()
    /**
     * Ids start at 1 and only ever grow, so an id is never reused, even after clear.
     */
    private var nextId = 1L

    fun register(listener: AppMonitorListener): AppMonitorToken {
        val id = synchronized(lock) {
            val current = nextId
            nextId += 1L
            entries[current] = listener
            current
        }
        return AppMonitorToken(id)
    }

    fun unregister(token: AppMonitorToken): Boolean {
        // An invalid token returns false without taking the lock. The result is true only if the
        // id was still registered, so a second unregister with the same token returns false.
        if (!token.isValid) return false
        return synchronized(lock) { entries.remove(token.id) != null }
    }

    fun clear() {
        synchronized(lock) { entries.clear() }
    }

    fun dispatch(event: AppMonitorEvent, from: Any = this) {
        MonitorLogger.event(from, event)
        scheduler.post { deliverOnMain(event) }
    }

    private fun deliverOnMain(event: AppMonitorEvent) {
        // Iterating a copy lets listeners register or unregister during delivery without modifying
        // the map mid-iteration. Listeners added after the copy miss this event.
        val currentListeners = synchronized(lock) { entries.values.toList() }
        currentListeners.forEach { listener ->
            val startedAt = SystemClock.uptimeMillis()
            runCatching { listener.onAppMonitorEvent(event) }.onFailure { t ->
                MonitorLogger.e(this, "listener error logicalName=${event.logicalName}", t)
            }
            val elapsed = SystemClock.uptimeMillis() - startedAt
            // The time includes listener calls that threw. For example, a call taking exactly 500
            // ms is reported.
            if (elapsed >= SLOW_LISTENER_MS) {
                MonitorLogger.w(this, "slow listener ${elapsed}ms logicalName=${event.logicalName} ${listener.javaClass.name}")
            }
        }
    }

    companion object {
        private const val SLOW_LISTENER_MS = 500L
    }
}
