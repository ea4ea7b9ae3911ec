/*
 * Native solver output; status and answer decide success.
 */
package cn.briretix.yxt.login.pow

data class NativePowResult internal constructor(
    val status: Int,
    val answer: String,
    val hash: String,
    val attempts: Long,
    val durationMs: Double,
    val errorMessage: String,
)
