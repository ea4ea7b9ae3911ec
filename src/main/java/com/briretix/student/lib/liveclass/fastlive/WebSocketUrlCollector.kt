/*
 * For each URL the flow emits, configures the model's WebSocket manager with the application
 * context, the URL and whether the device is a pad, then connects.
 */
package com.briretix.student.lib.liveclass.fastlive

import android.content.Context
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.MainApplication
import kotlinx.coroutines.flow.FlowCollector

private class WebSocketUrlCollector<T>(
    private val model: FastLiveViewModel
) : FlowCollector<String> {
    override suspend fun emit(url: String) {
        val applicationContext: Context? = MainApplication.getApplication().applicationContext
        val isPad = DeviceUtil.isPad()
        model.webSocketManager.setWebSocketUrl(
            applicationContext!!,
            url,
            isPad
        )?.connect()
    }
}
