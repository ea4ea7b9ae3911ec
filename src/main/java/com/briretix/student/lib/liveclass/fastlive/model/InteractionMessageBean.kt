package com.briretix.student.lib.liveclass.fastlive.model

import cn.briretix.yxt.base.liveclass.util.Role
import cn.briretix.yxt.fastlive.websocket.cmd.model.M1Model
import com.briretix.student.lib.liveclass.fastlive.util.SendStatus

/**
 * Description：评论布局模型
 */
data class InteractionMessageBean(
    var model: M1Model,
    var role: Role = Role.Listener,
    var sendStatus: SendStatus = SendStatus.Success,
    var localMessageId: Int? = null,
    var isProhibition: Boolean = false
)
