/*
 * What an observer subscribes to in MessageCenter. A plain key matches the channel method by name;
 * CtrlMessageKey matches control messages by the code at the head of their message list and names
 * the message class they are decoded into.
 */
package cn.briretix.bridge.msg

open class MessageKey(val name: String) {
    /** The message to hand to observers of this key, or null when the call does not match. */
    open fun decode(method: String, params: Any?): Message? =
        if (method == name) Message(method, params) else null
}

class CtrlMessageKey(val code: Int, private val messageClass: Class<out CTMessage>) : MessageKey(code.toString()) {
    override fun decode(method: String, params: Any?): Message? {
        val list = params as? List<*> ?: return null
        if ((list.firstOrNull() as? Number)?.toInt() != code) return null
        val message = messageClass.getConstructor(String::class.java, Any::class.java).newInstance(method, list)
        message.parse()
        return message
    }
}
