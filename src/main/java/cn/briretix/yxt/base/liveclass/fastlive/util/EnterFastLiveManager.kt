package cn.briretix.yxt.base.liveclass.fastlive.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Opens a live class in the fast-live (web) viewer: the OEM is the live service's app id, the live
 * class id its meeting and the organisation its sub id. The viewer is named by class name, as this
 * base module has no compile-time link to the app's screens.
 */
object EnterFastLiveManager {

    private const val FAST_LIVE_ACTIVITY = "com.briretix.student.lib.liveclass.fastlive.FastLiveActivity"

    @JvmStatic
    @JvmOverloads
    fun toFastLiveActivity(context: Context, oem: String?, myid: String, orgId: String, isPreview: Boolean = false) {
        val info = Bundle().apply {
            putString("extra_app_id", oem ?: "")
            putString("extra_meeting_id", myid)
            putString("extra_sub_id", orgId)
            // A preview shows the room without its assistants' list.
            putBoolean("show_assistant_member", !isPreview)
        }
        val intent = Intent().setClassName(context, FAST_LIVE_ACTIVITY).putExtra("fast_live_info", info)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
