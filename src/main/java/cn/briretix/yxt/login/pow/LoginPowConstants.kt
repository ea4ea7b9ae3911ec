/*
 * Timeouts, the accepted challenge algorithm and the native success status for login
 * proof-of-work.
 */
package cn.briretix.yxt.login.pow

internal object LoginPowConstants {
    const val FETCH_TIMEOUT_MS = 15_000L
    const val MAX_SOLVE_TIMEOUT_MS = 15_000L
    const val SUPPORTED_ALGORITHM = "SHA-256"
    const val NATIVE_STATUS_OK = 0
}
