package cn.briretix.yxt.base.monitor

/**
 * 截屏阶段。
 *
 * - [SCREENSHOT]：静态截屏。
 */
enum class CapturePhase {
    /** 静态截屏 */
    SCREENSHOT
}
