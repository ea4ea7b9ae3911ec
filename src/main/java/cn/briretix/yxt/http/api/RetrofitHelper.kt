/*
 * Hands out the Retrofit services of the app's backend. The base URL is the server EnvUtil chose
 * (BriretixProp.getOem_server()); when that choice changes, the next call builds the services
 * again against the new server. One OkHttpClient serves them all; it sends the logged-in user's
 * token in the "token" header. Answers come in the envelope {"code", "msg", "obj"}: the converter
 * hands "obj" to the caller, and a code other than 0 fails the call with an ErrorResp carrying the
 * code, the payload and the message.
 */
package cn.briretix.yxt.http.api

import android.content.Intent
import cn.briretix.yxt.base.constant.YxtBroadcast
import cn.briretix.yxt.http.api.response.ErrorResp
import cn.briretix.yxt.http.base.ErrorHandler
import cn.briretix.yxt.http.base.HttpConfig
import cn.briretix.yxt.http.service.HttpService
import cn.briretix.yxt.http.util.login.LoginStatusUtil
import cn.briretix.yxt.util.app.YxtAppUtil
import cn.briretix.yxt.util.logger.YXTLog
import com.briretix.util.BriretixProp
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import hu.akarnokd.rxjava3.retrofit.RxJava3CallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

object RetrofitHelper {

    private const val TAG = "RetrofitHelper"

    private val gson = Gson()

    @JvmStatic
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val token = HttpConfig.token
            val request = if (token.isNullOrEmpty()) {
                chain.request()
            } else {
                chain.request().newBuilder().header("token", token).build()
            }
            chain.proceed(request)
        }
        .build()

    private var baseUrl: String? = null
    private var retrofit: Retrofit? = null
    private val services = HashMap<Class<*>, Any>()

    @JvmStatic
    fun getService(): ApiService = create(ApiService::class.java)

    @JvmStatic
    fun getHttpService(): HttpService = create(HttpService::class.java)

    @JvmStatic
    fun getClassService(): ClassService = create(ClassService::class.java)

    @JvmStatic
    fun getFastLiveService(): FastLiveService = create(FastLiveService::class.java)

    @Synchronized
    private fun <T> create(service: Class<T>): T {
        val server = currentBaseUrl()
        if (retrofit == null || server != baseUrl) {
            YXTLog.i(TAG, "build services for $server")
            baseUrl = server
            retrofit = Retrofit.Builder()
                .baseUrl(server)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(EnvelopeConverterFactory(gson))
                .build()
            services.clear()
        }
        @Suppress("UNCHECKED_CAST")
        return services.getOrPut(service) { retrofit!!.create(service) as Any } as T
    }

    /**
     * The session refusals the open screens (BaseActivity) act on: 1000, no valid token, logs
     * out; 1001, the account logged in on another device, shows a tip. With no user signed in there
     * is no session to end (the logout's own unBindDevice is refused with 1000 once the session is
     * cleared, and the login screen would log out again).
     */
    @JvmStatic
    fun sessionBroadcast(code: Int) {
        if (!LoginStatusUtil.isRealUser()) return
        val action = when (code) {
            ErrorHandler.TOKEN_ERROR -> "token error"
            ErrorHandler.TOKEN_TIP -> "action_token_tip"
            else -> return
        }
        val context = YxtAppUtil.getContext()
        context.sendBroadcast(Intent(action).setPackage(context.packageName), YxtBroadcast.getPermissionToken())
    }

    /** Retrofit needs a URL ending in "/"; before EnvUtil.initSever has run there is none. */
    private fun currentBaseUrl(): String {
        var server = BriretixProp.getOem_server()
        if (server.isNullOrEmpty()) {
            server = "http://localhost/"
        }
        return if (server.endsWith("/")) server else "$server/"
    }

    /**
     * Reads the answer's envelope; the request side is Gson's own JSON body.
     */
    private class EnvelopeConverterFactory(private val gson: Gson) : Converter.Factory() {
        private val gsonFactory = GsonConverterFactory.create(gson)

        override fun responseBodyConverter(
            type: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *> = Converter<ResponseBody, Any?> { body ->
            body.use { unwrap(it.string(), type) }
        }

        override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>,
            retrofit: Retrofit
        ) = gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)

        private fun unwrap(text: String, type: Type): Any? {
            if (type == String::class.java) {
                return text
            }
            val element: JsonElement = JsonParser.parseString(text)
            if (element.isJsonObject && element.asJsonObject.has("code")) {
                val envelope = element.asJsonObject
                val code = envelope.get("code").asInt
                val msg = envelope.get("msg")?.takeIf { it.isJsonPrimitive }?.asString
                val obj = envelope.get("obj")?.takeIf { !it.isJsonNull }
                if (code != 0) {
                    sessionBroadcast(code)
                    throw ErrorResp(code, obj?.toString(), msg)
                }
                return gson.fromJson<Any?>(obj ?: envelope, type)
            }
            return gson.fromJson<Any?>(element, type)
        }
    }
}
