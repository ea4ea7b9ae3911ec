/*
 * Uploads the logs in the background (the organisations that run the board in SDK mode, the message
 * screen's report, the about page's upload button); with a context given, the user is told by a
 * toast whether all were sent.
 */
package cn.briretix.yxt.base.logger

import android.content.Context
import android.os.Handler
import android.os.Looper
import cn.briretix.yxt.base.R
import cn.briretix.yxt.commonui.toast.ToastUtil

class UploaderAsyncTask(private val context: Context?) {
    fun execute() {
        Thread {
            val files = UploadLogger.logDir()?.listFiles { file -> file.isFile }?.toList().orEmpty()
            val sent = files.isEmpty() || UploadLogger.upload(files)
            context?.let {
                Handler(Looper.getMainLooper()).post {
                    ToastUtil.showShort(it, if (sent) R.string.log_upload_success else R.string.log_upload_fail)
                }
            }
        }.start()
    }
}
