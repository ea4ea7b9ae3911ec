package cn.briretix.yxt.base.monitor

/**
 * 系统内存告警事件载荷。
 *
 * @property level onTrimMemory 原始 level
 * @property levelName 可读名称，如 "TRIM_MEMORY_RUNNING_LOW"
 */
data class MemoryPayload(
    val level: Int,
    val levelName: String
)
