/*
 * One tile of the custom home grid: the built-in module it opens (Module.key), or for an "h5link"
 * tile the link's name and URL; an optional text colour and the row style (viewType 0 = AI tile,
 * 1 = SuXun tile).
 */
package com.briretix.student.lib.app.ai.model

data class ItemConfig(
    val key: String = Module.Class.key,
    val name: String = "",
    val url: String = "",
    val textColor: String = "",
    val viewType: Int = 0
)
