/*
 * Live section settings: whether it is shown, and its text colour string.
 */
package com.briretix.student.lib.app.ai.model

data class LiveConfig(
    val show: Boolean = true,
    val textColor: String = "#001D66"
)
