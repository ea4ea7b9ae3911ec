/*
 * The organisation's board switches for lesson preparation
 * (/liveclassgo/api/v1/prepare/getSdkClientConfig).
 */
package cn.briretix.yxt.http.api.response

open class ConfigPrepareLessonResponse {
    /**
     * A field the answer leaves out keeps this initial value: false or 0 for every switch except
     * showTeacherMember.
     */
    var auxiliaryCamera = false
    var enableLiveSign = false
    var enableLiveOfflineSign = false
    var enableHiliter = false
    var showTeacherMember = true
    /**
     * These switches are Int flags rather than Booleans.
     */
    var d_vote = 0
    var browser = 0
    var starShow = 0
    var d_recall_msg = 0
    var enableAns = false
    var d_agoraFullColor = 0
}
