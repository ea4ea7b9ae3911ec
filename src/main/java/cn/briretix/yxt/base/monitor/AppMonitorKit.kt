/*
 * Starts and stops app-wide monitoring by wiring foreground, window-mode, memory, capture and
 * optional network detectors to one dispatcher that passes events to registered listeners. start
 * must run before enableNetworkDetector or onMultiWindowModeChanged do anything: it stores the
 * application and the normalized config, builds the detectors under this object's lock, and then
 * registers the platform callbacks outside the lock. Detector callbacks update the shared
 * SnapshotStore, which currentSnapshot reads. Listeners are removed either by their token or when
 * their LifecycleOwner is destroyed. stop tears all of this down, and start can then be called
 * again.
 */
package cn.briretix.yxt.base.monitor

import android.app.Activity
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.content.ComponentCallbacks
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import cn.briretix.yxt.base.monitor.detector.CaptureDetector
import cn.briretix.yxt.base.monitor.detector.ForegroundTracker
import cn.briretix.yxt.base.monitor.detector.KitActivityCallbacks
import cn.briretix.yxt.base.monitor.detector.MemoryDetector
import cn.briretix.yxt.base.monitor.detector.NetworkDetector
import cn.briretix.yxt.base.monitor.detector.WindowModeDetector
import cn.briretix.yxt.base.monitor.detector.WindowModeTracker
import cn.briretix.yxt.base.monitor.dispatcher.AppMonitorDispatcher
import cn.briretix.yxt.base.monitor.dispatcher.SnapshotStore
import cn.briretix.yxt.base.monitor.scheduler.HandlerMonitorScheduler
import cn.briretix.yxt.base.monitor.scheduler.MonitorScheduler

/**
 * App 级监听能力总入口。
 *
 * ```
 * App.onCreate    -> AppMonitorKit.instance.start(app, AppMonitorConfig())
 * Activity        -> AppMonitorKit.instance.register(listener, lifecycleOwner)
 * 需要网络监听-> AppMonitorKit.instance.enableNetworkDetector()
 * 分屏上报 -> AppMonitorKit.instance.onMultiWindowModeChanged(activity, isInMultiWindow)
 * ```
 */
class AppMonitorKit(
    internal val scheduler: MonitorScheduler = HandlerMonitorScheduler(),
) {

    private val dispatcher = AppMonitorDispatcher(scheduler)
    private val snapshotStore = SnapshotStore()

    /**
     * These three fields are volatile so that reads outside synchronized, as in
     * onMultiWindowModeChanged, see the values written under the lock by start and stop.
     */
    @Volatile
    private var application: Application? = null

    @Volatile
    private var started: Boolean = false

    @Volatile
    private var config: AppMonitorConfig = AppMonitorConfig()

    /**
     * The detector references are non-null only between start and stop; stop nulls them, so the
     * next start builds fresh instances.
     */
    private var activityCallbacks: KitActivityCallbacks? = null
    private var memoryDetector: MemoryDetector? = null
    private var windowModeDetector: WindowModeDetector? = null
    private var networkDetector: NetworkDetector? = null
    private var captureDetector: CaptureDetector? = null

    /**
     * This lock guards only lifecycleBindings; stop takes it nested inside the object lock.
     */
    private val lifecycleLock = Any()
    /**
     * Keyed by token id. An entry lives from a lifecycle-bound register until unregister or stop,
     * and the task that register posts checks for it before adding its observer.
     */
    private val lifecycleBindings = HashMap<Long, LifecycleBinding>()

    /**
     * A call while already started is logged and ignored. The platform calls are made after
     * leaving the lock, and if any of them throws, stop undoes the partial setup so that start can
     * be tried again.
     */
    fun start(application: Application, config: AppMonitorConfig = AppMonitorConfig()) {
        val normalized = config.normalized()
        val callbacksToRegister: ActivityLifecycleCallbacks
        val memoryToRegister: ComponentCallbacks
        val captureToAttach: CaptureDetector
        synchronized(this) {
            if (started) {
                MonitorLogger.w(this, "start ignored: already started")
                return
            }
            this.application = application
            this.config = normalized
            // The snapshot is reset with the current elapsed realtime, so its timestamps count
            // from this start.
            snapshotStore.reset(scheduler.elapsedRealtime())
            wireDetectors()
            // wireDetectors has just assigned these fields, so the !! cannot fail; they are copied
            // to locals so they can be used after the lock is released.
            callbacksToRegister = activityCallbacks!!
            memoryToRegister = memoryDetector!!
            captureToAttach = captureDetector!!
            started = true
        }
        try {
            application.registerComponentCallbacks(memoryToRegister)
            application.registerActivityLifecycleCallbacks(callbacksToRegister)
            captureToAttach.attach()
        } catch (t: Throwable) {
            MonitorLogger.e(this, "start register callbacks failed", t)
            stop()
            return
        }
        MonitorLogger.i(this, "start")
    }

    /**
     * 显式开启网络监听。
     * 需要在 [start] 之后调用；未调用则不会创建 NetworkDetector。
     */
    fun enableNetworkDetector() {
        synchronized(this) {
            // application is read once into a local, so the null check and the later use see the same
            // value.
            val app = application
            if (!started || app == null) {
                MonitorLogger.w(this, "enableNetworkDetector ignored: not started")
                return
            }
            // A repeated call reuses the existing detector and only enables it again, so no second
            // NetworkDetector is created.
            val existing = networkDetector
            if (existing != null) {
                existing.enable()
                return
            }
            val detector = NetworkDetector(app, scheduler, config.networkDebounceMs, snapshotStore, emit("NetworkDetector"))
            networkDetector = detector
            detector.enable()
        }
        MonitorLogger.i(this, "enableNetworkDetector")
    }

    /**
     * All state is swapped out under the lock and the teardown calls run outside it. A call while
     * not started returns at once, so a second stop does nothing.
     */
    fun stop() {
        val app: Application?
        val callbacks: ActivityLifecycleCallbacks?
        val memory: ComponentCallbacks?
        val network: NetworkDetector?
        val capture: CaptureDetector?
        val bindings: List<LifecycleBinding>
        synchronized(this) {
            if (!started) return
            started = false
            app = application
            application = null
            config = AppMonitorConfig()
            callbacks = activityCallbacks
            memory = memoryDetector
            network = networkDetector
            capture = captureDetector
            activityCallbacks = null
            memoryDetector = null
            networkDetector = null
            captureDetector = null
            windowModeDetector = null
            snapshotStore.reset(0L)
            dispatcher.clear()
            // Clearing the bindings here means a task posted by register finds no entry, so it
            // unregisters the token instead of adding its observer.
            bindings = synchronized(lifecycleLock) {
                val list = lifecycleBindings.values.toList()
                lifecycleBindings.clear()
                list
            }
        }
        capture?.stop()
        network?.stop()
        if (app != null) {
            try {
                if (callbacks != null) app.unregisterActivityLifecycleCallbacks(callbacks)
                if (memory != null) app.unregisterComponentCallbacks(memory)
            } catch (t: Throwable) {
                MonitorLogger.e(this, "stop unregister callbacks failed", t)
            }
        }
        // Observers are removed directly on the calling thread here, while unregister posts the
        // removal through the scheduler.
        for (b in bindings) b.lifecycle.removeObserver(b.observer)
        MonitorLogger.i(this, "stop")
    }

    /**
     * 通用强监听器必须显式 [unregister]。
     */
    fun register(listener: AppMonitorListener): AppMonitorToken {
        val token = dispatcher.register(listener)
        MonitorLogger.w(this, "register strong-ref token=${token.id}, must unregister")
        return token
    }

    /**
     * An owner that is already DESTROYED gets AppMonitorToken.INVALID and nothing is registered.
     * Otherwise the listener is registered at once and the lifecycle observer is added in a posted
     * task.
     */
    fun register(listener: AppMonitorListener, lifecycleOwner: LifecycleOwner): AppMonitorToken {
        if (lifecycleOwner.lifecycle.currentState === Lifecycle.State.DESTROYED) {
            MonitorLogger.w(this, "register skipped: Lifecycle DESTROYED")
            return AppMonitorToken.INVALID
        }
        val token = dispatcher.register(listener)
        val lifecycle = lifecycleOwner.lifecycle
        val observer = object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // On destroy the observer removes itself and unregisters the token. unregister
                // then finds the binding and posts a second removeObserver.
                owner.lifecycle.removeObserver(this)
                unregister(token)
            }
        }
        synchronized(lifecycleLock) {
            lifecycleBindings[token.id] = LifecycleBinding(lifecycle, observer)
        }
        // The posted task checks the binding and the lifecycle state again, so an unregister, a
        // stop or a destroy that happens before it runs leads to cleanup rather than a dangling
        // observer.
        scheduler.post {
            val stillRegistered = synchronized(lifecycleLock) {
                lifecycleBindings[token.id] != null
            }
            if (!stillRegistered || lifecycle.currentState === Lifecycle.State.DESTROYED) {
                unregister(token)
                return@post
            }
            try {
                lifecycle.addObserver(observer)
            } catch (t: Throwable) {
                MonitorLogger.e(this, "addObserver failed token=${token.id}", t)
                unregister(token)
            }
        }
        MonitorLogger.i(this, "register lifecycle token=${token.id}")
        return token
    }

    /**
     * Works for both kinds of token; a token from the plain register simply has no binding. The
     * dispatcher entry is removed first, then any observer is detached in a posted task.
     */
    fun unregister(token: AppMonitorToken) {
        if (!token.isValid) return
        val removed = dispatcher.unregister(token)
        MonitorLogger.i(this, "unregister token=${token.id} removed=$removed")
        val binding = synchronized(lifecycleLock) { lifecycleBindings.remove(token.id) }
        binding?.let { b ->
            scheduler.post { b.lifecycle.removeObserver(b.observer) }
        }
    }

    /**
     * Does not check started; after stop this returns the snapshot that was reset with a 0
     * baseline.
     */
    fun currentSnapshot(): AppMonitorSnapshot = snapshotStore.current()

    internal fun dispatch(event: AppMonitorEvent) {
        dispatcher.dispatch(event, "AppMonitorKit")
    }

    /**
     * Each detector gets a closure tagged with its own source name, which is passed to the
     * dispatcher with every event.
     */
    private fun emit(from: String): (AppMonitorEvent) -> Unit = { dispatcher.dispatch(it, from) }

    /** 业务侧分屏回调：透传给 WindowModeDetector。 */
    fun onMultiWindowModeChanged(activity: Activity, isInMultiWindowMode: Boolean) {
        // Calls made before start or after stop are dropped.
        if (!started) return
        windowModeDetector?.onMultiWindowModeChanged(activity, isInMultiWindowMode)
    }

    /**
     * Called only from start, inside the lock. The foreground callbacks update the snapshot before
     * dispatching, so a listener that reads currentSnapshot while handling the event sees the new
     * visibility. The window tracker feeds window mode into the snapshot and its active state into
     * ForegroundTracker.
     */
    private fun wireDetectors() {
        val foreground = ForegroundTracker(scheduler, callbacks = object : ForegroundTracker.Callbacks {
            override fun onForeground(payload: AppLifecyclePayload) {
                snapshotStore.update { it.copy(appState = AppVisibility.FOREGROUND, updatedAtElapsedRealtime = payload.atElapsedRealtime) }
                dispatcher.dispatch(AppMonitorEvent.AppForeground(payload), "ForegroundTracker")
            }

            override fun onBackground(payload: AppLifecyclePayload) {
                snapshotStore.update { it.copy(appState = AppVisibility.BACKGROUND, updatedAtElapsedRealtime = payload.atElapsedRealtime) }
                dispatcher.dispatch(AppMonitorEvent.AppBackground(payload), "ForegroundTracker")
            }
        })
        val windowTracker = WindowModeTracker(
            dispatch = emit("WindowModeTracker"),
            onSnapshot = { isMulti ->
                snapshotStore.update { it.copy(windowMode = if (isMulti) WindowMode.MULTI_WINDOW else WindowMode.REGULAR, updatedAtElapsedRealtime = scheduler.elapsedRealtime()) }
            },
            onSplitActive = foreground::onSplitActive,
        )
        val splitDetector = WindowModeDetector(windowTracker, foreground::onSplitWindowFocus)
        windowModeDetector = splitDetector
        memoryDetector = MemoryDetector(scheduler, emit("MemoryDetector"))
        captureDetector = CaptureDetector(scheduler, snapshotStore, emit("CaptureDetector"))
        // One activity-callbacks object feeds the foreground tracker, the window-mode detector and
        // the capture detector.
        activityCallbacks = KitActivityCallbacks(foreground, splitDetector, captureDetector!!)
    }

    /**
     * Pairs a lifecycle with its observer so that either unregister or stop can detach the
     * observer later.
     */
    private data class LifecycleBinding(
        val lifecycle: Lifecycle,
        val observer: DefaultLifecycleObserver,
    )

    /**
     * Kotlin's default lazy is synchronized, so only one shared instance is created, using the
     * default HandlerMonitorScheduler.
     */
    companion object {
        @JvmStatic
        val instance: AppMonitorKit by lazy { AppMonitorKit() }
    }
}
