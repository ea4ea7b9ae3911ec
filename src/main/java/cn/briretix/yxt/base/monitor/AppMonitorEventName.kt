/*
 * Defines the string names that AppMonitorEvent.logicalName returns, and each value equals its
 * constant's identifier.
 */
package cn.briretix.yxt.base.monitor

object AppMonitorEventName {
    const val APP_FOREGROUND = "APP_FOREGROUND"
    const val APP_BACKGROUND = "APP_BACKGROUND"
    const val WINDOW_MODE_CHANGED = "WINDOW_MODE_CHANGED"
    const val NETWORK_CHANGED = "NETWORK_CHANGED"
    const val SYS_MEMORY_WARNING = "SYS_MEMORY_WARNING"
    const val SCREEN_CAPTURE_CHANGED = "SCREEN_CAPTURE_CHANGED"
}
