/*
 * Builds the addresses of the app's H5 pages. They all live in the single-page app under
 * BriretixProp.getSinglePagePath() and are reached by hash routes ("<root>#/<route>?<query>"). Every
 * page gets the session token and the device's facts (pad or phone, platform, OEM, language,
 * version) in its query, plus the values the screen hands over; a null value is left out.
 */
package cn.briretix.yxt.web.url

import android.content.Context
import android.net.Uri
import cn.briretix.yxt.http.base.HttpConfig
import cn.briretix.yxt.util.app.YxtAppUtil
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.util.system.LanguageUtil
import com.briretix.util.BriretixProp

/**
 * Holds no state. Every method wraps page, which reads the token and the device facts when it is
 * called, so an address built earlier keeps the token that was current at that time.
 */
object SingleUrlGetter {

    /** The address H5 pages use to ask for a page of the local single-page app. */
    private const val LOCAL_URL = "https://loadlocalurl/"

    private fun root(): String {
        val path = BriretixProp.getSinglePagePath() ?: ""
        return if (path.isEmpty() || path.endsWith("/")) path else "$path/"
    }

    /**
     * Uri.Builder percent-encodes keys and values. The fixed device keys come first and params
     * follow in the order given; context only decides whether lang is added.
     */
    private fun page(context: Context?, route: String, vararg params: Pair<String, Any?>): String {
        val builder = Uri.Builder()
        // A null token is still sent, as an empty "token=".
        builder.appendQueryParameter("token", HttpConfig.token ?: "")
        builder.appendQueryParameter("isPad", if (DeviceUtil.isPad()) "1" else "0")
        builder.appendQueryParameter("platform", YxtAppUtil.platform())
        builder.appendQueryParameter("oemName", BriretixProp.getOem() ?: "")
        builder.appendQueryParameter("androidVersion", BriretixProp.getApp_ver())
        if (context != null) {
            builder.appendQueryParameter("lang", LanguageUtil.getCurrentLanguage(context))
        }
        for ((key, value) in params) {
            if (value != null) {
                // Booleans become "1" or "0", like isPad, and other values use toString(), so
                // backButton true and teacherId 7 add "backButton=1&teacherId=7".
                builder.appendQueryParameter(key, if (value is Boolean) (if (value) "1" else "0") else value.toString())
            }
        }
        // The route is appended without encoding, so it must already be URL-safe.
        return root() + "#/" + route + "?" + builder.build().encodedQuery
    }

    /** Turns a local-page address of an H5 page into the real single-page address. */
    @JvmStatic
    fun replaceUrl(url: String): String = url.replace(LOCAL_URL, root())

    /** Appends an already encoded query ("a=1&b=2") to url. */
    @JvmStatic
    fun appendRawQuery(url: String, rawQuery: String?): String {
        if (rawQuery.isNullOrEmpty()) return url
        // Strips one leading "?" and then one "&", so "?&a=1" becomes "a=1". On a page address the
        // "?" sits after the hash route, so "…#/shop?x=1" plus "a=1" gives "…#/shop?x=1&a=1".
        val query = rawQuery.removePrefix("?").removePrefix("&")
        return url + (if (url.contains('?')) "&" else "?") + query
    }

    /**
     * The H5 page's appType is used as the route, and its query entries follow the fixed keys in
     * the map's iteration order. No lang is added because no context is passed.
     */
    @JvmStatic
    fun commonWebViewUrl(params: WebViewParams): String =
        page(null, params.appType, *params.query.map { it.key to it.value }.toTypedArray())

    @JvmStatic
    fun getShopPageUrl(appType: String): String? = page(null, "shop", "appType" to appType)

    @JvmStatic
    fun shopFragmentNew(context: Context?, teacherId: Any?, backButton: Boolean): String =
        page(context, "shop", "teacherId" to teacherId, "backButton" to backButton)

    @JvmStatic
    fun shopMarketFragment(context: Context?, teacherId: Any?, backButton: Boolean, title: String?): String =
        page(context, "shop/market", "teacherId" to teacherId, "backButton" to backButton, "title" to title)

    @JvmStatic
    fun shopFragmentNewDetail(context: Context?, id: Any?): String = page(context, "shop/detail", "id" to id)

    @JvmStatic
    fun getVerifyPickupOrder(orderSn: String?): String = page(null, "order/verifyPickup", "orderSn" to orderSn)

    /**
     * Same route and keys as studentZyFragment, so both give identical addresses for identical
     * arguments.
     */
    @JvmStatic
    fun zyFragmentNew(context: Context?, backButton: Boolean, title: String?): String =
        page(context, "homework", "backButton" to backButton, "title" to title)

    @JvmStatic
    fun studentZyFragment(context: Context?, backButton: Boolean, title: String?): String =
        page(context, "homework", "backButton" to backButton, "title" to title)

    @JvmStatic
    fun getHomeworkDetail(context: Context?, groupId: Any?, homeworkId: Any?, fileId: Any?): String =
        page(context, "homework/detail", "groupId" to groupId, "homeworkId" to homeworkId, "fileId" to fileId)

    @JvmStatic
    fun lessFragmentNew(context: Context?, backButton: Boolean): String =
        page(context, "lesson", "backButton" to backButton)

    @JvmStatic
    fun courseFragment(context: Context?, backButton: Boolean, title: String?): String =
        page(context, "course", "backButton" to backButton, "title" to title)

    @JvmStatic
    fun courseLearnStatisticsUrl(
        context: Context?, dirId: Any?, mediaId: Any?, fileType: Any?, name: String?, groupId: Any?, parentDirId: Any?
    ): String = page(
        context, "course/statistics", "dirId" to dirId, "mediaId" to mediaId, "fileType" to fileType,
        "name" to name, "groupId" to groupId, "parentDirId" to parentDirId
    )

    /**
     * This overload sends title under the key name, the same key the other overload uses for name.
     */
    @JvmStatic
    fun courseLearnStatisticsUrl(
        context: Context?, fileId: Any?, type: Any?, title: String?, groupId: Any?, taskId: Any?, packageId: Any?,
        recordFileId: Any?
    ): String = page(
        context, "course/statistics", "fileId" to fileId, "type" to type, "name" to title, "groupId" to groupId,
        "taskId" to taskId, "packageId" to packageId, "recordFileId" to recordFileId
    )

    @JvmStatic
    fun aiReporter(context: Context?, fileId: Any?, groupId: String?): String =
        page(context, "aiReport", "fileId" to fileId, "groupId" to groupId)

    @JvmStatic
    fun minibookPreview(context: Context?, fileId: Any?, name: String?): String =
        page(context, "minibook/preview", "fileId" to fileId, "name" to name)

    @JvmStatic
    fun getTeachingMaterialUrl(context: Context?, backButton: Boolean, type: Int): String =
        page(context, "teachingMaterial", "backButton" to backButton, "type" to type)

    @JvmStatic
    fun teachingFragment(context: Context?, backButton: Boolean): String =
        page(context, "teaching", "backButton" to backButton)

    @JvmStatic
    fun tutorFragment(context: Context?): String = page(context, "qa")

    @JvmStatic
    fun studentInfo(groupId: Any?, studentId: Any?): String =
        page(null, "class/studentInfo", "groupId" to groupId, "studentId" to studentId)

    @JvmStatic
    fun mistakePageUrl(groupId: Any?): String = page(null, "mistake", "groupId" to groupId)

    @JvmStatic
    fun studentDoExam(context: Context?, id: Any?, status: Any?, userName: String?): String =
        page(context, "exam/do", "id" to id, "status" to status, "userName" to userName)

    @JvmStatic
    fun examAssign(context: Context?, groupId: Any?): String = page(context, "exam/assign", "groupId" to groupId)

    @JvmStatic
    fun examDetail(context: Context?, examId: Any?): String = page(context, "exam/detail", "examId" to examId)

    @JvmStatic
    fun teacherShare(context: Context?): String = page(context, "teacherShare")

    @JvmStatic
    fun weekPaper(context: Context?): String = page(context, "weekPaper")

    @JvmStatic
    fun forgetPassword(context: Context?): String = page(context, "forgetPassword")

    @JvmStatic
    fun register(context: Context?): String = page(context, "register")

    @JvmStatic
    fun localPlayer(context: Context?, cacheId: String?, fileName: String?): String =
        page(context, "localPlayer", "cacheId" to cacheId, "fileName" to fileName)

    @JvmStatic
    fun unregisterPhoneAccountUrl(): String = page(null, "account/unregister")

    @JvmStatic
    fun getNetworkDetection(backButton: Boolean): String = page(null, "networkDetection", "backButton" to backButton)

    @JvmStatic
    fun getGrowSpace(backButton: Boolean): String = page(null, "growSpace", "backButton" to backButton)

    /** Java's form SingleUrlGetter.Builder(): a new [Builder]. */
    @JvmStatic
    @JvmName("Builder")
    fun newBuilder(): Builder = Builder()

    /** Addresses on the organisation's website (EnvUtil.getWebsiteDomain()). */
    class Builder {
        // Shared by calls on one builder; getWebPageUrl empties it first, so it holds only the
        // last address set.
        private val url = StringBuilder()

        /** domain plus a hash route ("#/...") or a query ("page_id=..."). */
        fun getWebPageUrl(domain: String?, path: String): Builder {
            url.setLength(0)
            url.append(domain ?: "")
            if (!path.startsWith("#") && !path.startsWith("?")) {
                url.append('?')
            }
            url.append(path)
            return this
        }

        // The address is read through toString(), which gives "" before getWebPageUrl is called.
        override fun toString(): String = url.toString()
    }
}
