/*
 * Receives the messages of the keys it subscribed to. Returning true means the observer answers
 * the call's result itself; when no observer does, MessageCenter answers it.
 */
package cn.briretix.bridge.msg

import io.flutter.plugin.common.MethodChannel

fun interface MessageObserver {
    fun onMessage(message: Message?, result: MethodChannel.Result?): Boolean
}
