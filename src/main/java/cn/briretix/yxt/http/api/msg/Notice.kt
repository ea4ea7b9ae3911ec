/*
 * A class notice as the notice requests answer it: who sent it and when, its text, its links and
 * whether the user has read it (status 0 = unread).
 */
package cn.briretix.yxt.http.api.msg

class Notice {
    var id: String = ""
    var title: String? = null
    var content: String? = null
    var userName: String? = null
    /** Sending time, milliseconds since the epoch. */
    var createAt: Long = 0
    var status: Int = 0
    var links: List<NoticeLink> = emptyList()

    /** A link shown under the notice text. */
    class NoticeLink {
        var name: String? = null
        var url: String? = null
    }
}
