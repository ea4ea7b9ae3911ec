package com.briretix.student.lib.liveclass.fastlive.util

import android.content.Context
import android.content.res.Configuration
import cn.briretix.yxt.util.sp.SpUtil

/** Helpers of the fast-live screens. */
object FastLiveUtil {

    /** Whether a live user id (a unique login name) is the current user's. */
    @JvmStatic
    fun isMe(userId: String?): Boolean = userId != null && userId == SpUtil.getUniqueLoginName()

    @JvmStatic
    fun isLandscape(context: Context?): Boolean =
        context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
}
