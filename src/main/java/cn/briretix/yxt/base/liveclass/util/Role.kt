/*
 * The roles of the board, by the names the board uses.
 */
package cn.briretix.yxt.base.liveclass.util

enum class Role(private val role: String) {
    Speaker("speaker"),
    Assistant("assistant"),
    Listener("listener");

    fun getRole(): String = role
}
