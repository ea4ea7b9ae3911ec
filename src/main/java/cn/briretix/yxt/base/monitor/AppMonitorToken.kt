/*
 * Wraps a subscription id as a value; id 0 marks the invalid token, which is shared through
 * INVALID.
 */
package cn.briretix.yxt.base.monitor

/**
 * 订阅令牌。
 *
 * ## 约定
 *
 * - id 为 0 的令牌表示无效令牌。
 *
 * ## 线程安全
 *
 * - 纯不可变数据，可跨线程传递。
 * - [equals] / [hashCode] 基于内部 id，可作为 Map key。
 */
class AppMonitorToken internal constructor(internal val id: Long) {

    /** 判断令牌是否有效。 */
    val isValid: Boolean get() = id != 0L

    /**
     * Tokens built separately with the same id compare equal, so map lookups match.
     */
    override fun equals(other: Any?): Boolean =
        other is AppMonitorToken && other.id == id

    override fun hashCode(): Int = id.hashCode()

    companion object {
        /** 无效令牌。 */
        internal val INVALID = AppMonitorToken(0L)
    }
}
