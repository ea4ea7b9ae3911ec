package cn.briretix.yxt.fastlive.websocket.cmd

import androidx.lifecycle.MutableLiveData
import cn.briretix.yxt.fastlive.websocket.WebSocketManager
import cn.briretix.yxt.fastlive.websocket.cmd.model.C13Model
import cn.briretix.yxt.fastlive.websocket.cmd.model.C199Model
import cn.briretix.yxt.fastlive.websocket.cmd.model.C24OrC25Model
import cn.briretix.yxt.fastlive.websocket.cmd.model.C3003Model
import cn.briretix.yxt.fastlive.websocket.cmd.model.C3004Model
import cn.briretix.yxt.fastlive.websocket.cmd.model.C3006Model
import cn.briretix.yxt.fastlive.websocket.cmd.model.C60Model
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser

/**
 * The room commands of the fast-live WebSocket ("c" and a JSON array): each one it receives is
 * set on its LiveData (the manager hands them on on the main thread); the commands the app sends
 * go out through the manager.
 */
class CCmdHandler(private val manager: WebSocketManager) {

    val c3003CmdLiveData = MutableLiveData<C3003Model>()
    val c24Or25CmdLiveData = MutableLiveData<C24OrC25Model>()
    val c3004CmdLiveData = MutableLiveData<C3004Model>()
    val c60CmdLiveData = MutableLiveData<C60Model>()
    val c3006CmdLiveData = MutableLiveData<C3006Model>()
    val c199CmdLiveData = MutableLiveData<C199Model>()
    val c13CmdLiveData = MutableLiveData<C13Model>()

    /** The class's sign-in (c3010), who signed in (c3012) and its quiz (c3020), as the room sends them. */
    val signInCmdLiveData = MutableLiveData<JsonElement>()
    val signInUserCmdLiveData = MutableLiveData<JsonElement>()
    val classQuizCmdLiveData = MutableLiveData<JsonElement>()

    private val gson = Gson()

    /** Asks for the room's viewers (answered with c3004). */
    fun sendC22() = sendCmd("c[22]")

    /** Asks for the chat so far. */
    fun sendC23() = sendCmd("c[23]")

    fun sendCmd(cmd: String) = manager.sendMessage(cmd)

    /** Takes a message that is a room command; false for any other. */
    fun handle(message: String): Boolean {
        if (!message.startsWith("c[")) {
            return false
        }
        val cmd: JsonArray = JsonParser.parseString(message.substring(1)).asJsonArray
        when (cmd[0].asInt) {
            3003 -> c3003CmdLiveData.setValue(gson.fromJson(cmd[1], C3003Model::class.java))
            24, 25 -> c24Or25CmdLiveData.setValue(
                C24OrC25Model(cmd[0].asInt, cmd[1].asInt, if (cmd.size() > 2) cmd[2].asInt else null)
            )
            3004 -> c3004CmdLiveData.setValue(
                C3004Model(cmd[1].asJsonArray.map { gson.fromJson(it, C3004Model.LiveUser::class.java) })
            )
            60 -> c60CmdLiveData.setValue(gson.fromJson(cmd[1], C60Model::class.java))
            3006 -> c3006CmdLiveData.setValue(C3006Model(cmd[1].asInt))
            199 -> c199CmdLiveData.setValue(C199Model(cmd[1].asBoolean))
            13 -> c13CmdLiveData.setValue(C13Model(cmd[1].asLong))
            3010 -> signInCmdLiveData.setValue(cmd[1])
            3012 -> signInUserCmdLiveData.setValue(cmd[1])
            3020 -> classQuizCmdLiveData.setValue(cmd[1])
        }
        return true
    }
}
