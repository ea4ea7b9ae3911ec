package cn.briretix.yxt.base.monitor

/** 截屏能力状态。 */
enum class CaptureState {
    /** 空闲 */
    IDLE,

    /** 能力不支持 */
    UNSUPPORTED
}
