/*
 * Control 3001: whether chat messages pop up as toasts for the current user ([3001, enabled]).
 */
package cn.briretix.bridge.msg

class MsgToastMessage(method: String, params: Any?) : CTMessage(method, params) {
    var isEnabled = true

    override fun parse() {
        isEnabled = toFlag(params.getOrNull(1))
    }
}

/** The board sends flags as booleans or as 0/1. */
internal fun toFlag(value: Any?): Boolean = value == true || (value as? Number)?.toInt() == 1
