/*
 * Watches for screenshots on API 34 and later by keeping one Activity.ScreenCaptureCallback
 * registered on the most recently started activity. Each system notification becomes a
 * ScreenCaptureChanged event, which is posted through the scheduler to dispatch. attach records
 * the initial capture state in the snapshot store, while the lifecycle hooks forwarded by
 * KitActivityCallbacks move the registration between activities. The callback and its activity
 * live in two fields that are set together after a successful registration and cleared together by
 * unregisterCurrent.
 */
package cn.briretix.yxt.base.monitor.detector

import android.app.Activity
import android.os.Build
import android.view.WindowManager
import androidx.annotation.RequiresApi
import cn.briretix.yxt.base.monitor.AppMonitorEvent
import cn.briretix.yxt.base.monitor.CaptureKind
import cn.briretix.yxt.base.monitor.CapturePayload
import cn.briretix.yxt.base.monitor.CapturePhase
import cn.briretix.yxt.base.monitor.CaptureState
import cn.briretix.yxt.base.monitor.MonitorLogger
import cn.briretix.yxt.base.monitor.dispatcher.SnapshotStore
import cn.briretix.yxt.base.monitor.scheduler.MonitorScheduler
import java.lang.ref.WeakReference

/**
 * 截屏感知:Android 14+ 由系统主动通知截屏。本类负责:
 * 1. 注册 [Activity.ScreenCaptureCallback] → 截屏事件(SCREENSHOT);
 * 2. [attach] 初始化状态(API34+ = IDLE，<34 = UNSUPPORTED)。
 *
 * ## ScreenCaptureCallback 回调时机/线程
 * 回调在注册时传入的 Executor 上执行,订阅绑定到该 Activity,因此我们跟随
 * *当前顶层* Activity 重新注册。本实现用 `mainExecutor`,事件再经调度器发出。
 * 在 [onActivityStopped] / [stop] 中主动反注册残留 callback。
 *
 * ## FLAG_SECURE 行为
 * 若当前 Activity 窗口设置了 `WindowManager.LayoutParams.FLAG_SECURE`,系统不会
 * 触发 [Activity.ScreenCaptureCallback]。注册不会因此失败,此处仅记录警告日志。
 */
internal class CaptureDetector(
    internal val scheduler: MonitorScheduler,
    private val snapshotStore: SnapshotStore,
    private val dispatch: (AppMonitorEvent) -> Unit
) {

    /**
     * Stored as Any and cast back in unregisterCurrent, so the field type never names the API 34
     * class; it is non-null only while a registration is live.
     */
    private var screenshotCallback: Any? = null // boxed Activity.ScreenCaptureCallback(API34)
    /**
     * Weak, so the registration does not keep a finished activity alive; if the activity has been
     * collected, unregisterCurrent just drops the callback.
     */
    private var registeredActivity: WeakReference<Activity>? = null

    /** 初始化状态机:API34+ 可监听(IDLE),否则 UNSUPPORTED。 */
    fun attach() {
        val supported = Build.VERSION.SDK_INT >= MIN_SCREENSHOT_SDK
        snapshotStore.update {
            it.copy(
                capture = if (supported) CaptureState.IDLE else CaptureState.UNSUPPORTED,
                updatedAtElapsedRealtime = scheduler.elapsedRealtime()
            )
        }
        if (!supported) {
            MonitorLogger.unsupported(this, "screen_capture", "API ${Build.VERSION.SDK_INT} < $MIN_SCREENSHOT_SDK")
        }
    }

    /**
     * 由 [KitActivityCallbacks] 在 onActivityStarted 转发:跟随当前顶层 Activity 注册
     * 截屏 callback。同进程换 Activity 时反注册旧的、注册新的。
     */
    fun onActivityStarted(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        // Restarting the activity that already holds a live registration is a no-op, so one
        // activity never gets the callback twice.
        if (registeredActivity?.get() === activity && screenshotCallback != null) return
        // Removing the old registration first keeps at most one activity registered at a time.
        unregisterCurrent()
        registerOn(activity)
    }

    /** onActivityStopped:若停止的是当前注册的 Activity,反注册。 */
    fun onActivityStopped(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        if (registeredActivity?.get() === activity) unregisterCurrent()
    }

    /** 停止监听:反注册当前 callback。 */
    fun stop() {
        unregisterCurrent()
    }

    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    private fun registerOn(activity: Activity) {
        val name = activity.javaClass.simpleName
        val callback = Activity.ScreenCaptureCallback {
            // Posting hands dispatch to the scheduler instead of running it inside the system
            // callback on the main executor.
            scheduler.post {
                dispatch(
                    AppMonitorEvent.ScreenCaptureChanged(
                        CapturePayload(CapturePhase.SCREENSHOT, CaptureKind.SCREENSHOT)
                    )
                )
            }
        }
        try {
            // FLAG_SECURE 诊断:安全窗口下系统不调本回调,注册仍进行。这里仅记录,不否决注册。
            if (isFlagSecure(activity)) {
                MonitorLogger.w(
                    this,
                    "FLAG_SECURE set, system will not notify screenshot activity=$name"
                )
            }
            // 在 mainExecutor 上执行 => 回调直接在主线程,再经调度器派发事件。
            activity.registerScreenCaptureCallback(activity.mainExecutor, callback)
            // These fields are set only after registration returns; if it throws they stay null,
            // so the next start of the same activity tries again.
            screenshotCallback = callback
            registeredActivity = WeakReference(activity)
            MonitorLogger.i(this, "register screen capture activity=$name")
        } catch (t: Throwable) {
            MonitorLogger.degraded(this, "screen_capture", "registerScreenCaptureCallback failed")
            MonitorLogger.e(this, "registerScreenCaptureCallback failed activity=$name", t)
        }
    }

    /** Activity 窗口是否设置 FLAG_SECURE(安全窗口,系统将不会通知截屏)。 */
    private fun isFlagSecure(activity: Activity): Boolean {
        return try {
            // A missing window, missing attributes or any exception counts as not secure, so this
            // check can only add a warning and never blocks registration.
            val win = activity.window ?: return false
            val flags = win.attributes?.flags ?: 0
            (flags and WindowManager.LayoutParams.FLAG_SECURE) != 0
        } catch (_: Throwable) {
            false
        }
    }

    private fun unregisterCurrent() {
        val activity = registeredActivity?.get()
        val cb = screenshotCallback
        // Cleared before the system call, so even if unregistering throws, the detector is left
        // unregistered and a later start registers afresh.
        registeredActivity = null
        screenshotCallback = null
        // The SDK check also guards the cast, since ScreenCaptureCallback exists only from API 34.
        if (activity != null && cb != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            try {
                activity.unregisterScreenCaptureCallback(cb as Activity.ScreenCaptureCallback)
                MonitorLogger.i(this, "unregister screen capture activity=${activity.javaClass.simpleName}")
            } catch (t: Throwable) {
                MonitorLogger.e(this, "unregisterScreenCaptureCallback failed", t)
            }
        }
    }

    companion object {
        private const val MIN_SCREENSHOT_SDK = 34
    }
}
