/*
 * Sign-in message holding a command plus integer timer and state, both zero by default.
 */
package com.briretix.student.lib.model

data class SignInBean(
    // 指令
    var cmd: SignInCmdBean? = null,
    var timer: Int = 0,
    var state: Int = 0
)
