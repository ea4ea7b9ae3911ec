/*
 * A pure mapping of onTrimMemory levels: shouldDispatchTrim accepts only the three RUNNING levels,
 * and trimLevelName gives their constant names.
 */
package cn.briretix.yxt.base.monitor.detector

import android.content.ComponentCallbacks2

/**
 * onTrimMemory 告警分级策略（纯函数）。
 *
 * 仅 RUNNING_* 三级出告警，其余级别不分发。
 */
internal object MemoryTrimPolicy {

    fun shouldDispatchTrim(level: Int): Boolean = when (level) {
        ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE,
        ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW,
        ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> true
        else -> false // UI_HIDDEN/BACKGROUND 不告警; 未知级别不分发
    }

    /**
     * Any other level is formatted with its number, so a level of 7 becomes OTHER(7).
     */
    fun trimLevelName(level: Int): String = when (level) {
        ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE -> "TRIM_MEMORY_RUNNING_MODERATE"
        ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> "TRIM_MEMORY_RUNNING_LOW"
        ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> "TRIM_MEMORY_RUNNING_CRITICAL"
        else -> "OTHER($level)"
    }
}
