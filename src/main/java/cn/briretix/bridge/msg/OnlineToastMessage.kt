/*
 * Control 3002: whether members coming online are announced for the current user ([3002, enabled]).
 */
package cn.briretix.bridge.msg

class OnlineToastMessage(method: String, params: Any?) : CTMessage(method, params) {
    var isEnabled = true

    override fun parse() {
        isEnabled = toFlag(params.getOrNull(1))
    }
}
