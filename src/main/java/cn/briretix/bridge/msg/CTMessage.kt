/*
 * A control message from the board: a list whose head is the control code and whose tail the
 * subclass decodes in parse.
 */
package cn.briretix.bridge.msg

open class CTMessage(method: String, params: Any?) : Message(method, params), Cloneable {
    @Suppress("UNCHECKED_CAST")
    override val params: List<Any?> = params as? List<Any?> ?: listOf(params)

    open fun parse() {}

    public override fun clone(): Any = super.clone()
}
