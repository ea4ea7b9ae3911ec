package com.briretix.student.lib.model

/** Which sign-in of the room, and when the teacher started it. */
data class SignInCmdBean(
    var id: Int? = 0,
    var startTime: Long? = 0L
)
