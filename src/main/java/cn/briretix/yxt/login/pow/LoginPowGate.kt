/*
 * Turns a server challenge into a PowPlan: skip when difficulty is zero or less, otherwise
 * validate it and derive the solve timeout.
 */
package cn.briretix.yxt.login.pow

import cn.briretix.yxt.http.api.response.LoginPowChallenge

internal object LoginPowGate {
    // Uses the challenge lifetime in seconds, capped at the maximum solve timeout.
    fun timeoutMs(expiresIn: Int): Long {
        // Example: expiresIn 10 gives 10,000 ms; 60 gives 60,000, capped to 15,000; zero or
        // negative falls back to 15,000.
        val expiresInMs = if (expiresIn > 0) {
            expiresIn * 1_000L
        } else {
            LoginPowConstants.MAX_SOLVE_TIMEOUT_MS
        }
        return minOf(LoginPowConstants.MAX_SOLVE_TIMEOUT_MS, expiresInMs)
    }

    fun evaluate(challenge: LoginPowChallenge): PowPlan {
        // Checked first, so a skipped challenge needs no valid nonce or algorithm.
        if (challenge.difficulty <= 0) {
            return PowPlan.Skip
        }
        val nonce = challenge.nonce
        val algorithm = challenge.algorithm
        if (nonce.isNullOrBlank() ||
            !LoginPowConstants.SUPPORTED_ALGORITHM.equals(algorithm, ignoreCase = true)
        ) {
            throw LoginPowException(4)
        }
        return PowPlan.Solve(
            nonce = nonce,
            difficulty = challenge.difficulty,
            timeoutMs = timeoutMs(challenge.expiresIn),
        )
    }
}
