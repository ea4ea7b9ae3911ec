/*
 * Drives a Flutter engine over the inherited upime channel alone. Its handler answers "ready" by
 * calling onReady, setting upimeChannelReady and applying the size, answers "getMeetingQuery", and
 * passes every other call to onFlutterMethodCall. startUpime and clearUpime send "recorder" and
 * "clear" on this same channel.
 */
package cn.briretix.bridge

import android.content.Context

import cn.briretix.Globals
import cn.briretix.server.req.dealtool.ExitRequest

import com.briretix.plogger.upime.UpimeLog

import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel

import java.io.File

class UpimeSDKModule : FlutterModule() {

    var info: InfoCallback? = null

    override fun init(context: Context, preWarmMode: Boolean) {
        // Repeated init calls return here, so the handler and entrypoint are set only once.
        if (initialized) return

        super.init(context, preWarmMode)

        upimeChannel?.setMethodCallHandler { call, result ->
            UpimeLog.d(TAG, "init: ${call.method}")
            when (call.method) {
                "ready" -> {
                    onReady()
                    upimeChannelReady = true
                    this.setSizeInternal()
                }

                "getMeetingQuery" -> {
                    // Prefers the info callback; when info is null or returns null, Globals.query
                    // is sent instead.
                    result.success(info?.getMeetingQuery() ?: Globals.query)
                }

                else -> {
                    onFlutterMethodCall(call, result)
                }
            }
        }

        // Runs after the handler is registered, so the engine's first "ready" call is handled.
        dartExecutor?.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())

        UpimeLog.d(TAG, "Upime module engine initialized")
    }

    /**
     * Only delegates to the base logger setup.
     */
    override fun initLogger(logDir: File?) {
        super.initLogger(logDir)
    }

    override fun startUpime(params: MutableMap<String, Any?>) {
        super.startUpime(params)

        if (flutterReady) {

            // Unlike the inner module, only logDir is added here; no token or env is put into
            // params.
            logDir?.let {params["logDir"] = it.absolutePath}

            upimeChannel?.invokeMethod("recorder", params)
        } else {
            setupParams = params
        }
    }


    override fun clearUpime(result: MethodChannel.Result?) {
        val exitRequest = ExitRequest()
        exitRequest.save = true
        // The saving exit request goes out before Dart is told to clear, and result receives
        // Dart's reply to "clear".
        sendRequest(exitRequest, null)

        upimeChannel?.invokeMethod("clear", HashMap<String, Any?>(), result)
        super.clearUpime(result)
    }

}
