package com.briretix.student.lib.liveclass.fastlive.util

/** Where a chat line the user sent stands. */
enum class SendStatus {
    Sending,
    Success,
    Fail
}
