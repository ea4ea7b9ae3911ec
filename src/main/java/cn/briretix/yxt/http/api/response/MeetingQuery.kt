/*
 * The meeting of a live class (/yxt/servlet/user/getMeetingQuery): the board's query string, the
 * organisation's client switches for the board, and how many minutes before the end the class is
 * reminded.
 */
package cn.briretix.yxt.http.api.response

open class MeetingQuery {
    var query: String? = null
    var sdkClientConfig: SdkClientConfig = SdkClientConfig()
    var endRemindTime: Int = 0
}
