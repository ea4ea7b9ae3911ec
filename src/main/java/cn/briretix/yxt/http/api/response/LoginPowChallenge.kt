/*
 * The login proof-of-work challenge (getLoginPow): SHA-256 over nonce + answer must start with
 * `difficulty` zero bits; 0 asks for none. expiresIn is in seconds.
 */
package cn.briretix.yxt.http.api.response

class LoginPowChallenge(
    val nonce: String? = null,
    val difficulty: Int = 0,
    val algorithm: String? = null,
    val expiresIn: Int = 0,
    val version: Int = 0,
)
