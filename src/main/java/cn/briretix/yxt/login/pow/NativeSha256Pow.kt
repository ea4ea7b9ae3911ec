/*
 * Loads the native library on first use and exposes its solver.
 */
package cn.briretix.yxt.login.pow

internal object NativeSha256Pow {
    init {
        System.loadLibrary("briretix_login_pow")
    }

    @JvmStatic
    external fun nativeSolve(nonce: String, difficulty: Int): NativePowResult
}
