/*
 * Gives UpimeSDKModule the meeting query the board asks for; null falls back to Globals.query.
 */
package cn.briretix.bridge

fun interface InfoCallback {
    fun getMeetingQuery(): String?
}
