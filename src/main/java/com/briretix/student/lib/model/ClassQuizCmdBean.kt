/*
 * Quiz command fields are nullable but default to zero, not null.
 */
package com.briretix.student.lib.model

data class ClassQuizCmdBean(
    var id: Int? = 0,
    var startTime: Long? = 0L,
    var answerCount: Int? = 0,
    var sequence: Int? = 0,
    var type: Int? = 0
)
