/*
 * The organisation's prohibited words for the board's chat: fetched from the backend
 * (/api/getShieldWords {orgId}) when a class starts and every ten minutes while it runs, and handed
 * to the board (StyleUpime.updateProhibitedWords). stopAutoRefresh ends the refresh when the class
 * is left.
 */
package cn.briretix.yxt.base.liveclass.fastlive.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import cn.briretix.yxt.http.base.HttpConfig
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.upime.UpimeParamsUtil
import com.briretix.util.BriretixProp
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The private constructor leaves INSTANCE as the only object, so orgId and the pending refresh are
 * shared by every caller of getInstance.
 */
class ShieldWordManager private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var orgId = 0
    /**
     * Each run fetches once and then schedules itself again after REFRESH_MILLIS. The chain lasts
     * until removeCallbacks takes it off the handler.
     */
    private val refresh = object : Runnable {
        override fun run() {
            fetch()
            handler.postDelayed(this, REFRESH_MILLIS)
        }
    }

    fun startAutoRefresh(orgId: Int) {
        this.orgId = orgId
        // Removing first stops a second start from running two chains side by side. The immediate
        // fetch already uses the new orgId.
        handler.removeCallbacks(refresh)
        refresh.run()
    }

    fun stopAutoRefresh() {
        handler.removeCallbacks(refresh)
    }

    private fun fetch() {
        // A missing token is sent as an empty string. orgId is 0 until startAutoRefresh sets it.
        val body = """{"orgId":$orgId,"access_token":"${HttpConfig.token ?: ""}"}"""
        val request = Request.Builder()
            .url(BriretixProp.getOem_server().trimEnd('/') + "/api/getShieldWords")
            .post(body.toRequestBody("application/json".toMediaType()))
            .build()
        // The blocking execute runs on a new thread for each fetch, off the main thread, with a
        // new OkHttpClient each time.
        Thread {
            try {
                // use closes the response. A reply without an "obj" array gives an empty list,
                // which is still handed to the board. A reply that is not JSON throws and is
                // logged below.
                val words = OkHttpClient().newCall(request).execute().use { response ->
                    JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
                        .getAsJsonArray("obj")?.map { it.asString }.orEmpty()
                }
                // The words go back to the main looper before they reach the board. Nothing
                // happens when no board is set.
                handler.post { UpimeParamsUtil.instance.styleUpime?.updateProhibitedWords(words) }
            } catch (e: Exception) {
                YXTLog.w(TAG, "shield words not fetched: $e")
            }
        }.start()
    }

    companion object {
        private const val TAG = "ShieldWordManager"
        /**
         * Ten minutes: 10 × 60 × 1000 = 600,000 ms.
         */
        private const val REFRESH_MILLIS = 10 * 60 * 1000L
        private val INSTANCE = ShieldWordManager()

        /**
         * The context is not used, and the result is never null despite the nullable type.
         */
        @JvmStatic
        fun getInstance(context: Context?): ShieldWordManager? = INSTANCE
    }
}
