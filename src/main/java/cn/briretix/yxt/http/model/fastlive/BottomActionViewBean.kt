package cn.briretix.yxt.http.model.fastlive

/** An action of the chat's panels (copy, recall, mute, picture, sign-in...): its id, icon, text and whether it may be used. */
data class BottomActionViewBean(
    val id: Int,
    val resId: Int,
    val descripion: String?,
    var isEnabled: Boolean = true
)
