package cn.briretix.yxt.base.monitor

/**
 * 对外暴露的监控快照。
 *
 * ## 字段语义
 *
 * | 字段 | 类型 | 语义 |
 * |------|------|------|
 * | appState | [AppVisibility] | 应用可见性：FOREGROUND / BACKGROUND |
 * | windowMode | [WindowMode] | 窗口模式：REGULAR / MULTI_WINDOW |
 * | networkConnected | Boolean | 网络是否可用 |
 * | capture | [CaptureState] | 截屏能力状态 |
 * | updatedAtElapsedRealtime | Long | 最近一次状态刷新时间（SystemClock.elapsedRealtime） |
 *
 * 约定：快照为不可变值类型，跨线程读取无需加锁。
 */
data class AppMonitorSnapshot(
    /** 应用前后台状态。 */
    val appState: AppVisibility,

    /** 当前窗口模式（全屏 vs 非全屏）。 */
    val windowMode: WindowMode,

    /** 网络是否可用。 */
    val networkConnected: Boolean,

    /** 截屏能力状态。 */
    val capture: CaptureState,

    /** 最近一次状态刷新时间（SystemClock.elapsedRealtime）。 */
    val updatedAtElapsedRealtime: Long
)
