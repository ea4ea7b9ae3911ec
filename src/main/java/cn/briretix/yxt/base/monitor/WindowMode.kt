package cn.briretix.yxt.base.monitor

/**
 * 窗口模式。
 *
 * - [REGULAR]：常规全屏。
 * - [MULTI_WINDOW]：多窗口模式的"非全屏"态。
 */
enum class WindowMode {
    /** 全屏。 */
    REGULAR,

    /** 多窗口。 */
    MULTI_WINDOW
}
