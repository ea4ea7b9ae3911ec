/*
 * The classroom's member data on the native side: the current user (built from the meeting config
 * when the classroom starts) and the members the board reports ({message: ["members", [...]]}
 * commands). It answers the board's bug-report requests through the host's listener.
 */
package cn.briretix.bridge

import android.content.Context
import cn.briretix.Globals
import cn.briretix.data.User
import cn.briretix.server.ServiceCallback

class DataManager private constructor() : ServiceCallback {
    fun interface BugReportListener {
        fun onReportIssues(categories: List<String>): Boolean
    }

    private var me: User? = null
    private var bugReportListener: BugReportListener? = null
    var users: List<User> = emptyList()
        private set

    fun init(context: Context) {
        me = Globals.toUser()
        users = Globals.users.orEmpty()
    }

    fun getMe(): User? = me

    fun addBugReportListener(listener: BugReportListener) {
        bugReportListener = listener
    }

    override fun onCommand(method: String, message: List<Any?>) {
        if (message.firstOrNull() != "members") return
        users = (message.getOrNull(1) as? List<*>).orEmpty().mapNotNull { item ->
            val map = item as? Map<*, *> ?: return@mapNotNull null
            User().apply {
                loginName = map["id"] as? String
                name = map["name"] as? String
                role = map["userType"] as? String
            }
        }
    }

    override fun onSendBugReport(args: Map<String, Any?>): Boolean? {
        val categories = (args["categories"] as? List<*>).orEmpty().map { it.toString() }
        return bugReportListener?.onReportIssues(categories)
    }

    companion object {
        private val INSTANCE = DataManager()

        @JvmStatic
        fun getInstance(): DataManager = INSTANCE
    }
}
