/*
 * Routes the board's calls to the native observers subscribed to them. Subscriptions are kept by
 * owner (an activity, or the observer itself) so that unsubscribe(owner) drops all of an owner's
 * keys; an owner with a lifecycle (a screen) is unsubscribed when it is destroyed. process hands each matching observer its decoded message; the first observer that returns
 * true owns the call's result, and when none does the result is answered here: success(null) when
 * some observer saw the call, notImplemented when nobody subscribed to it.
 */
package cn.briretix.bridge.msg

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.flutter.plugin.common.MethodChannel

object MessageCenter {
    private class Subscription(val owner: Any, val observer: MessageObserver, val keys: List<MessageKey>)

    private val subscriptions = mutableListOf<Subscription>()

    fun subscribe(observer: MessageObserver, vararg keys: MessageKey) {
        subscribe(observer, observer, *keys)
    }

    fun subscribe(owner: Any, observer: MessageObserver, vararg keys: MessageKey) {
        synchronized(this) { subscriptions.add(Subscription(owner, observer, keys.toList())) }
        (owner as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(lifecycleOwner: LifecycleOwner) {
                unsubscribe(owner)
            }
        })
    }

    @Synchronized
    fun unsubscribe(owner: Any?) {
        subscriptions.removeAll { it.owner === owner || it.observer === owner }
    }

    fun process(name: String, arguments: Any?, result: MethodChannel.Result) {
        val params = (arguments as? Map<*, *>)?.get("message") ?: arguments
        val targets = synchronized(this) { subscriptions.toList() }
        var seen = false
        for (subscription in targets) {
            for (key in subscription.keys) {
                val message = key.decode(name, params) ?: continue
                seen = true
                if (subscription.observer.onMessage(message, result)) {
                    return
                }
            }
        }
        if (seen) result.success(null) else result.notImplemented()
    }
}
