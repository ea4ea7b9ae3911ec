/*
 * The reply handler of a native call sent to the board with FlutterModule.send; subclasses take
 * the answers they need.
 */
package cn.briretix.bridge.msg

import io.flutter.plugin.common.MethodChannel

open class MessageResult : MethodChannel.Result {
    override fun success(result: Any?) {}

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}

    override fun notImplemented() {}
}
