package cn.briretix.yxt.base.monitor

/** 监控层日志 tag。 */
internal const val APP_MONITOR_KIT_LOG_TAG = "AppMonitorKit"
