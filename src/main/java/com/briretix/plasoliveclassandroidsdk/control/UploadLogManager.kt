/*
 * Uploads the SDK's log files after a class when the config asks for it: each file of the log
 * directory is posted to Globals.logHost + /api/upload on a background thread.
 */
package com.briretix.plasoliveclassandroidsdk.control

import android.content.Context
import cn.briretix.Globals
import com.briretix.plogger.upime.UpimeLog
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

class UploadLogManager private constructor() {
    fun start(context: Context, logDir: String) {
        val files = File(logDir).listFiles { file -> file.isFile }?.toList().orEmpty()
        if (files.isEmpty()) return
        Thread {
            val client = OkHttpClient()
            for (file in files) {
                val request = Request.Builder()
                    .url(Globals.logHost + Globals.SuffixInterface.UPLOAD + "?fileName=" + file.name)
                    .post(file.asRequestBody("text/plain".toMediaType()))
                    .build()
                try {
                    client.newCall(request).execute().close()
                } catch (e: Exception) {
                    UpimeLog.w(TAG, "log upload failed: $e")
                }
            }
        }.start()
    }

    companion object {
        private const val TAG = "UploadLogManager"
        val instance by lazy { UploadLogManager() }
    }
}
