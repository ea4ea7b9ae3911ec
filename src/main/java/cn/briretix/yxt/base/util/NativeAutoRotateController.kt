/*
 * Connects web-page bridge calls to native screen orientation for a single page at a time. The
 * companion holds one process-wide OrientationEventListener and one settings ContentObserver, both
 * guarded by monitorLock and sent to whichever controller last called activate. Sensor readings
 * are reduced to four angles and count as confirmed only after they stay the same for 300 ms. A
 * confirmed angle is pushed to the page through JsUtil, and the screen is rotated only when the
 * bridge switch and the system auto-rotate setting are both on. setNativeRotation forces an
 * orientation without those checks, and release must run when the page leaves so the shared
 * listeners are torn down.
 */
package cn.briretix.yxt.base.util

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.database.ContentObserver
import android.graphics.Color
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.view.OrientationEventListener
import android.view.View
import android.view.WindowManager
import cn.briretix.yxt.commonui.util.screen.ScreenUtils
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.web.js.JsUtil
import cn.briretix.yxt.web.wrapper.IWebViewWrapper
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

/**
 * setNativeAutoRotate 原生能力控制器。
 *
 * - JSB：setNativeAutoRotate → autoRotate 开关
 * - 角度：对外仅通知四档角度（0/90/180/270），与传感器连续角/轴无关
 */
class NativeAutoRotateController {

    /**
     * Weak references, so a page that has gone away is not kept alive; each public entry point
     * replaces them with its own arguments.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var webViewRef: WeakReference<IWebViewWrapper>? = null

    /**
     * The bridge-side switch. It is combined with the system setting in canEffectivelyAutoRotate
     * and is reset by release.
     */
    private var jsbAutoRotateRequested = false

    /** 系统旋转开关 + JSB 开启时，当前页是否允许自动旋转 */
    private fun canEffectivelyAutoRotate(activity: Activity): Boolean {
        // Both conditions must hold: with the bridge on but the system rotation lock engaged this
        // returns false, so applyScreenOrientation and the notify callback do nothing.
        return jsbAutoRotateRequested && ScreenUtils.isAutoRotationEnabled(activity)
    }



    /** 页面进入前台时调用：记录本页引用，并启动旋转监听。 */
    fun onPageVisible(activity: Activity?, webView: IWebViewWrapper?) {
        // Both references are required, and the call is ignored without any log when either is
        // missing.
        if (activity == null || webView == null) return
        activityRef = WeakReference(activity)
        webViewRef = WeakReference(webView)
        // activate makes this controller the active one and replaces any earlier page's controller
        // as the receiver of sensor and setting events.
        activity.runOnUiThread { activate(this, activity) }

    }



    fun setNativeAutoRotate(activity: Activity?, webView: IWebViewWrapper?, params: String?) {
        if (activity == null || TextUtils.isEmpty(params)) return
        // A null result from a missing key, an empty array or bad JSON leaves all state unchanged.
        val autoRotate = parseAutoRotate(params!!) ?: return
        activityRef = WeakReference(activity)
        // The web view is optional here, and a null value keeps the earlier reference.
        if (webView != null) webViewRef = WeakReference(webView)

        activity.runOnUiThread {
            val systemAutoRotateOn = ScreenUtils.isAutoRotationEnabled(activity)
            // ANGLE_NOT_NOTIFIED (-1) means no angle has been confirmed since the listener was
            // last reset.
            val lastAngle = getLastNotifiedAngle()
            YXTLog.i(
                TAG,
                "setNativeAutoRotate autoRotate=$autoRotate, systemOn=$systemAutoRotateOn, lastNotifiedAngle=$lastAngle"
            )
            if (autoRotate) {
                jsbAutoRotateRequested = true
                // Activation happens even while the system lock is on, so the settings observer
                // can apply the angle as soon as the user turns rotation on.
                activate(this, activity)
                when {
                    !systemAutoRotateOn -> {
                        YXTLog.i(TAG, "jsb true but system auto-rotate off, wait system enable")
                    }
                    // A confirmed angle is applied at once, because onSharedOrientationChanged
                    // notifies only when the angle changes and might never fire again while the
                    // device stays still.
                    lastAngle != ANGLE_NOT_NOTIFIED -> {
                        applyScreenOrientation(activity, lastAngle)
                    }
                    else -> {
                        YXTLog.i(TAG, "jsb true & system on: wait for confirmed angle")
                    }
                }
            } else {
                // Turning the switch off leaves requestedOrientation as it is; only the status bar
                // is matched to the last confirmed angle.
                jsbAutoRotateRequested = false
                if (lastAngle != ANGLE_NOT_NOTIFIED) {
                    applyStatusBarForAngle(activity, lastAngle)
                }
            }

        }
    }

    fun setNativeRotation(activity: Activity?, webView: IWebViewWrapper?, params: String?) {
        if (activity == null || TextUtils.isEmpty(params)) {
            YXTLog.e(TAG, "setNativeRotation ignored: activity or params is empty")
            return
        }
        // Values other than 0, 90, 180 or 270 give null, and the request is dropped.
        val angle = parseNativeRotation(params!!) ?: return
        activityRef = WeakReference(activity)
        if (webView != null) webViewRef = WeakReference(webView)
        activity.runOnUiThread {
            // Checked again on the UI thread because the activity can start finishing between
            // posting and running.
            if (!canSafelyMutateUi(activity)) {
                YXTLog.i(TAG, "setNativeRotation skipped: activity finishing or destroyed")
                return@runOnUiThread
            }
            // This forced path ignores jsbAutoRotateRequested and the system auto-rotate setting.
            applyForcedScreenOrientation(activity, angle)
        }
    }

    private fun canSafelyMutateUi(activity: Activity): Boolean {
        return !activity.isFinishing && !activity.isDestroyed
    }

    /** 页面退出时调用：停止监听并清空本页状态。 */
    fun release() {
        jsbAutoRotateRequested = false
        // deactivate tears down the shared listeners only if this controller is still the active
        // one, so releasing an older page does not stop a newer page.
        deactivate(this)
        activityRef = null
        webViewRef = null
    }




    /** 系统旋转开关变化（由共享 ContentObserver 转发）。 */
    internal fun onSystemAutoRotateSettingChanged() {
        // Does nothing once the page's activity has been collected or released.
        val activity = activityRef?.get() ?: return
        activity.runOnUiThread {
            val systemAutoRotateOn = ScreenUtils.isAutoRotationEnabled(activity)
            YXTLog.i(
                TAG,
                "system auto-rotate changed: systemOn=$systemAutoRotateOn, jsbRequested=$jsbAutoRotateRequested"
            )
            // The orientation is reapplied only when both switches are on and an angle has already
            // been confirmed.
            if (!jsbAutoRotateRequested) return@runOnUiThread
            if (!systemAutoRotateOn) return@runOnUiThread
            val lastAngle = getLastNotifiedAngle()
            if (lastAngle != ANGLE_NOT_NOTIFIED) {
                applyScreenOrientation(activity, lastAngle)
            }
        }
    }

    private fun applyScreenOrientation(activity: Activity, angle: Int) {
        if (!canEffectivelyAutoRotate(activity)) {
            YXTLog.i(TAG, "applyScreenOrientation skipped: not effective")
            return
        }
        val target = toScreenOrientation(angle)
        // When the orientation already matches, the black backdrop and relayout are skipped, but
        // the status bar below is still updated.
        if (activity.requestedOrientation != target) {
            YXTLog.i(TAG, "applyScreenOrientation angle=$angle, target=$target")
            prepareBlackDecorForRotate(activity)
            activity.requestedOrientation = target
            // The web view is re-measured after the orientation request, and the reference is read
            // again inside the post because the view may be gone by then.
            webViewRef?.get()?.view?.post {
                val wv = webViewRef?.get()?.view ?: return@post
                wv.requestLayout()
            }
        }
        applyStatusBarForAngle(activity, angle)
    }

    private fun applyForcedScreenOrientation(activity: Activity, angle: Int) {
        if (!canSafelyMutateUi(activity)) {
            YXTLog.i(TAG, "applyForcedScreenOrientation skipped: activity finishing or destroyed")
            return
        }
        val target = toScreenOrientation(angle)
        YXTLog.i(TAG, "setNativeRotation angle=$angle, target=$target")
        if (activity.requestedOrientation != target) {
            prepareBlackDecorForRotate(activity)
            activity.requestedOrientation = target
            webViewRef?.get()?.view?.post {
                val wv = webViewRef?.get()?.view ?: return@post
                wv.requestLayout()
            }
        }
        applyStatusBarForAngle(activity, angle)
    }

    /** 横屏隐藏状态栏；竖屏恢复显示。 */
    private fun applyStatusBarForAngle(activity: Activity, angle: Int) {
        val window = activity.window ?: return
        // In landscape the fullscreen flag is set 100 ms later through the web view's queue; with
        // no web view nothing is posted and the flag stays unset. In portrait it is cleared at
        // once.
        if (isLandscapeAngle(angle)) {
            webViewRef?.get()?.view?.postDelayed({
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }, STATUS_BAR_APPLY_DELAY_MS)
        } else {
            clearStatusBarFullscreen(activity)
        }
    }

    private fun clearStatusBarFullscreen(activity: Activity) {
        activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /** 旋转前托底黑色，避免快速横/竖屏切换时白屏闪烁。 */
    private fun prepareBlackDecorForRotate(activity: Activity) {
        // Window, content root and web view all turn black, so no lighter layer shows through
        // while the layout is being redrawn.
        activity.window?.setBackgroundDrawableResource(android.R.color.black)
        activity.findViewById<View>(android.R.id.content)?.setBackgroundColor(Color.BLACK)
        webViewRef?.get()?.view?.setBackgroundColor(Color.BLACK)
    }

    private fun notifyNativeRotateListener(rotate: Int) {
        // Both the activity and the web view must still exist, otherwise the angle is dropped.
        val activity = activityRef?.get() ?: return
        val webView = webViewRef?.get() ?: return
        activity.runOnUiThread {
            // The page receives the angle together with whether the system rotation lock is
            // engaged.
            val isAutoRotateLocked = !ScreenUtils.isAutoRotationEnabled(activity)
            val effective = canEffectivelyAutoRotate(activity)
            YXTLog.i(
                TAG,
                "notifyNativeRotateListener rotate=$rotate, isAutoRotateLocked=$isAutoRotateLocked, effective=$effective"
            )
            // The callback that rotates the screen is passed only when rotation is effective;
            // otherwise the page is just informed of the angle.
            if (effective) {
                JsUtil.exeNativeRotateListener(webView, rotate, isAutoRotateLocked) {
                    applyScreenOrientation(activity, rotate)
                }
            } else {
                JsUtil.exeNativeRotateListener(webView, rotate, isAutoRotateLocked)
            }
        }
    }

    private fun isLandscapeAngle(angle: Int): Boolean {
        // Only 90 and 270 count as landscape, so 0 and 180 both restore the status bar.
        return angle == ANGLE_90 || angle == ANGLE_270
    }

    companion object {
        private const val TAG = "NativeAutoRotateController"

        /**
         * Delay before the fullscreen flag is applied in landscape.
         */
        private const val STATUS_BAR_APPLY_DELAY_MS = 100L
        /** 同一候选角度持续满足该时长后，才对外下发 rotate。 */
        private const val CONFIRM_STABLE_MS = 300L

        private const val ANGLE_0 = 0
        private const val ANGLE_90 = 90
        private const val ANGLE_180 = 180
        private const val ANGLE_270 = 270
        /**
         * Sentinel for the candidate and last-notified angles before any sensor reading has been
         * accepted.
         */
        private const val ANGLE_NOT_NOTIFIED = -1

        /** 允许上报角度的判定范围：0±45°、90±45°、180±45°、270±45° */
        private const val RANGE_HALF = 45

        // --- 全局共享监听 ---
        private val monitorLock = Any()
        /**
         * Process-wide state shared by every controller and read and written under monitorLock;
         * only one controller is active at a time.
         */
        private var sharedListener: OrientationEventListener? = null
        private var activeControllerRef: WeakReference<NativeAutoRotateController>? = null

        /**
         * Debounce state: the angle currently seen and the elapsed-realtime moment it first
         * appeared.
         */
        private var candidateAngle = ANGLE_NOT_NOTIFIED
        private var candidateSinceElapsedMs = 0L
        private var lastNotifiedAngle = ANGLE_NOT_NOTIFIED

        /** 系统全局开关；与 JSB 共同决定是否允许自动旋转。 */
        private var sharedRotationObserver: ContentObserver? = null
        private var observerContextRef: WeakReference<Context>? = null

        /**
         * Accepts an object with autoRotate, or an array whose first element is a boolean, an
         * object or a JSON string. For example "[true]" gives true and "[{\"autoRotate\":false}]"
         * gives false; an empty array, a missing key or a parse error gives null.
         */
        @JvmStatic
        fun parseAutoRotate(params: String): Boolean? {
            return try {
                val trimmed = params.trim()
                val payload = if (trimmed.startsWith("[")) {
                    val arr = JSONArray(trimmed)
                    if (arr.length() <= 0) return null
                    val first = arr.get(0)
                    if (first is Boolean) return first
                    if (first is JSONObject) first else JSONObject(first.toString())
                } else {
                    JSONObject(trimmed)
                }
                if (payload.has("autoRotate")) payload.getBoolean("autoRotate") else null
            } catch (e: Exception) {
                YXTLog.e(TAG, "parseAutoRotate error: $e")
                null
            }
        }


        /**
         * Takes "rotation" from an object or from the first element of an array. For example
         * {"rotation":90} gives 90, 45 is logged and gives null, and a missing key throws, which
         * is caught and gives null.
         */
        @JvmStatic
        fun parseNativeRotation(params: String): Int? {
            return try {
                val trimmed = params.trim()
                val payload = if (trimmed.startsWith("[")) {
                    val arr = JSONArray(trimmed)
                    if (arr.length() <= 0) return null
                    arr.getJSONObject(0)
                } else {
                    JSONObject(trimmed)
                }
                val rotation = payload.getInt("rotation")
                when (rotation) {
                    ANGLE_0, ANGLE_90, ANGLE_180, ANGLE_270 -> rotation
                    else -> {
                        YXTLog.e(TAG, "parseNativeRotation unsupported angle: $rotation")
                        null
                    }
                }
            } catch (e: Exception) {
                YXTLog.e(TAG, "parseNativeRotation error: $e")
                null
            }
        }

        /**
         * 90 maps to reverse landscape and 270 to landscape; any value outside the four angles
         * falls back to portrait.
         */
        @JvmStatic
        fun toScreenOrientation(angle: Int): Int {
            return when (angle) {
                ANGLE_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                ANGLE_90 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                ANGLE_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                ANGLE_270 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        /**
         * 传感器连续角度 → JSB rotate（仅四档）。
         * - 0°±45：跨 315→0
         * - 90°±45：[45, 135)
         * - 180°±45：[135, 225)
         * - 270°±45：[225, 315)
         */
        @JvmStatic
        fun toDiscreteAngle(orientation: Int): Int? {
            // A reading of ORIENTATION_UNKNOWN, sent when the device is flat, produces no angle.
            // Otherwise, for example, 320 gives 0, 100 gives 90, 200 gives 180 and 230 gives 270.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return null
            return when {
                orientation >= 315 || orientation < 45 -> ANGLE_0
                orientation in 45..134 -> ANGLE_90
                orientation in 135..224 -> ANGLE_180
                orientation in 225..314 -> ANGLE_270
                else -> null
            }
        }

        /**
         * Returns the confirmed angle first, then the unconfirmed candidate, and 0 when neither is
         * known.
         */
        @JvmStatic
        fun resolveCurrentOrientationAngle(activity: Activity): Int {
            synchronized(monitorLock) {
                if (lastNotifiedAngle != ANGLE_NOT_NOTIFIED) return lastNotifiedAngle
                if (candidateAngle != ANGLE_NOT_NOTIFIED) return candidateAngle
            }
            return ANGLE_0
        }

        /**
         * 进程级共享监听分发：角度稳定后通知当前活跃控制器下发 rotate。
         */
        internal fun onSharedOrientationChanged(orientation: Int) {
            // Debounce trace: 90 at t=0 becomes the candidate; another 90 at t=100 ms returns
            // because less than 300 ms has passed; 90 at t=350 is confirmed and notified once. A
            // different reading restarts the timer, and a confirmed repeat is not notified again.
            val angle = toDiscreteAngle(orientation) ?: return
            val now = SystemClock.elapsedRealtime()
            // The controller is chosen inside the lock, but notification runs outside it, so UI
            // and JS work never holds monitorLock.
            val controller = synchronized(monitorLock) {
                if (angle != candidateAngle) {
                    candidateAngle = angle
                    candidateSinceElapsedMs = now
                    return
                }
                if (now - candidateSinceElapsedMs < CONFIRM_STABLE_MS) return
                if (angle == lastNotifiedAngle) return
                lastNotifiedAngle = angle
                activeControllerRef?.get()
            } ?: return
            controller.notifyNativeRotateListener(angle)
        }

        /**
         * The active controller is always replaced, while the sensor listener is created only
         * once. If the device cannot detect orientation, sharedListener stays null and the next
         * activate tries again.
         */
        private fun activate(controller: NativeAutoRotateController, activity: Activity) {
            synchronized(monitorLock) {
                activeControllerRef = WeakReference(controller)
                ensureSystemRotationObserver(activity)
                if (sharedListener != null) return
                val appContext = activity.applicationContext
                // The application context keeps the process-wide listener from holding a reference
                // to the activity.
                val listener = object : OrientationEventListener(appContext, SensorManager.SENSOR_DELAY_UI) {
                    override fun onOrientationChanged(orientation: Int) {
                        onSharedOrientationChanged(orientation)
                    }
                }
                if (listener.canDetectOrientation()) {
                    listener.enable()
                    sharedListener = listener
                    // Only the candidate is reset here; lastNotifiedAngle survives until
                    // deactivate.
                    candidateAngle = ANGLE_NOT_NOTIFIED
                    candidateSinceElapsedMs = 0L
                    YXTLog.i(TAG, "start shared OrientationEventListener")
                } else {
                    YXTLog.e(TAG, "OrientationEventListener cannot detect orientation")
                }
            }
        }

        /** 监听系统 ACCELEROMETER_ROTATION 变化，转发给当前活跃控制器处理。 */
        private fun ensureSystemRotationObserver(activity: Activity) {
            // Registered at most once per process; callers reach this while holding monitorLock
            // from activate.
            if (sharedRotationObserver != null) return
            val appContext = activity.applicationContext
            // The main-looper handler delivers onChange on the main thread.
            val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
                override fun onChange(selfChange: Boolean) {
                    activeControllerRef?.get()?.onSystemAutoRotateSettingChanged()
                }
            }
            // With notifyForDescendants false, only this exact setting URI is observed.
            appContext.contentResolver.registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                false,
                observer
            )
            sharedRotationObserver = observer
            observerContextRef = WeakReference(appContext)
            YXTLog.i(TAG, "register ACCELEROMETER_ROTATION observer")
        }

        private fun unregisterSystemRotationObserver() {
            val observer = sharedRotationObserver ?: return
            // If the stored context has been collected, unregistration is skipped, but the fields
            // are still cleared.
            observerContextRef?.get()?.contentResolver?.unregisterContentObserver(observer)
            sharedRotationObserver = null
            observerContextRef = null
            YXTLog.i(TAG, "unregister ACCELEROMETER_ROTATION observer")
        }

        private fun deactivate(controller: NativeAutoRotateController) {
            synchronized(monitorLock) {
                // Identity check on the controller: a stale controller's release leaves the
                // current page's listeners running.
                if (activeControllerRef?.get() !== controller) return
                sharedListener?.disable()
                sharedListener = null
                activeControllerRef = null
                candidateAngle = ANGLE_NOT_NOTIFIED
                candidateSinceElapsedMs = 0L
                // Everything is reset, so after the next activation an angle must be confirmed
                // again before anything is notified.
                lastNotifiedAngle = ANGLE_NOT_NOTIFIED
                unregisterSystemRotationObserver()
                YXTLog.i(TAG, "stop shared OrientationEventListener")
            }
        }

        /**
         * Read under the lock because the sensor callback writes this value.
         */
        private fun getLastNotifiedAngle(): Int {
            synchronized(monitorLock) {
                return lastNotifiedAngle
            }
        }
    }
}
