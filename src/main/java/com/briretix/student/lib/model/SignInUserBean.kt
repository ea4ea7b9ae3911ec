/*
 * Holds one signed-in user's display fields, sign time and online flag, each with a default.
 */
package com.briretix.student.lib.model

data class SignInUserBean(

    var id: Int = 0,
    var loginName: String? = null,
    var name: String? = null,
    var avatarUrl: String? = null,
    var signTime: Long = 0L,
    var isOnline: Boolean = false
)
