/*
 * Fetches an image on a new thread with the shared HTTP client, decodes it into a Bitmap, hands it
 * to the picture library's saveToGallery, and reports true or false on the activity's UI thread. A
 * failed HTTP reply, undecodable bytes and any exception all report false.
 */
package cn.briretix.yxt.base.download

import android.app.Activity
import android.graphics.BitmapFactory
import cn.briretix.yxt.http.api.DataService
import cn.briretix.yxt.util.logger.YXTLog
import net.evtatec.image.picturelib.utils.Utils
import okhttp3.Request

/** 下载网页给出的图片并存入相册，结果在主线程回调。 */
object DownloadPictureUtil {

    fun interface SaveCallback {
        fun onResult(success: Boolean)
    }

    private const val TAG = "DownloadPictureUtil"

    fun savePicture(activity: Activity, url: String, name: String, callback: SaveCallback) {
        Thread {
            val success = try {
                DataService.getService().httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val bytes = response.body?.bytes()
                    // decodeByteArray returns null for bytes that are not an image, which gives
                    // false without calling saveToGallery.
                    val bitmap = if (response.isSuccessful && bytes != null) BitmapFactory.decodeByteArray(bytes, 0, bytes.size) else null
                    bitmap != null && Utils.saveToGallery(activity, bitmap, name)
                }
            } catch (e: Exception) {
                YXTLog.e(TAG, "savePicture failed: $e")
                false
            }
            activity.runOnUiThread { callback.onResult(success) }
        }.start()
    }
}
