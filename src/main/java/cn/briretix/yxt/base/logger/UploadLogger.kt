/*
 * Uploads the board's log files (the SDK log directory of the app's files) to the backend after a
 * class, one POST per file to <server>/api/uploadLog?fileName=..., on a background thread.
 */
package cn.briretix.yxt.base.logger

import cn.briretix.yxt.http.base.HttpConfig
import cn.briretix.yxt.util.logger.YXTLog
import com.briretix.util.BriretixProp
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

object UploadLogger {
    private const val TAG = "UploadLogger"

    /** The board's log directory, as UpimeParamsUtil gives it to the SDK. */
    fun logDir(): File? = HttpConfig.appContext?.let { File(it.filesDir, "upime_log") }

    @JvmStatic
    fun uploadLog() {
        val files = logDir()?.listFiles { file -> file.isFile }?.toList().orEmpty()
        if (files.isEmpty()) return
        Thread { upload(files) }.start()
    }

    /** Posts each file; true when every one was accepted. */
    fun upload(files: List<File>): Boolean {
        val client = OkHttpClient()
        var allSent = true
        for (file in files) {
            val request = Request.Builder()
                .url(BriretixProp.getOem_server().trimEnd('/') + "/api/uploadLog?fileName=" + file.name +
                    "&access_token=" + (HttpConfig.token ?: ""))
                .post(file.asRequestBody("text/plain".toMediaType()))
                .build()
            try {
                client.newCall(request).execute().use { allSent = allSent && it.isSuccessful }
            } catch (e: Exception) {
                YXTLog.w(TAG, "log upload failed: $e")
                allSent = false
            }
        }
        return allSent
    }
}
