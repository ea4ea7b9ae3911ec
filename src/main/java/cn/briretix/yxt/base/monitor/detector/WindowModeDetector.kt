/*
 * Works out whether any started activity is in multi-window or picture-in-picture mode, and
 * whether any has window focus. The host forwards Activity lifecycle and multi-window callbacks
 * into this class. A start or resume attaches a focus listener to that activity's decor view, and
 * a stop detaches it; after each callback the flags are resampled. sample ORs the mode flags over
 * all started activities and passes them to the tracker. reportFocus ORs hasWindowFocus over the
 * same activities and passes the result to onWindowFocus.
 */
package cn.briretix.yxt.base.monitor.detector

import android.app.Activity
import android.view.ViewTreeObserver.OnWindowFocusChangeListener
import cn.briretix.yxt.base.monitor.MonitorLogger
import java.util.Collections
import java.util.WeakHashMap

/**
 * 多窗口 / PiP 检测：由 Activity 生命周期回调与 `onMultiWindowModeChanged` 驱动，
 * 并通过 [android.view.ViewTreeObserver] 监听 window focus。
 */
class WindowModeDetector(
    private val tracker: WindowModeTracker,
    private val onWindowFocus: (Boolean) -> Unit = {},
) {
    // The set is weak-keyed, so an activity that never gets a stop callback is not kept reachable
    // by this set.
    private val startedActivities = Collections.newSetFromMap(WeakHashMap<Activity, Boolean>())
    // Holds strong references; an entry is removed only by detachFocus, which needs the same
    // listener instance in order to unregister it.
    private val focusListeners = HashMap<Activity, OnWindowFocusChangeListener>()

    fun onActivityStarted(activity: Activity) {
        startedActivities.add(activity)
        // Added before refresh so the new activity counts in both the mode sample and the focus
        // result.
        refresh(activity)
    }

    fun onActivityResumed(activity: Activity) {
        refresh(activity)
    }

    fun onActivityStopped(activity: Activity) {
        detachFocus(activity)
        startedActivities.remove(activity)
        // Passing null attaches no listener; the resample covers only the activities still
        // started.
        refresh(null)
    }

    fun onMultiWindowModeChanged(activity: Activity, isInMultiWindowMode: Boolean) {
        // The callback's value replaces the read for this activity only; every other started
        // activity still reads its own flag.
        sample(explicitMultiWindow = isInMultiWindowMode, explicitActivity = activity)
        reportFocus()
    }

    private fun refresh(activity: Activity?) {
        if (activity != null) {
            attachFocus(activity)
        }
        sample()
        reportFocus()
    }

    private fun sample(explicitMultiWindow: Boolean? = null, explicitActivity: Activity? = null) {
        // With no started activity, the tracker's own current values are sent back with
        // fromStartedActivities=false, and the tracker ignores that sample, so the last mode is
        // kept.
        if (startedActivities.isEmpty()) {
            tracker.onSample(tracker.inMultiWindow, tracker.inPip, fromStartedActivities = false)
            return
        }
        var anyMultiWindow = false
        var anyPip = false
        // OR over a copied list: with one activity in multi-window and another full-screen,
        // anyMultiWindow is true.
        for (activity in startedActivities.toList()) {
            val multi = if (explicitActivity === activity && explicitMultiWindow != null) {
                explicitMultiWindow
            } else {
                activityFlag(activity) { it.isInMultiWindowMode }
            }
            if (multi) anyMultiWindow = true
            // PiP is always read from the activity itself and never taken from the explicit
            // callback value.
            if (activityFlag(activity) { it.isInPictureInPictureMode }) anyPip = true
        }
        tracker.onSample(anyMultiWindow, anyPip, fromStartedActivities = true)
    }

    private fun attachFocus(activity: Activity) {
        // At most one listener per activity, so a resume that follows a start adds no second
        // listener.
        if (focusListeners.containsKey(activity)) {
            return
        }
        // If the window is null or reading it throws, no map entry is made, so a later refresh
        // tries again.
        val decorView = try {
            activity.window?.decorView
        } catch (t: Throwable) {
            MonitorLogger.e(this, "decorView failed activity=${activity.javaClass.simpleName}", t)
            null
        } ?: return

        val observer = decorView.viewTreeObserver
        if (!observer.isAlive) {
            return
        }
        // The focus argument is ignored; focus is recomputed across all started activities each
        // time.
        val focusListener = OnWindowFocusChangeListener { _ ->
            try {
                reportFocus()
            } catch (t: Throwable) {
                MonitorLogger.e(this, "onWindowFocusChanged failed", t)
            }
        }
        observer.addOnWindowFocusChangeListener(focusListener)
        focusListeners[activity] = focusListener
    }

    private fun detachFocus(activity: Activity) {
        val listener = focusListeners.remove(activity) ?: return
        try {
            val observer = activity.window.decorView.viewTreeObserver
            // When the observer is no longer alive, only the map entry is dropped.
            if (observer.isAlive) {
                observer.removeOnWindowFocusChangeListener(listener)
            }
        } catch (t: Throwable) {
            MonitorLogger.e(this, "remove focus listener failed activity=${activity.javaClass.simpleName}", t)
        }
    }

    /** 任一前台 Activity 恢复焦点即上报 focus=true；仅全部失焦时才上报 false。 */
    private fun reportFocus() {
        var anyFocus = false
        // Example: with A unfocused and B focused the result is true, and the loop stops at the
        // first focused activity.
        for (activity in startedActivities.toList()) {
            if (activityFlag(activity) { it.hasWindowFocus() }) {
                anyFocus = true
                break
            }
        }
        onWindowFocus(anyFocus)
    }

    // A throwing read is logged and counts as false, so one failing activity does not abort
    // sampling or focus reporting.
    private fun activityFlag(activity: Activity, read: (Activity) -> Boolean): Boolean =
        try {
            read(activity)
        } catch (t: Throwable) {
            MonitorLogger.e(this, "read window flag failed activity=${activity.javaClass.simpleName}", t)
            false
        }
}
