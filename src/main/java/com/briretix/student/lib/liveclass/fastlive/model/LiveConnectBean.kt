package com.briretix.student.lib.liveclass.fastlive.model

import cn.briretix.yxt.fastlive.bean.LiveConnectStatus

/**
 * Description：连线状态
 */
data class LiveConnectBean(
    val status: LiveConnectStatus,
    val from: String? = null,
    val to: String? = null,
    val camera: Boolean = true,
    val startTime: Long? = null,
    val leftTime: Int? = null,
    val isRefuse: Boolean = false,
    val enableRearCamera: Boolean = false
)
