/*
 * Builds the shop page URL for an app type through SingleUrlGetter and adds client query
 * parameters to it. build returns an empty string on any failure, and appendOpenPageParams passes
 * an empty URL through unchanged.
 */
package cn.briretix.yxt.base.liveclass.shop

import cn.briretix.upime.shop.EmbedPageUrlRequest
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.web.url.SingleUrlGetter

import com.briretix.util.BriretixProp

object ShopUrlBuilder {
    private const val TAG = "ShopUrlBuilder"

    fun build(request: EmbedPageUrlRequest): String {
        val appType = request.appType.trim()
        // Whitespace-only app types count as empty.
        if (appType.isEmpty()) {
            YXTLog.w(TAG, "build: appType empty")
            return ""
        }
        return try {
            // A null result throws NullPointerException, which the catch turns into "".
            SingleUrlGetter.getShopPageUrl(appType)!!
        } catch (throwable: Exception) {
            YXTLog.w(TAG, "build failed appType=$appType err=$throwable")
            ""
        }
    }

    fun appendOpenPageParams(url: String): String {
        if (url.isEmpty()) {
            return url
        }
        // The pad flag goes first, then four parameters; each one is skipped if its value is empty
        // or its key is already in the URL.
        var finalUrl = url
        finalUrl = appendAndroidPadParam(finalUrl)
        finalUrl = appendQueryParam(finalUrl, "androidVersion", BriretixProp.getApp_ver())
        finalUrl = appendQueryParam(finalUrl, "oemName", BriretixProp.getOem())
        finalUrl = appendQueryParam(finalUrl, "platform", SpUtil.getString("custom_platform") ?: "")
        finalUrl = appendQueryParam(finalUrl, "isWindow", "0")
        return finalUrl
    }

    fun appendAndroidPadParam(url: String): String {
        if (!DeviceUtil.isPad()) {
            return url
        }
        // Only pad devices get the flag, and only once.
        if (url.contains("isAndroidPad=")) {
            return url
        }
        return "$url${if (url.contains("?")) "&" else "?"}isAndroidPad=true"
    }

    private fun appendQueryParam(url: String, key: String, value: String): String {
        if (value.isEmpty()) {
            return url
        }
        // Any existing "key=" text keeps the URL's own value, and values are appended without
        // encoding.
        if (url.contains("$key=")) {
            return url
        }
        return "$url${if (url.contains("?")) "&" else "?"}$key=$value"
    }
}
