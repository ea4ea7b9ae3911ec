/*
 * Models monitor events as a closed set of cases, each carrying a payload and mapped to a fixed
 * string name. Foreground and background share the lifecycle payload, while the window, network,
 * memory and capture events each carry their own type. logicalName is derived from the subclass on
 * every read and is never stored.
 */
package cn.briretix.yxt.base.monitor

/**
 * 语义化事件对象，逻辑名为 [AppMonitorEventName]。
 */
sealed class AppMonitorEvent {
    /**
     * The when covers every sealed subclass, so a new case added without a name mapping here fails
     * to compile.
     */
    val logicalName: String
        get() = when (this) {
            is AppForeground -> AppMonitorEventName.APP_FOREGROUND
            is AppBackground -> AppMonitorEventName.APP_BACKGROUND
            is WindowModeChanged -> AppMonitorEventName.WINDOW_MODE_CHANGED
            is NetworkChanged -> AppMonitorEventName.NETWORK_CHANGED
            is SysMemoryWarning -> AppMonitorEventName.SYS_MEMORY_WARNING
            is ScreenCaptureChanged -> AppMonitorEventName.SCREEN_CAPTURE_CHANGED
        }

    /** 应用生命周期：进入前台。 */
    data class AppForeground(val payload: AppLifecyclePayload) : AppMonitorEvent()

    /** 应用生命周期：进入后台。 */
    data class AppBackground(val payload: AppLifecyclePayload) : AppMonitorEvent()

    /** 窗口模式变化。 */
    data class WindowModeChanged(val payload: WindowModePayload) : AppMonitorEvent()

    /** 网络状态变化。 */
    data class NetworkChanged(val payload: NetworkPayload) : AppMonitorEvent()

    /** 系统内存预警。 */
    data class SysMemoryWarning(val payload: MemoryPayload) : AppMonitorEvent()

    /** 截屏/录屏变化。 */
    data class ScreenCaptureChanged(val payload: CapturePayload) : AppMonitorEvent()
}
