/*
 * Uploads the logs in the background and then tells the callback, when one is given, whether all
 * were sent (the organisations that run the board in SDK mode, and the message screen's report).
 */
package cn.briretix.yxt.base.logger

import android.os.Handler
import android.os.Looper

class UploaderAsyncTask(private val callback: ((Boolean) -> Unit)?) {
    fun execute() {
        Thread {
            val files = UploadLogger.logDir()?.listFiles { file -> file.isFile }?.toList().orEmpty()
            val sent = files.isEmpty() || UploadLogger.upload(files)
            callback?.let { Handler(Looper.getMainLooper()).post { it(sent) } }
        }.start()
    }
}
