/*
 * Builds Retrofit service proxies for the live-class and file APIs. All of them share one
 * OkHttpClient that adds the BriretixHeaderInterceptor and uses a 60-second read timeout. Each
 * service call builds a fresh Retrofit against the current Globals.host, so a changed host is used
 * by services created after the change, with RxJava3 call adapters and Gson conversion.
 */
package cn.briretix.api

import android.util.Log

import cn.briretix.Globals

import hu.akarnokd.rxjava3.retrofit.RxJava3CallAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object HttpUtils {
    /**
     * At level NONE this interceptor passes calls through silently; raising the level sends each
     * log line to Log.i under the BriretixLCSDK tag.
     */
    private val httpLoggingInterceptor = HttpLoggingInterceptor { message ->
        Log.i("BriretixLCSDK", message)
    }.apply { level = HttpLoggingInterceptor.Level.NONE }
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(httpLoggingInterceptor).addInterceptor(BriretixHeaderInterceptor())
        .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
        .build();

    fun networkService(): LiveClassService = retrofit().create(LiveClassService::class.java)

    fun fileService(): FileService = retrofit().create(FileService::class.java)

    private fun retrofit(): Retrofit =
        Retrofit.Builder().baseUrl(Globals.host)
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}
