/*
 * Hands each command the board sends to the native command handlers (DataManager, AVManager), and
 * asks them whether a bug report may be sent: the first handler that answers decides, and with no
 * answer the report is allowed.
 */
package cn.briretix.server

import java.util.concurrent.CopyOnWriteArrayList

class ServiceManager {
    private val callbacks = CopyOnWriteArrayList<ServiceCallback>()

    fun addCallback(callback: ServiceCallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun removeCallback(callback: ServiceCallback) {
        callbacks.remove(callback)
    }

    fun handle(method: String, message: List<Any?>) {
        for (callback in callbacks) {
            callback.onCommand(method, message)
        }
    }

    fun onSendBugReport(args: Map<String, Any?>): Boolean {
        for (callback in callbacks) {
            callback.onSendBugReport(args)?.let { return it }
        }
        return true
    }

    fun release() {
        callbacks.clear()
    }
}
