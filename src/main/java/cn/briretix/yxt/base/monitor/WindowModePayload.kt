package cn.briretix.yxt.base.monitor

/** 窗口模式事件载荷。 */
data class WindowModePayload(
    val entered: Boolean,
    val inMultiWindow: Boolean,
    val inPip: Boolean
)
