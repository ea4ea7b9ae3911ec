/*
 * Enumerates the live broadcast states: initialising, playing, paused and ended.
 */
package com.briretix.student.lib.liveclass.fastlive

/**
 * 直播状态
 *
 * */
enum class LiveStatus {
    INIT,//初始化
    PLAYING,//直播中
    PAUSE,//暂停中
    END//直播已结束
}
