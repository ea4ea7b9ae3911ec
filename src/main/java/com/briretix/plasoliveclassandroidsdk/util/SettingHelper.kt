/*
 * Per-user classroom settings kept in preferences: chat-message toasts and online notices.
 */
package com.briretix.plasoliveclassandroidsdk.util

import android.content.Context

class SettingHelper private constructor(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences("upime_settings", Context.MODE_PRIVATE)

    fun setToastMessageEnable(loginName: String?, enabled: Boolean) {
        preferences.edit().putBoolean("toast_message_$loginName", enabled).apply()
    }

    fun isToastMessageEnable(loginName: String?): Boolean = preferences.getBoolean("toast_message_$loginName", true)

    fun setOnlineTipsEnable(loginName: String?, enabled: Boolean) {
        preferences.edit().putBoolean("online_tips_$loginName", enabled).apply()
    }

    fun isOnlineTipsEnable(loginName: String?): Boolean = preferences.getBoolean("online_tips_$loginName", true)

    companion object {
        @Volatile
        private var instance: SettingHelper? = null

        @JvmStatic
        fun getInstance(context: Context): SettingHelper =
            instance ?: synchronized(this) { instance ?: SettingHelper(context).also { instance = it } }
    }
}
