/*
 * The language the app's resources are shown in, as a two-letter code ("zh", "en", "de", ...).
 */
package cn.briretix.yxt.util.system

import android.content.Context

object LanguageUtil {

    @JvmStatic
    fun getCurrentLanguage(context: Context?): String {
        val locales = context?.resources?.configuration?.locales ?: return ""
        return if (locales.isEmpty) "" else locales[0].language
    }

    @JvmStatic
    fun isEnglish(context: Context): Boolean = getCurrentLanguage(context) == "en"

    @JvmStatic
    fun isGerman(context: Context): Boolean = getCurrentLanguage(context) == "de"
}
