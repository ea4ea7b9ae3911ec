/*
 * Posted on EventBus when the register page has made an account: the login screen logs in with it.
 */
package com.briretix.student.lib.model.event

class RegisterEvent(val userName: String, val password: String)
