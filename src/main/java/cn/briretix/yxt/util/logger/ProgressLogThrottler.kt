/*
 * Throttles progress logging. Each instance keeps the time it last allowed a message, and
 * shouldLog returns true at most once per interval unless it is forced or progress equals 100.
 * Instances can be created directly or shared per task key through forKey; shared ones live in a
 * process-wide concurrent map until removeKey drops them.
 */
package cn.briretix.yxt.util.logger

import java.util.concurrent.ConcurrentHashMap

/**
 * 进度日志节流器
 *
 * 用于限制高频进度日志的输出频率，例如每 1 秒最多输出一次。
 * 进度达到 100% 或明确需要输出的场景除外。
 *
 * 使用示例：
 * ```
 * val throttler = ProgressLogThrottler()
 *
 * // 进度回调中
 * if (throttler.shouldLog()) {
 *     YXTLog.i(TAG, "Download progress: $progress%")
 * }
 *
 * // 进度完成时强制输出
 * if (throttler.shouldLog(force = true)) {
 *     YXTLog.i(TAG, "Download complete")
 * }
 * ```
 */
class ProgressLogThrottler(
    private val intervalMs: Long = DEFAULT_INTERVAL_MS
) {

    companion object {
        /** 默认节流间隔：1 秒 */
        const val DEFAULT_INTERVAL_MS = 1_000L

        /** 进度完成值 */
        const val PROGRESS_COMPLETE = 100

        /**
         * 静态 Map 用于存储每个任务的独立节流器
         * Key: 任务标识
         * Value: ProgressLogThrottler 实例
         */
        private val keyedThrottlers = ConcurrentHashMap<String, ProgressLogThrottler>()

        /**
         * 获取或创建指定 key 的节流器（单例方式）
         *
         * @param key 任务唯一标识
         * @return ProgressLogThrottler 实例
         */
        @JvmStatic
        fun forKey(key: String): ProgressLogThrottler {
            // The instance is created only on a key's first use, and shared instances always get
            // the one-second default interval.
            return keyedThrottlers.getOrPut(key) { ProgressLogThrottler() }
        }

        /**
         * 移除指定 key 的节流器
         *
         * @param key 任务唯一标识
         */
        @JvmStatic
        fun removeKey(key: String) {
            // A key's instance is dropped only here.
            keyedThrottlers.remove(key)
        }
    }

    /** 上次输出日志的时间戳 */
    @Volatile
    private var lastLogTimeMs: Long = 0L

    /**
     * 检查是否应该输出日志
     *
     * 在以下情况返回 true：
     * 1. [force] 为 true（强制输出）
     * 2. 进度达到 100%（完成时必须输出）
     * 3. 距离上次输出已超过节流间隔
     *
     * @param progress 当前进度（可选），达到 100 时强制输出
     * @param force 是否强制输出
     * @return true 表示可以输出日志
     */
    @Synchronized
    fun shouldLog(progress: Int? = null, force: Boolean = false): Boolean {
        // 强制输出
        if (force) {
            // Forced and completed messages also restart the interval.
            lastLogTimeMs = System.currentTimeMillis()
            return true
        }

        // 完成时必须输出
        if (progress != null && progress == PROGRESS_COMPLETE) {
            lastLogTimeMs = System.currentTimeMillis()
            return true
        }

        // 检查节流间隔
        val now = System.currentTimeMillis()
        // With 1000 ms and the last log at 5000, a call at 5600 returns false. A call at 6000
        // returns true and moves the mark to 6000. A zero mark always passes.
        val elapsed = now - lastLogTimeMs

        // 首次调用或超过节流间隔
        if (lastLogTimeMs == 0L || elapsed >= intervalMs) {
            lastLogTimeMs = now
            return true
        }

        return false
    }

    /**
     * 重置节流器状态
     */
    fun reset() {
        // The field is volatile, so the next shouldLog sees zero and lets its message through.
        lastLogTimeMs = 0L
    }
}
