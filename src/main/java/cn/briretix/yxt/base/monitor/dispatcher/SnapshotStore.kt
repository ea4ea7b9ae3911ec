/*
 * Holds the latest AppMonitorSnapshot in a volatile field, so current() reads it without locking.
 * update performs a read-modify-write under the store's own monitor. The initial snapshot and
 * every reset use background visibility, a regular window, no configuration change and unsupported
 * capture.
 */
package cn.briretix.yxt.base.monitor.dispatcher

import android.os.SystemClock
import cn.briretix.yxt.base.monitor.AppMonitorSnapshot
import cn.briretix.yxt.base.monitor.AppVisibility
import cn.briretix.yxt.base.monitor.CaptureState
import cn.briretix.yxt.base.monitor.WindowMode

class SnapshotStore {
    @Volatile
    private var snapshot: AppMonitorSnapshot = defaultSnapshot(0L)

    fun current(): AppMonitorSnapshot = snapshot

    fun reset(updatedAtElapsedRealtime: Long = SystemClock.elapsedRealtime()) {
        snapshot = defaultSnapshot(updatedAtElapsedRealtime)
    }

    fun update(transform: (AppMonitorSnapshot) -> AppMonitorSnapshot) {
        synchronized(this) {
            // The transform runs while the lock is held and receives the latest value, so updates
            // apply one after another.
            snapshot = transform(snapshot)
        }
    }

    private fun defaultSnapshot(updatedAtElapsedRealtime: Long): AppMonitorSnapshot {
        return AppMonitorSnapshot(
            appState = AppVisibility.BACKGROUND,
            windowMode = WindowMode.REGULAR,
            networkConnected = false,
            capture = CaptureState.UNSUPPORTED,
            updatedAtElapsedRealtime = updatedAtElapsedRealtime
        )
    }
}
