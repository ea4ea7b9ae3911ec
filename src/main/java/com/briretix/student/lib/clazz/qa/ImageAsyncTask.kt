/*
 * Loads the cover (first page) of a Q&A entry into a row's image view off the main thread: the
 * entry of the thread detail (QADetailEntity) or of the list (the thread's first reply). An entry
 * without a cover, or a cover that can't be fetched, leaves the image as it is.
 */
package com.briretix.student.lib.clazz.qa

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.widget.ImageView
import cn.briretix.yxt.http.model.QADetailEntity
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.string.StringUtil
import com.briretix.util.BriretixProp
import java.lang.ref.WeakReference
import java.net.URL

@Suppress("DEPRECATION")
class ImageAsyncTask(
    detail: QADetailEntity?,
    listDetail: QADetailEntity?,
    imageView: ImageView,
    @Suppress("UNUSED_PARAMETER") context: Context
) : AsyncTask<Void, Void, Bitmap?>() {

    private val cover = (detail ?: listDetail)?.cover
    private val imageView = WeakReference(imageView)

    override fun doInBackground(vararg params: Void?): Bitmap? {
        if (cover.isNullOrEmpty()) return null
        return try {
            URL(StringUtil.getRealImgUrl(cover, BriretixProp.getOem_server())).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            YXTLog.e("ImageAsyncTask", "cover $cover: $e")
            null
        }
    }

    override fun onPostExecute(result: Bitmap?) {
        result ?: return
        imageView.get()?.setImageBitmap(result)
    }
}
