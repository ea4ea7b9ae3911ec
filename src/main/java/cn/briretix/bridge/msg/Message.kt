/*
 * One call from the board (Dart) side: the channel method and its arguments. For a call that
 * carries {message: [...]}, params is that list; otherwise the raw arguments.
 */
package cn.briretix.bridge.msg

open class Message(val method: String, open val params: Any?)
