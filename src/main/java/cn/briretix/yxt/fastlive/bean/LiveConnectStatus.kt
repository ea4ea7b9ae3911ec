package cn.briretix.yxt.fastlive.bean

/** Where a viewer's live connect (lianmai) stands. */
enum class LiveConnectStatus {
    INIT,
    INVITING,
    CONNECTING,
    REQUESTING
}
