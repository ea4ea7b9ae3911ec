/*
 * Acts as the callback for integer WebSocket connection states. State 0 sends two protocol
 * messages straight through the manager. States 1 and 2 launch coroutines in the view model's
 * scope that run onSocketStateOne or onSocketStateTwo with the model.
 */
package com.briretix.student.lib.liveclass.fastlive

import androidx.lifecycle.viewModelScope
import cn.briretix.yxt.fastlive.websocket.WebSocketManager
import cn.briretix.yxt.http.util.login.LoginRespUtil
import com.briretix.util.BriretixProp
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * WebSocket 连接状态回调
 *  - 0：发送登录指令
 *  - 1、2：在 viewModelScope 中启动对应处理
 *
 * @param manager  用于发送消息的 WebSocketManager
 * @param model    ViewModel 实例，提供协程作用域
 */
internal class FastLiveSocketStateHandler(
    private val manager: WebSocketManager,
    private val model: FastLiveViewModel,
) : (Int) -> Unit {

    override fun invoke(state: Int) {
        // Any state other than 0, 1 or 2 falls through the when and does nothing.
        when (state) {
            0 -> {
                // 登录指令
                val pd =
                    "c[1,${JSONObject.quote(LoginRespUtil.getName())},0,${System.currentTimeMillis()},\"${BriretixProp.getApp_ver()}\"]"
                manager.sendMessage(pd)
                manager.sendMessage("c[21]")
            }

            1 -> {
                model.viewModelScope.launch {
                    onSocketStateOne(model)
                }
            }

            2 -> {
                model.viewModelScope.launch {
                    onSocketStateTwo(model)
                }
            }
        }
    }
}
