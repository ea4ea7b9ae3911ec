/*
 * A native handler of the board's commands ({message: [...]} calls), added through
 * FlutterModule.addCommandHandler.
 */
package cn.briretix.server

interface ServiceCallback {
    fun onCommand(method: String, message: List<Any?>)

    /** Asked when the board wants to send a bug report; null leaves the answer to others. */
    fun onSendBugReport(args: Map<String, Any?>): Boolean? = null
}
