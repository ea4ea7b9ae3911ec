/*
 * One button of DialogUtil.showVerticalActionsDialog: its text, whether it is the highlighted
 * (recommended) choice, and what a tap does.
 */
package cn.briretix.yxt.commonui.dialog

data class VerticalActionItem(
    val text: String,
    val highlighted: Boolean = false,
    val action: () -> Unit
)
