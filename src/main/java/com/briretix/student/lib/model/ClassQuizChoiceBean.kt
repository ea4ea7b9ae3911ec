package com.briretix.student.lib.model

/** One answer a quiz offers: its letter and its text. */
data class ClassQuizChoiceBean(
    var key: String? = null,
    var content: String? = null
)
