package cn.briretix.yxt.base.liveclass.util

/** The roles of a live class, by the names the live services give them. */
enum class Role(private val role: String) {
    Speaker("speaker"),
    Assistant("assistant"),
    Listener("listener"),
    Visitor("visitor"),
    Monitor("monitor"),
    Admin("admin");

    fun getRole(): String = role

    companion object {
        /** An unknown or missing name counts as a listener. */
        @JvmStatic
        fun getRole(role: String?): Role = values().firstOrNull { it.role == role } ?: Listener
    }
}
