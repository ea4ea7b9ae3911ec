/*
 * Posted when the user left a live class, with the board's exit code.
 */
package cn.briretix.yxt.http.model.liveclass.event

class LiveExitEvent(val meetingId: String?, val exitCode: Int)
