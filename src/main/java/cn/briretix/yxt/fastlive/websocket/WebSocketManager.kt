package cn.briretix.yxt.fastlive.websocket

import android.os.Handler
import android.os.Looper
import cn.briretix.yxt.fastlive.websocket.cmd.CCmdHandler
import cn.briretix.yxt.fastlive.websocket.cmd.MCmdHandler
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import com.briretix.util.BriretixProp
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * The fast-live WebSocket (one at a time). On opening it logs in (c[1,name,0,time,version] and
 * c[21]) and then calls its observers; each message goes, on the main thread and in order, to the
 * handler that takes it: room commands (CCmdHandler) or chat (MCmdHandler).
 */
class WebSocketManager private constructor() {

    private var cCmdHandler = CCmdHandler(this)
    private var mCmdHandler = MCmdHandler(this)
    private val observers = CopyOnWriteArrayList<() -> Unit>()
    private var url: String? = null
    @Volatile private var socket: WebSocket? = null
    private val main = Handler(Looper.getMainLooper())

    fun addWebSocketObserver(observer: () -> Unit) {
        observers.add(observer)
    }

    fun getHandler(type: Class<*>): Any? = when (type) {
        CCmdHandler::class.java -> cCmdHandler
        MCmdHandler::class.java -> mCmdHandler
        else -> null
    }

    fun connect(url: String) {
        this.url = url
        connect()
    }

    /** Connects again to the last address. */
    @Synchronized
    fun connect() {
        val target = url ?: return
        socket?.cancel()
        // A client of its own, so that it trusts what the platform trusts now.
        val client = OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build()
        socket = client.newWebSocket(Request.Builder().url(target).build(), listener)
    }

    fun sendMessage(message: String): Boolean = socket?.send(message) ?: false

    @Synchronized
    fun close() {
        socket?.close(1000, null)
        socket = null
    }

    /**
     * Closes the socket and forgets the screen's observers and the room's last commands, so that
     * the next room's screen starts from none.
     */
    fun release() {
        close()
        observers.clear()
        cCmdHandler = CCmdHandler(this)
        mCmdHandler = MCmdHandler(this)
    }

    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            // A socket closed or replaced still opens and reads until it has gone: it is no longer this screen's room.
            if (webSocket !== socket) return
            webSocket.send("c[1,${JSONObject.quote(LoginRespUtil.getName())},0,${System.currentTimeMillis()},\"${BriretixProp.getApp_ver()}\"]")
            webSocket.send("c[21]")
            observers.forEach { it() }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // The handlers set their LiveData on the main thread: postValue kept only the last of a burst.
            main.post {
                if (webSocket !== socket) return@post
                try {
                    cCmdHandler.handle(text) || mCmdHandler.handle(text)
                } catch (e: RuntimeException) {
                    YXTLog.e(TAG, "bad message $text: $e")
                }
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            YXTLog.e(TAG, t.toString())
        }
    }

    companion object {
        private const val TAG = "WebSocketManager"
        private val instance = WebSocketManager()

        @JvmStatic
        fun getInstance(): WebSocketManager = instance
    }
}
