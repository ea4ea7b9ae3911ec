package cn.briretix.yxt.http.model

/** The media of a live class, as bits of LiveInfoEntity.mediaType. */
enum class TLiveClassMediaType(val value: Int) {
    AUDIO(1),
    VIDEO(2),
    DeskScreen(4),
    /** A teacher camera and a desk camera. */
    DOUBLE(6),
    LIVE(8),
    PLATFORM(16),
    MEETINGLIVE(32)
}
