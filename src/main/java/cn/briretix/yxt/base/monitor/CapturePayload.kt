package cn.briretix.yxt.base.monitor

/** 截屏事件载荷。 */
data class CapturePayload(
    val phase: CapturePhase,
    val kind: CaptureKind
)
