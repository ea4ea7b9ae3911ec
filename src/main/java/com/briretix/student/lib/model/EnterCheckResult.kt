/*
 * Whether a live class of a course may be entered now, whether it opens as a web page, and the
 * message shown when it may not.
 */
package com.briretix.student.lib.model

class EnterCheckResult {
    var canEnter: Boolean = true
    var enterWeb: Boolean = false
    var errorMsg: String = ""
}
