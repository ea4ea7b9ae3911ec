/*
 * The reply handler of a request the board must answer in time: when neither success, error nor
 * notImplemented has come after timeoutMillis, onTimeout runs instead. Either way the module
 * forgets it.
 */
package cn.briretix.bridge

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel

abstract class TimeoutRequestResult(private val timeoutMillis: Long = 10_000L) : MethodChannel.Result {
    private val handler = Handler(Looper.getMainLooper())
    private var done = false
    private val timeout = Runnable {
        if (finish()) onTimeout()
    }

    fun startTiming() {
        handler.postDelayed(timeout, timeoutMillis)
    }

    private fun finish(): Boolean {
        if (done) return false
        done = true
        handler.removeCallbacks(timeout)
        FlutterModule.MODULE.removeFlutterResult(this)
        return true
    }

    override fun success(result: Any?) {
        if (finish()) onSuccess(result)
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        if (finish()) onError(errorCode, errorMessage)
    }

    override fun notImplemented() {
        if (finish()) onError("notImplemented", null)
    }

    abstract fun onSuccess(result: Any?)

    abstract fun onError(errorCode: String, errorMessage: String?)

    abstract fun onTimeout()
}
