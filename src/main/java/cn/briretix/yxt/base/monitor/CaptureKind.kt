package cn.briretix.yxt.base.monitor

/**
 * 截屏类型。
 *
 * - [SCREENSHOT]：静态截屏。
 */
enum class CaptureKind {
    /** 静态截屏 */
    SCREENSHOT
}
