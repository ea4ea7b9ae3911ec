package cn.briretix.yxt.base.monitor

/** 网络可用性事件载荷。 */
data class NetworkPayload(
    val connected: Boolean,

    /** 事件产生时刻（SystemClock.elapsedRealtime） */
    val atElapsedRealtime: Long
)
