package cn.briretix.yxt.base.monitor

/**
 * 生命周期相关载荷。
 *
 * - [topActivityName]：当前最上层 Activity 类名（无则为 null）。
 */
data class AppLifecyclePayload(
    val atElapsedRealtime: Long,
    val lastBackgroundDurationMs: Long? = null,
    val lastForegroundDurationMs: Long? = null,
    val topActivityName: String? = null,
)
