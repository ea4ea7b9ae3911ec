package cn.briretix.yxt.web.url

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import com.briretix.util.BriretixProp
import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Request

/**
 * Turns a stored file address "locationPath;<lpId>;<path>" into a URL: the server names the
 * storage's prefix of each lpId (getlocationpath), which is kept until clear(). Blocking: call it
 * off the main thread.
 */
object LocationPathHelper {

    private const val TAG = "LocationPathHelper"
    private val prefixes = ConcurrentHashMap<String, String>()

    /** The URL of the address; an address of another form is given back as it is. */
    fun getLocationPath(locationPath: String?): String? {
        val parts = locationPath?.split(";") ?: return null
        if (parts.size < 3 || parts[0] != "locationPath") {
            return locationPath
        }
        val lpId = parts[1]
        val prefix = prefixes[lpId] ?: fetchPrefix(lpId)?.also { prefixes[lpId] = it } ?: return null
        return "http:$prefix${parts.subList(2, parts.size).joinToString(";")}"
    }

    private fun fetchPrefix(lpId: String): String? = try {
        val url = "${BriretixProp.getRealoem_server()}yxt/servlet/file/getlocationpath?token=${LoginRespUtil.getToken()}&lpId=$lpId"
        RetrofitHelper.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            JsonParser.parseString(response.body?.string()).asJsonObject.getAsJsonArray("obj")
                ?.firstOrNull()?.asJsonObject?.get("prePath")?.asString
        }
    } catch (e: Exception) {
        YXTLog.e(TAG, "getlocationpath $lpId: $e")
        null
    }

    fun clear() {
        prefixes.clear()
    }
}
