package cn.briretix.yxt.base.monitor

/**
 * 应用可见性状态。
 *
 * - [FOREGROUND]：进程在前台。
 * - [BACKGROUND]：进程在后台。
 */
enum class AppVisibility {
    /** 前台。 */
    FOREGROUND,

    /** 后台。 */
    BACKGROUND
}
