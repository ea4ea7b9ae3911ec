/*
 * Mutable quiz payload holding command, timer, choices and submitted text, all defaulted.
 */
package com.briretix.student.lib.model

data class ClassQuizBean(
    var cmd: ClassQuizCmdBean? = null,
    var timer: Long = 0L,
    var choices: List<ClassQuizChoiceBean>? = null,
    var submitText: String? = null
)
