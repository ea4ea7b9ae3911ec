/*
 * A single-method callback through which registered listeners receive monitor events.
 */
package cn.briretix.yxt.base.monitor

fun interface AppMonitorListener {
    fun onAppMonitorEvent(event: AppMonitorEvent)
}
