/*
 * Logs memory-pressure signals and forwards trim events to Glide's memory cache. Application and
 * activity callbacks always log a warning line. In the main process only, device-memory and
 * Java-heap summaries follow, and Application snapshots and proactive stress logs are each limited
 * to one per 30 seconds under synchronized(this). startWebMemoryPolling reruns
 * checkAndLogIfMemoryStressed on the main thread every intervalMs for each activity. It keeps a
 * reference count under webPollLock, so each start needs a matching stop, and ON_DESTROY clears
 * the polling for that activity.
 */
package cn.briretix.yxt.base.memory

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock

import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import cn.briretix.yxt.util.activity.ActivityManagerUtil
import cn.briretix.yxt.util.logger.YXTLog

import com.bumptech.glide.Glide

import java.lang.ref.WeakReference
import java.util.Locale
import java.util.WeakHashMap

import kotlin.math.roundToInt

/**
 * 内存观测与 Glide 缓存联动。
 * 设备内存与 Java 堆的详细快照仅在**主进程**输出；其它进程仍输出 trim 级别、生命周期状态与 Glide 联动。
 *
 * 主动轮询（[startWebMemoryPolling]）与 [checkAndLogIfMemoryStressed] 读取 `ActivityManager` 后，
 * 若系统 [ActivityManager.MemoryInfo.lowMemory] 或可用内存不高于 [ActivityManager.MemoryInfo.threshold]，
 * 或 Java 堆利用率 ≥ [JAVA_HEAP_PRESSURE_RATIO_PERCENT]%，即视为「内存紧张」并输出；仅满足后者时同样打日志。
 */
object MemoryPressureHelper {

    private const val LOG_TAG = "MemoryPressure"
    /**
     * 5 × 60 × 1000 = 300,000 ms, which is five minutes.
     */
    const val WEB_MEMORY_POLL_INTERVAL_MS = 5 * 60 * 1000L
    /**
     * Compared with the rounded percentage using >=, so exactly 85 counts: 217.6 MB used of a 256
     * MB max rounds to 85 and is stressed.
     */
    private const val JAVA_HEAP_PRESSURE_RATIO_PERCENT = 85

    /** 主动紧张日志的最小输出间隔 */
    private const val PROACTIVE_STRESS_LOG_MIN_INTERVAL_MS = 30_000L

    private val mainHandler = Handler(Looper.getMainLooper())

    /** 与详情快照为独立节流，避免「紧张日志」影响 snapshot */
    @Volatile
    private var lastProactiveStressLogUptimeMs: Long = 0L

    private val webPollLock = Any()

    /**
     * runnable is the scheduled check, and its identity marks the live poll; observer is removed
     * when polling stops; refCount counts starts not yet matched by a stop.
     */
    private data class WebPollState(
        val runnable: Runnable,
        val observer: DefaultLifecycleObserver,
        var refCount: Int
    )

    /**
     * Keys are held weakly, and the runnable and observer reach the activity only through a
     * WeakReference, so an entry does not keep its own activity alive; the map itself is not
     * thread-safe, so every access goes through webPollLock.
     */
    private val webPollStates = WeakHashMap<ComponentActivity, WebPollState>()

    /**
     * 记录 [Application.onTrimMemory]；主进程内按 level 节流输出设备内存与 Java 堆快照。
     *
     * 非主进程仅输出一行 `onTrimMemory`（含 level 名称与 mainProcess=false）。
     */
    @JvmStatic
    fun onApplicationTrimMemory(application: Application, level: Int) {
        val levelName = trimLevelName(level)
        val processDetail = formatMainProcessSuffix(application)
        YXTLog.w(LOG_TAG, "Application onTrimMemory level=$level ($levelName)$processDetail")
        if (!isMainProcess(application)) {
            return
        }
        // TRIM_MEMORY_UI_HIDDEN and unknown levels produce no snapshot.
        if (!shouldEmitApplicationDetailedSnapshot(level)) {
            return
        }
        val now = SystemClock.uptimeMillis()
        // The check and the update happen together under the lock, so two concurrent trims cannot
        // both pass: after a snapshot at uptime 100,000 ms, a call at 120,000 is skipped and one
        // at 130,000 emits.
        synchronized(this) {
            if (now - lastApplicationDetailedSnapshotUptimeMs >= APPLICATION_DETAILED_SNAPSHOT_MIN_INTERVAL_MS) {
                lastApplicationDetailedSnapshotUptimeMs = now
                logDeviceMemorySummary(application)
                logJavaHeapSummary("Application")
            }
        }
    }

    /**
     * 记录当前 Activity 上的 [ComponentCallbacks2.onTrimMemory] 及生命周期状态，并联动 Glide。
     */
    @JvmStatic
    fun onActivityTrimMemory(activity: ComponentActivity, level: Int) {
        val levelName = trimLevelName(level)
        val currentState = activity.lifecycle.currentState
        YXTLog.w(
            LOG_TAG,
            "Activity onTrimMemory class=${activity.javaClass.simpleName} level=$level ($levelName) lifecycle=$currentState"
        )
        notifyGlideOnActivityTrim(activity, level)
    }

    /**
     * Activity 的 onLowMemory 时触发：清空 Glide 内存缓存。
     *
     * 设备内存与 Java 堆快照仅在**主进程**输出。
     */
    @JvmStatic
    fun onActivityLowMemory(activity: ComponentActivity) {
        YXTLog.w(LOG_TAG, "Activity onLowMemory class=${activity.javaClass.simpleName}")
        // Glide requires clearMemory on the main thread, so this callback must arrive there.
        Glide.get(activity).clearMemory()
        if (isMainProcess(activity.applicationContext)) {
            logDeviceMemorySummary(activity.applicationContext)
            logJavaHeapSummary("Activity.onLowMemory")
        }
    }

    /**
     * 交给 [Glide.onTrimMemory]；UI 隐藏时额外 [Glide.clearMemory]。
     */
    private fun notifyGlideOnActivityTrim(activity: ComponentActivity, level: Int) {
        // Hiding the UI empties the whole memory cache first; every level is then also passed to
        // Glide's own trimming.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(activity).clearMemory()
        }
        Glide.get(activity).onTrimMemory(level)
    }

    /**
     * 设备内存或 Java 堆紧张时输出日志与快照（节流）。
     * 仅**主进程**内执行；非主进程直接返回。
     */
    @JvmStatic
    fun checkAndLogIfMemoryStressed(context: Context, reason: String) {
        val app = context.applicationContext
        if (!isMainProcess(app)) {
            return
        }
        val mi = readMemoryInfo(app) ?: return
        val deviceStressed = isDeviceMemoryStressed(mi)
        val heapUsedPercent = javaHeapUsedRatioPercent()
        val heapStressed = heapUsedPercent >= JAVA_HEAP_PRESSURE_RATIO_PERCENT
        if (!deviceStressed && !heapStressed) {
            return
        }
        val now = SystemClock.uptimeMillis()
        // synchronized is inline, so the return inside it leaves the whole function; checking and
        // stamping under one lock lets only one caller per 30 seconds reach the log.
        synchronized(this) {
            if (now - lastProactiveStressLogUptimeMs < PROACTIVE_STRESS_LOG_MIN_INTERVAL_MS) {
                return
            }
            lastProactiveStressLogUptimeMs = now
        }
        // availMem is shown in MB to one decimal: 1,610,612,736 bytes gives 1536.0.
        YXTLog.w(
            LOG_TAG,
            String.format(
                Locale.US,
                "memoryStress proactive reason=%s deviceLow=%s availMemMb=%.1f heapApprox=%d%%",
                reason,
                mi.lowMemory,
                mi.availMem.toDouble() / BYTES_PER_MB,
                heapUsedPercent
            )
        )
        logDeviceMemorySummary(app)
        logJavaHeapSummary("proactive.$reason")
    }

    /**
     * 按 [intervalMs] 轮询；同一 Activity 多次 [startWebMemoryPolling] 会引用计数，
     * 每次须成对 [stopWebMemoryPolling]。
     * 生命周期 [Lifecycle.Event.ON_DESTROY] 时会强制清理该 Activity 的全部轮询。
     */
    @JvmStatic
    fun startWebMemoryPolling(activity: ComponentActivity, intervalMs: Long) {
        // A non-positive interval is ignored and the reference count is left unchanged.
        if (intervalMs <= 0) {
            return
        }
        val runnableToSchedule: Runnable?
        synchronized(webPollLock) {
            val existing = webPollStates[activity]
            if (existing != null) {
                existing.refCount++
                runnableToSchedule = null
            } else {
                val ref = WeakReference(activity)
                // Declared before the lambda so the runnable can refer to itself, both to
                // reschedule and to compare against the map entry.
                var holder: Runnable? = null
                holder = Runnable {
                    // Once the activity is collected, the runnable returns without rescheduling,
                    // which ends the loop.
                    val a = ref.get() ?: return@Runnable
                    checkAndLogIfMemoryStressed(a.applicationContext, "webPoll:${a.javaClass.simpleName}")
                    // Reschedules only while the map still holds this exact runnable; after a
                    // stop, a forced stop or a later fresh start, an older runnable finishes its
                    // current run and stops.
                    val stillScheduled = synchronized(webPollLock) {
                        webPollStates[a]?.runnable === holder
                    }
                    if (stillScheduled) {
                        mainHandler.postDelayed(holder!!, intervalMs)
                    }
                }
                val observer = object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        val a = ref.get() ?: return
                        forceStopWebMemoryPolling(a)
                    }
                }
                // androidx Lifecycle requires addObserver and removeObserver on the main thread,
                // so start and stop must be called there.
                activity.lifecycle.addObserver(observer)
                webPollStates[activity] = WebPollState(holder!!, observer, 1)
                runnableToSchedule = holder
            }
        }
        // Posted after leaving the lock; the first check runs one interval after the start, not
        // immediately.
        if (runnableToSchedule != null) {
            mainHandler.postDelayed(runnableToSchedule, intervalMs)
        }
    }

    /**
     * 与 [startWebMemoryPolling] 成对调用时递减引用；引用计数归零才真正停止。
     */
    @JvmStatic
    fun stopWebMemoryPolling(activity: ComponentActivity) {
        val runnableToRemove: Runnable?
        synchronized(webPollLock) {
            val state = webPollStates[activity] ?: return
            // Two starts give refCount 2: the first stop leaves 1 and polling continues, and the
            // second reaches 0 and tears it down. A stop with no entry returns at once.
            state.refCount--
            if (state.refCount > 0) {
                return
            }
            webPollStates.remove(activity)
            activity.lifecycle.removeObserver(state.observer)
            runnableToRemove = state.runnable
        }
        // Removing the callbacks drops a pending run; a run already executing finds its runnable
        // gone from the map and does not reschedule.
        runnableToRemove?.let { mainHandler.removeCallbacks(it) }
    }

    /**
     * Used by the ON_DESTROY observer; it removes the entry whatever its count, so later stops for
     * the same activity find nothing and return.
     */
    private fun forceStopWebMemoryPolling(activity: ComponentActivity) {
        val runnableToRemove: Runnable?
        synchronized(webPollLock) {
            val state = webPollStates.remove(activity) ?: return
            activity.lifecycle.removeObserver(state.observer)
            runnableToRemove = state.runnable
        }
        runnableToRemove?.let { mainHandler.removeCallbacks(it) }
    }

    @JvmStatic
    fun trimLevelName(level: Int): String = when (level) {
        ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> "TRIM_MEMORY_COMPLETE"
        ComponentCallbacks2.TRIM_MEMORY_MODERATE -> "TRIM_MEMORY_MODERATE"
        ComponentCallbacks2.TRIM_MEMORY_BACKGROUND -> "TRIM_MEMORY_BACKGROUND"
        ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> "TRIM_MEMORY_UI_HIDDEN"
        ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> "TRIM_MEMORY_RUNNING_CRITICAL"
        ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> "TRIM_MEMORY_RUNNING_LOW"
        ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE -> "TRIM_MEMORY_RUNNING_MODERATE"
        else -> "OTHER($level)"
    }

    private fun isMainProcess(context: Context): Boolean {
        // An unknown process name counts as not main; the main process is the one whose name
        // exactly equals the package name.
        val processName = ActivityManagerUtil.getProcessName(context, Process.myPid()) ?: return false
        return context.packageName == processName
    }

    private fun formatMainProcessSuffix(context: Context): String =
        if (isMainProcess(context)) ", mainProcess=true" else ", mainProcess=false"

    private fun readMemoryInfo(context: Context): ActivityManager.MemoryInfo? {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return null
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        return mi
    }

    private fun isDeviceMemoryStressed(mi: ActivityManager.MemoryInfo): Boolean {
        if (mi.lowMemory) {
            return true
        }
        // A zero or negative threshold skips this test, so only lowMemory can then mark the
        // device; for example, 200 MB free under a 216 MB threshold counts as stressed.
        if (mi.threshold > 0 && mi.availMem <= mi.threshold) {
            return true
        }
        return false
    }

    /** Java 堆已用占最大逻辑堆 [Runtime.maxMemory] 的百分比（0~100），非系统级原生堆占比。 */
    private fun javaHeapUsedRatioPercent(): Int {
        val r = Runtime.getRuntime()
        val max = r.maxMemory()
        // Returns 0 instead of dividing by a non-positive max.
        if (max <= 0) {
            return 0
        }
        val used = r.totalMemory() - r.freeMemory()
        // used / max as a rounded percent: 200 MB used of 256 MB is 78.125, rounded to 78.
        return ((used.toDouble() / max) * 100.0).roundToInt()
    }

    private fun logDeviceMemorySummary(context: Context) {
        val mi = readMemoryInfo(context)
        if (mi == null) {
            YXTLog.w(LOG_TAG, "deviceMem: ActivityManager unavailable")
            return
        }
        val availMb = mi.availMem.toDouble() / BYTES_PER_MB
        val thresholdMb = mi.threshold.toDouble() / BYTES_PER_MB
        YXTLog.w(
            LOG_TAG,
            String.format(
                Locale.US,
                "deviceMem: availMemMb=%.1f lowMemory=%s thresholdMb=%.1f",
                availMb,
                mi.lowMemory,
                thresholdMb
            )
        )
    }

    private fun logJavaHeapSummary(stage: String) {
        val r = Runtime.getRuntime()
        val max = r.maxMemory()
        val used = r.totalMemory() - r.freeMemory()
        // Here -1 marks an unusable max, where javaHeapUsedRatioPercent returns 0 for the same
        // case.
        val usedPercent = if (max > 0) ((used.toDouble() / max) * 100.0).roundToInt() else -1
        YXTLog.w(
            LOG_TAG,
            "$stage javaHeap: usedMb=${bytesToMb(used)} maxMb=${bytesToMb(max)} usedApprox=$usedPercent%"
        )
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the device locale.
     */
    private fun bytesToMb(bytes: Long): String =
        String.format(Locale.US, "%.1f", bytes.toDouble() / BYTES_PER_MB)

    /**
     * Only the running and background levels qualify, and UI_HIDDEN is left out; the suppression
     * covers several of these constants being deprecated in recent Android SDKs.
     */
    @Suppress("DEPRECATION")
    private fun shouldEmitApplicationDetailedSnapshot(level: Int): Boolean =
        level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE ||
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
            level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND ||
            level == ComponentCallbacks2.TRIM_MEMORY_MODERATE ||
            level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE

    private const val BYTES_PER_MB = 1024L * 1024L

    /** Application 侧详情快照的最小输出间隔 */
    private const val APPLICATION_DETAILED_SNAPSHOT_MIN_INTERVAL_MS = 30_000L

    @Volatile
    private var lastApplicationDetailedSnapshotUptimeMs: Long = 0L
}
