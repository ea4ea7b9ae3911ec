/*
 * Tracks whether the device has a default network and reports each change. enable() posts
 * enableOnMain to the scheduler, which reads the current connectivity, writes it to the snapshot
 * store and seeds the debouncer. It then registers a default network callback on the main looper,
 * and that callback feeds connected true or false into the debouncer. When the debouncer emits a
 * value, the snapshot is updated and a NetworkChanged event is dispatched. stop() unregisters the
 * callback and resets the debouncer, and after it the detector can't be enabled again.
 */
package cn.briretix.yxt.base.monitor.detector

import android.app.Application
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.os.Handler
import android.os.Looper
import cn.briretix.yxt.base.monitor.AppMonitorEvent
import cn.briretix.yxt.base.monitor.MonitorLogger
import cn.briretix.yxt.base.monitor.NetworkPayload
import cn.briretix.yxt.base.monitor.dispatcher.SnapshotStore
import cn.briretix.yxt.base.monitor.scheduler.MonitorScheduler
import cn.briretix.yxt.util.system.NetworkUtils

/** 网络变化检测器：默认网络的连接变化经 [debounceMs] 去抖再上报。 */
class NetworkDetector(
    private val application: Application,
    private val scheduler: MonitorScheduler,
    private val debounceMs: Long,
    private val snapshotStore: SnapshotStore,
    private val dispatch: (AppMonitorEvent) -> Unit,
) {
    /**
     * Holds the registered callback so stop can unregister it; stays null when registration failed
     * or never ran.
     */
    private var callback: NetworkCallback? = null
    /**
     * Guards against registering twice on repeated enable calls; set only after registration
     * succeeds, so a failed attempt can be retried by another enable.
     */
    private var enabled = false

    /**
     * Volatile so a stop from any thread is seen by the posted enableOnMain; it is never reset, so
     * once stopped the detector can't be enabled again.
     */
    @Volatile
    private var stopped = false

    /**
     * The emitted value is stamped with one elapsed-time reading, and that same connected/time
     * pair goes to both the snapshot and the event.
     */
    private val debouncer = NetworkConnectivityDebouncer(scheduler, debounceMs) { connected ->
        val now = scheduler.elapsedRealtime()
        snapshotStore.update { it.copy(networkConnected = connected, updatedAtElapsedRealtime = now) }
        dispatch(AppMonitorEvent.NetworkChanged(NetworkPayload(connected, now)))
    }

    fun enable() {
        // Registration is deferred, so enable returns before anything is registered; a stop before
        // the posted block runs makes it return early.
        scheduler.post { enableOnMain() }
    }

    private fun enableOnMain() {
        if (stopped || enabled) return
        val connectivityManager = application.getSystemService(ConnectivityManager::class.java)
        if (connectivityManager == null) {
            MonitorLogger.degraded(this, "network", "ConnectivityManager missing")
            return
        }

        // Any exception while reading the initial state counts as disconnected, so the snapshot
        // still gets a value.
        val initial = try {
            NetworkUtils.isNetworkConnected(application)
        } catch (t: Throwable) {
            MonitorLogger.e(this, "isNetworkConnected failed", t)
            false
        }
        val now = scheduler.elapsedRealtime()
        snapshotStore.update {
            it.copy(networkConnected = initial, updatedAtElapsedRealtime = now)
        }
        // Seeded with the value the snapshot already holds, before the callback is registered, so
        // no callback can reach the debouncer ahead of its starting state.
        debouncer.seed(initial)

        val nextCallback = object : NetworkCallback() {
            // Only a boolean is passed on and no network identity is kept, so switching from one
            // network to another feeds false and then true.
            override fun onAvailable(network: Network) {
                debouncer.onConnectedChanged(true)
            }

            override fun onLost(network: Network) {
                debouncer.onConnectedChanged(false)
            }
        }
        try {
            // The main-looper Handler delivers onAvailable and onLost on the main thread.
            synchronized(this) {
                if (stopped) return
                connectivityManager.registerDefaultNetworkCallback(nextCallback, Handler(Looper.getMainLooper()))
                // On an exception neither field changes, so stop has nothing to unregister and a later
                // enable can try again.
                callback = nextCallback
                enabled = true
            }
            MonitorLogger.i(this, "network detector enabled connected=$initial debounceMs=$debounceMs")
        } catch (t: Throwable) {
            MonitorLogger.degraded(this, "network", "registerDefaultNetworkCallback failed")
            MonitorLogger.e(this, "registerDefaultNetworkCallback failed", t)
        }
    }

    fun stop() {
        // Set first so that a still-pending enableOnMain returns without registering.
        stopped = true
        val connectivityManager = application.getSystemService(ConnectivityManager::class.java)
        val nextCallback = synchronized(this) { this.callback }
        if (connectivityManager != null && nextCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(nextCallback)
            } catch (t: Throwable) {
                MonitorLogger.e(this, "unregisterNetworkCallback failed", t)
            }
        }
        callback = null
        enabled = false
        // Reset after the callback is unregistered, so no later connectivity change reaches the
        // debouncer.
        debouncer.reset()
    }
}
