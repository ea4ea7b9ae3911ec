/*
 * Logs a WebSocket error's string form under the view model's tag.
 */
package com.briretix.student.lib.liveclass.fastlive

import cn.briretix.yxt.util.logger.YXTLog

internal fun logWebSocketError(e: Throwable?) {
    YXTLog.e(FastLiveViewModel.TAG, e.toString())
}
