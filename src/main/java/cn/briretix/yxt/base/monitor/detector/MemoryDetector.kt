/*
 * Receives system memory callbacks and, for the three running trim levels and for onLowMemory,
 * posts a SysMemoryWarning event through the scheduler to dispatch. MemoryTrimPolicy decides which
 * trim levels qualify and supplies their names.
 */
package cn.briretix.yxt.base.monitor.detector

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import cn.briretix.yxt.base.monitor.AppMonitorEvent
import cn.briretix.yxt.base.monitor.MemoryPayload
import cn.briretix.yxt.base.monitor.MonitorLogger
import cn.briretix.yxt.base.monitor.scheduler.MonitorScheduler

/**
 * 注册 `ComponentCallbacks2`,把 `onTrimMemory` 分级发系统级内存告警。
 * 对 RUNNING_MODERATE/LOW/CRITICAL 与 ON_LOW_MEMORY 发 [AppMonitorEvent.SysMemoryWarning];
 * 其余级别不告警。此处不访问 store,仅经 scheduler 派发事件。
 */
internal class MemoryDetector(
    private val scheduler: MonitorScheduler,
    private val dispatch: (AppMonitorEvent) -> Unit
) : ComponentCallbacks2 {

    override fun onTrimMemory(level: Int) {
        try {
            if (!MemoryTrimPolicy.shouldDispatchTrim(level)) return
            emit(level, MemoryTrimPolicy.trimLevelName(level))
        } catch (t: Throwable) {
            // 隔离：host 自身埋点问题不崩进程，其余 detector 不受影响不丢事件。
            MonitorLogger.e(this, "onTrimMemory failed level=$level", t)
        }
    }

    @Suppress("DEPRECATION")
    override fun onLowMemory() {
        try {
            // onLowMemory supplies no level, so the payload uses -1 together with the name
            // ON_LOW_MEMORY.
            emit(-1, "ON_LOW_MEMORY")
        } catch (t: Throwable) {
            MonitorLogger.e(this, "onLowMemory failed", t)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) { /* not used */ }

    private fun emit(level: Int, name: String) {
        // Dispatch is handed to the scheduler rather than run inside the system callback.
        scheduler.post {
            dispatch(AppMonitorEvent.SysMemoryWarning(MemoryPayload(level, name)))
        }
    }
}
