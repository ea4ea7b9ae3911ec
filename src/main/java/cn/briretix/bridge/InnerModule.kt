/*
 * Drives a Flutter engine through two method channels: its own "briretix_inner_module" channel for
 * starting the recorder, clearing and proxied calls, and the inherited upime channel for the
 * remaining Flutter calls. init registers both handlers before it runs the default Dart
 * entrypoint. startUpime sends its params at once when flutterReady is set and otherwise keeps
 * them in setupParams.
 */
package cn.briretix.bridge

import android.content.Context
import android.net.Uri

import cn.briretix.Globals
import cn.briretix.server.req.dealtool.ExitRequest

import com.briretix.plogger.upime.UpimeLog

import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel

class InnerModule : FlutterModule() {
    /**
     * Assigned only inside init, so startUpime, clearUpime and funProxy throw if they are called
     * before init.
     */
    private lateinit var innerChannel: MethodChannel


    companion object {
        /**
         * Gives the shared MODULE only when it is an InnerModule; any other module type yields
         * null.
         */
        val instance: InnerModule?
            get() = MODULE as? InnerModule
        const val GETSIGN = 1
        const val UPLOADIMAGE = 2
    }

    override fun init(context: Context, preWarmMode: Boolean) {
        // A second init call returns here, so channels and the entrypoint are set up only once.
        if (initialized) return

        super.init(context, preWarmMode)

        // Inside run, this is the DartExecutor (a BinaryMessenger), hence the this@InnerModule
        // qualifier below.
        dartExecutor.run {
            innerChannel =
                MethodChannel(this, "briretix_inner_module").also {
                    it.setMethodCallHandler { call, result ->
                        when (call.method) {
                            "ready" -> {
                                onReady()
                            }
                        }
                    }
                }

            upimeChannel?.setMethodCallHandler { call, result ->
                when (call.method) {
                    "ready" -> {
                        // The flag is set before sizing so setSizeInternal sees the upime channel
                        // as ready; every other method goes to onFlutterMethodCall.
                        upimeChannelReady = true
                        this@InnerModule.setSizeInternal()
                    }

                    else -> {
                        onFlutterMethodCall(call, result)
                    }
                }
            }
            // Both handlers exist before Dart starts, so its first "ready" calls find a receiver.
            executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            UpimeLog.d(TAG, "Inner module engine initialized")
        }
    }

    override fun startUpime(params: MutableMap<String, Any?>) {
        super.startUpime(params)

        if (flutterReady) {

            // Adds the token only when it is non-null, and sets env to the bare host name parsed
            // from Globals.host, without scheme or path.
            Globals.token?.let { params["access_token"] = it }
            Uri.parse(Globals.host).host?.let {
                params["env"] = it
            }

            logDir?.let {params["logDir"] = it.absolutePath}

            innerChannel.invokeMethod("recorder", params)
        } else {
            setupParams = params
        }
    }


    /**
     * Sends an exit request with save set before asking Dart to clear, and passes result so it
     * receives Dart's reply.
     */
    override fun clearUpime(result: MethodChannel.Result?) {
        val exitRequest = ExitRequest()
        exitRequest.save = true
        sendRequest(exitRequest, null)
        innerChannel.invokeMethod("clear", HashMap<String, Any?>(), result)
        super.clearUpime(result)
    }

    /**
     * Forwards the map unchanged as a "funcProxy" call; result receives whatever the Dart side
     * returns.
     */
    fun funProxy(map: Map<String, Any?>, result: MethodChannel.Result?) {
        innerChannel.invokeMethod("funcProxy", map, result)
    }
}
