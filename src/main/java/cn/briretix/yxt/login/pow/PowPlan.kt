/*
 * Gate decision: skip solving, or solve with nonce, difficulty and timeout.
 */
package cn.briretix.yxt.login.pow

internal sealed class PowPlan {
    data object Skip : PowPlan()

    data class Solve(
        val nonce: String,
        val difficulty: Int,
        val timeoutMs: Long,
    ) : PowPlan()
}
