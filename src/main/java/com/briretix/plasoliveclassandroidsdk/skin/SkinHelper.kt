/*
 * The board's skin: the id sent in the start parameters (0 is the default skin) and the last skin
 * used, kept in preferences.
 */
package com.briretix.plasoliveclassandroidsdk.skin

import android.content.Context

object SkinHelper {
    private const val DEFAULT_SKIN = 0

    @JvmStatic
    fun setDefaultTheme(params: MutableMap<String, Any>) {
        setDefaultTheme(params, DEFAULT_SKIN)
    }

    @JvmStatic
    fun setDefaultTheme(params: MutableMap<String, Any>, skinId: Int) {
        params["skinId"] = skinId
    }

    @JvmStatic
    fun setSkinId(context: Context, skinId: Int) {
        context.getSharedPreferences("upime_skin", Context.MODE_PRIVATE).edit().putInt("skinId", skinId).apply()
    }
}
