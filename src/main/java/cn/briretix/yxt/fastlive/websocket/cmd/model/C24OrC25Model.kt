package cn.briretix.yxt.fastlive.websocket.cmd.model

/**
 * c[24,bit] sets and c[25,bit] clears a room option; the room answers with its options after the
 * change (c[24|25,bit,options]).
 */
data class C24OrC25Model(
    val cmd: Int,
    val option: Int,
    val options: Int? = null
) {
    /** Null when the command is about another option than live connect. */
    val isAllowLiveConnect: Boolean?
        get() = if (option and ALLOW_LIVE_CONNECT != 0) cmd == 24 else null

    fun showOnlineNum(): Boolean = (options ?: 0) and SHOW_ONLINE_NUM != 0

    companion object {
        const val ALLOW_LIVE_CONNECT = 2048
        const val SHOW_ONLINE_NUM = 4096

        fun modelToCmd(model: C24OrC25Model): String = "c[${model.cmd},${model.option}]"
    }
}
