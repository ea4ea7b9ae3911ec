/*
 * Holds monitoring settings and clamps the network debounce window into its allowed range on
 * request.
 */
package cn.briretix.yxt.base.monitor

import kotlin.ranges.coerceIn

data class AppMonitorConfig(
    /** 网络连通性抖动防抖窗口：[500ms, 1000ms]，默认 800ms。 */
    val networkDebounceMs: Long = 800L,
) {
    fun normalized(): AppMonitorConfig {
        val d = networkDebounceMs.coerceIn(500L, 1000L)
        // Reuses this instance when the value is already in range; for example, 1200 yields a copy
        // with 1000.
        return if (d == networkDebounceMs) this else copy(networkDebounceMs = d)
    }
}
