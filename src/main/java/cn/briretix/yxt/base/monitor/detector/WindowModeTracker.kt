/*
 * Holds the latest multi-window and PiP state and derives split-active, which means multi-window
 * without PiP. Samples that don't come from started activities are ignored. The first sample
 * always writes the snapshot but dispatches nothing. Later samples write the snapshot and dispatch
 * WindowModeChanged only when the multi-window flag flips. A change in PiP alone only updates the
 * state and the split-active value.
 */
package cn.briretix.yxt.base.monitor.detector

import cn.briretix.yxt.base.monitor.AppMonitorEvent
import cn.briretix.yxt.base.monitor.WindowModePayload

/**
 * 窗口模式与 split 可用性状态，由 [WindowModeDetector] 驱动。
 * 快照写入 [onSnapshot]；事件仅在首次采样之后的模式变化时经 [dispatch] 上报。
 */
class WindowModeTracker(
    private val dispatch: (AppMonitorEvent) -> Unit,
    private val onSnapshot: (Boolean) -> Unit = {},
    private val onSplitActive: (Boolean) -> Unit = {},
) {
    private var launchSampleDone = false
    var inMultiWindow: Boolean = false
        private set
    var inPip: Boolean = false
        private set
    private var splitActive: Boolean = false
    private var splitPublished: Boolean = false

    fun onSample(inMultiWindow: Boolean, inPip: Boolean, fromStartedActivities: Boolean) {
        if (!fromStartedActivities) {
            return
        }
        val prevMode = this.inMultiWindow
        val wasLaunchSampleDone = launchSampleDone
        // Only the multi-window flag is compared, so a change in PiP alone never counts as a mode
        // change.
        val modeChanged = prevMode != inMultiWindow
        launchSampleDone = true
        this.inMultiWindow = inMultiWindow
        this.inPip = inPip
        if (!wasLaunchSampleDone || modeChanged) {
            onSnapshot(inMultiWindow)
        }
        publishSplit()
        // Example: a first sample of true calls onSnapshot(true) with no event; a next sample of
        // false calls onSnapshot(false) and dispatches.
        if (wasLaunchSampleDone && modeChanged) {
            dispatch(AppMonitorEvent.WindowModeChanged(WindowModePayload(inMultiWindow, inMultiWindow, inPip)))
        }
    }

    private fun publishSplit() {
        // Example: multi-window true with PiP true gives split false.
        val nextSplit = inMultiWindow && !inPip
        // splitPublished makes the first call always notify, even when false already matches the
        // initial splitActive.
        if (splitPublished && nextSplit == splitActive) {
            return
        }
        splitPublished = true
        splitActive = nextSplit
        onSplitActive(nextSplit)
    }
}
