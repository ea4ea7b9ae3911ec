/*
 * Holds the settings of one live class session, most of them filled in by parseQuery from a URL
 * query string. parseQuery prefixes the query with a fixed scheme and host so Android's Uri can
 * read each parameter. It converts numeric values with fallbacks and derives the layout sizes from
 * d_dimension. The size fields keep their initial values until parseQuery reads a well-formed
 * dimension.
 */
package cn.briretix.data

import android.net.Uri
import android.text.TextUtils
import java.util.Locale

class LiveClassConfig {

    var appId: String? = null
    var meetingId: String? = null
    var beginTime: Long = 0
    var validTime: Long = 0
    var endTime: Long? = null
    var meetingType: String? = null
    var userType: String? = null
    var loginName: String? = null
    var vendorType: String? = null
    var uniqueId: String? = null
    var avatarInterval: Int = 0
    /**
     * Starts at 6, and parseQuery resets it to 6 whenever the parameter is missing or is not an
     * integer.
     */
    var onlineMode: Int = 6
    var classOption: Int = 0
    var subId: Int = 0
    /**
     * parseQuery overwrites this with the raw parameter, so a missing mediaType gives null and
     * then both isAudio and isVideo are false.
     */
    var mediaType: String? = "audio"
    var videoStream: Int = 0

    var pv: Number = 0
    var uniqueMeetingId: String? = null
    var signature: String? = null
    var userName: String? = null
    /** "10"(360P) / "20"(720P) / "30"(1080P) */
    var videoDimension: String = VD_360P
    var openFileMode: String? = null
    var d_dimension: String? = null
    var d_restrictAssistantPerm: Int = 0
    var d_oralEvalEnable: Boolean = false
    var d_oralEvalMode: Int = 0
    var flutterDimensionRatio: Double = 1.3333333333333333
    var flutterWidth: Double = 0.0
    var flutterHeight: Double = 0.0
    var cameraHeight: Double = 0.0

    val isAudio: Boolean get() = mediaType == "audio"
    val isVideo: Boolean get() = mediaType == "video"

    /** 解析一段 query 字符串（无 "?" 前缀）到此对象上 */
    fun parseQuery(query: String) {
        // getQueryParameter needs a full hierarchical URI, and it returns the decoded first value
        // when a key repeats.
        val uri = Uri.parse("https://www.app.example?$query")
        appId = uri.getQueryParameter("appId")
        meetingId = uri.getQueryParameter("meetingId")
        // Missing or non-numeric values become 0 here, while endTime below stays null in the same
        // case.
        beginTime = uri.getQueryParameter("beginTime")?.toLongOrNull() ?: 0L
        validTime = uri.getQueryParameter("validTime")?.toLongOrNull() ?: 0L
        endTime = uri.getQueryParameter("endTime")?.toLongOrNull()
        meetingType = uri.getQueryParameter("meetingType")
        userType = uri.getQueryParameter("userType")
        loginName = uri.getQueryParameter("loginName")
        vendorType = uri.getQueryParameter("vendorType")
        uniqueId = uri.getQueryParameter("uniqueId")
        onlineMode = uri.getQueryParameter("onlineMode")?.toIntOrNull() ?: 6
        mediaType = uri.getQueryParameter("mediaType")
        signature = uri.getQueryParameter("signature")
        // A missing d_sharpness gives VD_720P after parsing, not the VD_360P the field starts
        // with.
        videoDimension = uri.getQueryParameter("d_sharpness") ?: VD_720P
        openFileMode = uri.getQueryParameter("openFileMode")
        d_dimension = uri.getQueryParameter("d_dimension")
        d_restrictAssistantPerm = uri.getQueryParameter("d_restrictAssistantPerm")?.toIntOrNull() ?: 0
        // Lowercasing with Locale.ROOT makes "TRUE" match on any device locale, and any other
        // value keeps the current setting, so repeated calls do not reset it.
        d_oralEvalEnable = when (uri.getQueryParameter("d_oralEvalEnable")?.lowercase(Locale.ROOT)) {
            "true", "1" -> true
            "false", "0" -> false
            else -> d_oralEvalEnable
        }
        d_oralEvalMode = uri.getQueryParameter("d_oralEvalMode")?.toIntOrNull() ?: d_oralEvalMode

        // For example "1280x720" gives width 1280, height 720, cameraHeight 80 and a ratio of
        // about 1.7778. isDigitsOnly rejects signs and decimals, and a rejected or missing value
        // leaves all four sizes unchanged.
        val parts = d_dimension?.split("x")
        if (parts != null && parts.size >= 2 && parts[0].isNotEmpty() && parts[1].isNotEmpty() &&
            TextUtils.isDigitsOnly(parts[0]) && TextUtils.isDigitsOnly(parts[1])) {
            flutterWidth = parts[0].toDouble()
            flutterHeight = parts[1].toDouble()
            cameraHeight = flutterHeight / 9
            flutterDimensionRatio = flutterWidth / flutterHeight
        }
    }

    companion object {
        const val VD_360P = "10"
        const val VD_720P = "20"
        const val VD_1080P = "30"
    }
}
