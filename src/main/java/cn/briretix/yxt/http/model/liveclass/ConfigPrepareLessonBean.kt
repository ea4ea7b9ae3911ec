/*
 * The preparation switches as the enter-class code reads them.
 */
package cn.briretix.yxt.http.model.liveclass

import cn.briretix.yxt.http.api.response.ConfigPrepareLessonResponse

/**
 * Reads each switch from the response once, at construction, so later reassignments of the
 * response's properties do not reach this bean; each value keeps the type the response declares.
 */
class ConfigPrepareLessonBean(response: ConfigPrepareLessonResponse) {
    val auxiliaryCamera = response.auxiliaryCamera
    val enableLiveSign = response.enableLiveSign
    val enableLiveOfflineSign = response.enableLiveOfflineSign
    val enableHiliter = response.enableHiliter
    val showTeacherMember = response.showTeacherMember
    val d_vote = response.d_vote
    val browser = response.browser
    val starShow = response.starShow
    val d_recall_msg = response.d_recall_msg
    val enableAns = response.enableAns
    val d_agoraFullColor = response.d_agoraFullColor
}
