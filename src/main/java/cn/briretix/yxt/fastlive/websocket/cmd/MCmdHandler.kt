package cn.briretix.yxt.fastlive.websocket.cmd

import androidx.lifecycle.MutableLiveData
import cn.briretix.yxt.fastlive.websocket.WebSocketManager
import cn.briretix.yxt.fastlive.websocket.cmd.model.M1Model
import cn.briretix.yxt.fastlive.websocket.cmd.model.M3Model
import com.google.gson.Gson
import com.google.gson.JsonParser

/** The chat of the fast-live WebSocket ("m" and a JSON array): lines said (m1) and taken back (m3). */
class MCmdHandler(private val manager: WebSocketManager) {

    val m1CmdLiveData = MutableLiveData<M1Model>()
    val m3CmdLiveData = MutableLiveData<M3Model>()

    private val gson = Gson()

    /** Says a line in the room; it comes back with its id, sender and time. */
    fun sendM1(model: M1Model) = manager.sendMessage("m[1,${gson.toJson(model)}]")

    /** Takes back a line said in the room; the room answers with m3 to everyone. */
    fun sendM3(messageId: Int) = manager.sendMessage("m[3,{\"messageId\":$messageId}]")

    /** Takes a message that is a chat line; false for any other. */
    fun handle(message: String): Boolean {
        if (!message.startsWith("m[")) {
            return false
        }
        val cmd = JsonParser.parseString(message.substring(1)).asJsonArray
        when (cmd[0].asInt) {
            1 -> m1CmdLiveData.setValue(gson.fromJson(cmd[1], M1Model::class.java))
            3 -> m3CmdLiveData.setValue(gson.fromJson(cmd[1], M3Model::class.java))
        }
        return true
    }
}
