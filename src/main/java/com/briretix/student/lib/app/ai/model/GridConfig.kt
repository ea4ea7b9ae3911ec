/*
 * Grid settings: the column count plus separate teacher and student item lists.
 */
package com.briretix.student.lib.app.ai.model

data class GridConfig(
    val spanCount: Int = 2,
    val teacherItems: List<ItemConfig> = listOf(ItemConfig()),
    val studentItems: List<ItemConfig> = listOf(ItemConfig())
)
