@file:JvmName("ForegroundTrackerKt")

package cn.briretix.yxt.base.monitor.detector

/** 后台确认窗口(ms):startedCount 归零后等待该时长再判定后台。 */
const val BACKGROUND_CONFIRM_WINDOW_MS = 100L
