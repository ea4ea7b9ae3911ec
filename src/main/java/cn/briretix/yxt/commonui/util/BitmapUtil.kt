/*
 * Builds bitmaps from text, QR content, views, Base64 strings and solid colors, and writes bitmaps
 * to files or the gallery, all as stateless functions on one object. The avatar helpers pass
 * formatTextForAvatar's short label into the five-argument createTextImage, which does the
 * drawing. The view-capture path is loadBitmapFromView, which draws a laid-out view onto a white
 * canvas; viewSaveToImage then writes that snapshot as a JPEG and recycles it. Nothing is shared
 * between calls except the log tag.
 */
package cn.briretix.yxt.commonui.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import android.view.View

import cn.briretix.yxt.commonui.R
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.util.file.FileUtils
import cn.briretix.yxt.util.logger.YXTLog

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Hashtable
import java.util.Locale

import kotlin.jvm.JvmStatic

import net.evtatec.image.picturelib.utils.Utils

object BitmapUtil {
    private const val TAG = "BitmapUtil"


    /**
     * Base64.DEFAULT tolerates line breaks in the input; the whole decoded array goes to
     * BitmapFactory, which yields null when the bytes are not a supported image format.
     */
    fun base64ToBitmap(base64Data: String?): Bitmap? {
        val bytes = Base64.decode(base64Data, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * 生成默认头像文本类型
     */
    fun createTextImage(innerTxt: String, color: Int): Bitmap? {
        // Draws on a 200×200 canvas with 60px text; the drawing happens in the five-argument
        // overload.
        return createTextImage(200, 200, 60, formatTextForAvatar(innerTxt), color)
    }

    /**
     * 生成默认学生头像文本类型
     */
    fun createStudentDefaultImage(innerTxt: String, color: Int): Bitmap? {
        // Same layout at 60×60 with 18px text, keeping the 3:10 ratio of text size to side used by
        // the 200px avatar.
        return createTextImage(60, 60, 18, formatTextForAvatar(innerTxt), color)
    }

    /**
     * 根据头像名字获取头像的文本
     *
     * @param innerTxt 姓名
     * @return 头像的文本
     */
    fun formatTextForAvatar(innerTxt: String): String {
        //判断是否为空的
        return if (TextUtils.isEmpty(innerTxt)) {
            ""
        } else {// 获取名字的长度
            // Counts code points, not chars, so a surrogate pair such as an emoji counts as one
            // character and is never split by the substrings below.
            val num = innerTxt.codePointCount(0, innerTxt.length)
            //匹配姓名头是否是中文
            val pattern = ".*[\\u4e00-\\u9fa5].*"
            // Any CJK ideograph anywhere in the name selects this branch, which keeps the last two
            // code points: "欧阳修" gives "阳修". max(0, num - 2) keeps the start at 0 for
            // one-character names.
            if (innerTxt.matches(pattern.toRegex())) {
                innerTxt.substring(innerTxt.offsetByCodePoints(0, Math.max(0.0, (num - 2).toDouble()).toInt()), innerTxt.offsetByCodePoints(0, num))
            } else {
                // Non-CJK names keep their first two code points, uppercased in the device locale:
                // "alice" gives "AL" and "a" gives "A".
                innerTxt.substring(0, innerTxt.offsetByCodePoints(0, Math.min(2.0, num.toDouble()).toInt())).uppercase(Locale.getDefault())
            }
        }
    }

    /**
     * @param innerTxt 头像元素内容
     */
    fun createTextImage(
        width: Int,
        height: Int,
        txtSize: Int,
        innerTxt: String,
        color: Int
    ): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(color)
        val p = Paint()
        // Opaque white text on the colored background.
        p.color = Color.WHITE
        p.textSize = txtSize.toFloat()
        val rect = Rect()
        // Bounds are measured relative to the baseline, so rect.top is negative for glyphs that
        // rise above it.
        p.getTextBounds(innerTxt, 0, innerTxt.length, rect)
        val txtWidth = rect.width()
        val txtHeight = rect.height()
        // Centers the measured text box horizontally: width 200 and text 80 wide give x = 60.
        val x = ((width - txtWidth) / 2).toFloat()
        // Subtracting the negative rect.top moves the baseline down so the glyph box starts at
        // (height - txtHeight) / 2; with height 200, top -44 and bottom 0, y = 78 + 44 = 122, so
        // the glyphs span 78 to 122.
        val y = ((height - txtHeight) / 2 - rect.top).toFloat()
        canvas.drawText(innerTxt, x, y, p)
        return bitmap
    }

    fun createQRImage(url: String?, width: Int, height: Int): Bitmap? {
        try {
            // A null or empty string returns null without calling the encoder.
            if (null == url || "" == url || url.length < 1) {
                return null
            }
            // 生成二维矩阵,编码时指定大小
            val hst = Hashtable<EncodeHintType, Any>()
            // The UTF-8 hint lets non-ASCII content be encoded; level L has the least error
            // correction and therefore the fewest modules.
            hst[EncodeHintType.CHARACTER_SET] = "utf-8"
            hst[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.L
            /*内容所占白块的宽度*/
            hst[EncodeHintType.MARGIN] = 0
            // With margin 0 the code fills the matrix edge to edge; the matrix is at least
            // width×height, so every index read below is in range.
            val bitMatrix: BitMatrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hst)

            val bitmap: Bitmap =
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // 按矩阵逐点填充黑白像素
            for (x in 0 until width) {
                for (y in 0 until height) {
                    // Copies one pixel at a time: set bits become black and clear bits white.
                    bitmap.setPixel(
                        x,
                        y,
                        if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
                    )
                }
            }
            return bitmap
        } catch (e: WriterException) {
            // Encoding failures are only logged, and the method falls through to return null.
            YXTLog.e(TAG, "Create two-dimensional code exception. $e")
        }
        return null
    }

    fun resizeImage(bm: Bitmap, newWidth: Int): Bitmap {
        //bm:the original bitmap need to change size by exp
        //newWidth:the width after change
        val width = bm.width

        // Height keeps the aspect ratio: an 800×600 bitmap with newWidth 400 gives a height of
        // 300. The whole of bm is then scaled to that size.
        val heightResize = (bm.height.toFloat() * newWidth / width).toInt()
        return Bitmap.createScaledBitmap(bm, newWidth, heightResize, true)
    }


    fun loadBitmapFromView(v: View): Bitmap {
        val w = v.width
        val h = v.height
        YXTLog.i(TAG, "View`s size. width:$w,height:$h")
        // createBitmap throws if the view has not been measured yet and its width or height is
        // still 0.
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
        val c = Canvas(bmp)
        // RGB_565 has no alpha channel, so this white fill is what shows wherever the view itself
        // is transparent.
        c.drawColor(Color.WHITE)
        /** 画布填充白色背景 */
        v.layout(0, 0, w, h)
        // The view was first laid out at (0, 0) with its own size, so it draws from the bitmap's
        // origin.
        v.draw(c)
        YXTLog.i(TAG, "Bitmap`s size. width:" + bmp.width + ",height:" + bmp.height)
        return bmp
    }

    fun viewSaveToImage2(bitmap: Bitmap, path: String?) {
        try {
            // Missing external storage is turned into an exception that the catch below only
            // prints; the caller gets no signal that nothing was written.
            val sdCardExist = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
            if (!sdCardExist) {
                throw Exception("创建文件失败!")
            }
            val file = File(path)
            FileOutputStream(file).use { fos ->
                // PNG is lossless, so the quality value of 90 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)
                fos.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 将前景图按背景图的尺寸绘制到背景图上
     */
    fun toConformBitmap(backBitmap: Bitmap, frontBitmap: Bitmap): Bitmap? {
        // The copy is mutable because a Canvas can only draw into a mutable bitmap; backBitmap
        // itself is left unchanged.
        val bitmap = backBitmap.copy(
            Bitmap.Config.ARGB_8888,
            true
        )
        val canvas = Canvas(bitmap)
        YXTLog.d(TAG, backBitmap.width.toString() + "---" + backBitmap.height)
        YXTLog.d(TAG, frontBitmap.width.toString() + "---" + frontBitmap.height)
        // The source covers the whole front bitmap and the destination the background's size, so
        // the front bitmap is scaled to fit over the copy from its origin.
        val src =
            Rect(0, 0, frontBitmap.width, frontBitmap.height)
        val dst =
            Rect(0, 0, backBitmap.width, backBitmap.height)
        canvas.drawBitmap(frontBitmap, src, dst, null)
        return bitmap
    }

    fun loadBitmapFromView2(v: View): Bitmap? {
        val w = v.width
        val h = v.height
        // ARGB_8888 with no background fill, so transparent parts of the view stay transparent,
        // unlike loadBitmapFromView.
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        v.layout(0, 0, w, h)
        v.draw(c)
        return bmp
    }

    fun viewSaveToImage(view: View, path: String?) {
        view.isDrawingCacheEnabled = true
        view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        view.drawingCacheBackgroundColor = Color.WHITE
        // The snapshot is taken before the storage check, so it is created, and later recycled,
        // even when nothing is written.
        val cachebmp = loadBitmapFromView(view)
        var fos: FileOutputStream? = null
        try {
            val sdCardExist = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
            if (!sdCardExist) {
                YXTLog.e(TAG, "No SDCard.")
                throw Exception("创建文件失败!")
            }
            val file = File(path)
            val dir = file.parentFile
            // A missing parent directory is created through FileUtils before the stream is opened.
            if (!dir.exists()) {
                FileUtils.createFile(dir.absolutePath)
            }
            fos = FileOutputStream(file)
            // JPEG at quality 50 gives a smaller file at the cost of detail; the snapshot has a
            // white background, so JPEG's lack of alpha loses nothing.
            cachebmp.compress(Bitmap.CompressFormat.JPEG, 50, fos)
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            YXTLog.e(TAG, "View to picture exception on viewSaveToImage. $e")
        } finally {
            try {
                if (fos != null) {
                    fos.flush()
                    fos.close()
                }
                // The snapshot is recycled on every path, so it cannot be used after this method
                // returns.
                cachebmp.recycle()
            } catch (e: IOException) {
                YXTLog.e(TAG, "Close picture stream exception on viewSaveToImage. $e")
            }
        }
        // Releases the drawing cache that was enabled at the top of the method.
        view.destroyDrawingCache()
    }

    /**
     * Downloads an image, decodes it and hands it to the gallery saver. Any failure shows a
     * save-error toast, which is posted with runOnUiThread so the catch block can run on any
     * thread.
     */
    fun url2bitmap(url: String?, activity: Activity) {
        var bis: BufferedInputStream? = null
        var ins: InputStream? = null
        var bitmap: Bitmap? = null
        var conn: HttpURLConnection? = null
        try {
            val imageUrl = URL(url)
            conn = imageUrl.openConnection() as HttpURLConnection
            // contentLength is -1 when the server sends no length, which the buffer-size choice
            // below replaces with 8192.
            val length = conn.contentLength
            conn.connect()
            ins = conn.inputStream
            // 内容长度未知时使用默认缓冲大小
            bis = BufferedInputStream(ins, if (length > 0) length else 8192)
            // decodeStream returns null for data that is not an image; in that case nothing is
            // saved and no toast is shown.
            bitmap = BitmapFactory.decodeStream(bis)
            bis.close()
            ins.close()
            if (bitmap != null) {
                // The name is a timestamp to the second, so two saves within the same second get
                // the same name.
                val imgName = SimpleDateFormat("SXS_yyyyMMddHHmmss", Locale.getDefault()).format(
                    Date()
                ) + ".jpg"
                Utils.saveToGallery(activity, bitmap, imgName)
            }
        } catch (e: Exception) {
            activity.runOnUiThread { ToastUtil.showShort(activity, R.string.save_error) }
            e.printStackTrace()
        } finally {
            try {
                bis?.close()
                ins?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            conn?.disconnect()
        }
    }

    /**
     * 用指定颜色填充透明图片的背景
     */
    private fun getBitmapByBg(bitmap: Bitmap, color: Int): Bitmap? {
        // ARGB_4444 stores 4 bits per channel, which halves memory compared with ARGB_8888 but
        // coarsens the colors.
        val bitmap2 = Bitmap.createBitmap(
            bitmap.width, bitmap.height,
            Bitmap.Config.ARGB_4444
        )
        val canvas = Canvas(bitmap2)
        canvas.drawColor(color)
        val paint = Paint()
        // Drawing with a default Paint blends the source over the solid fill, so transparent
        // pixels take the fill color.
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return bitmap2
    }

    private fun getBitmapByBg(bitmap: Bitmap): Bitmap? {
        // Fills with opaque white.
        return getBitmapByBg(bitmap, Color.WHITE)
    }


    /**
     * 如果有图片则默认转白底否则返回默认图片资源
     */
    @JvmStatic
    fun getBitmap(context: Context, bitmap: Bitmap?, defaultResId: Int): Bitmap? {
        var bitmap: Bitmap? = bitmap
        if (null == bitmap) {
            // With no bitmap, the resource is decoded and scaled to 150×150 with filtering.
            bitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.resources, defaultResId),
                150,
                150,
                true
            )
        } else {//透明图片转白底
            // A non-null bitmap is returned as a new white-backed copy; the caller's bitmap is not
            // modified.
            bitmap = getBitmapByBg(bitmap)
        }
        return bitmap
    }

    @JvmStatic
    @Throws(IOException::class)
    fun getBitmapByBase64(imageData: String, path: String): Bitmap? {
        var imageBmp: Bitmap? = null
        // An empty string returns null and writes no file.
        if (imageData.isNotEmpty()) {
            val bitmapData = Base64.decode(imageData, Base64.DEFAULT)
            val myBitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.size) ?: return null
            val myCaptureFile = File(path)
            if (!myCaptureFile.exists()) {
                // The parent directory must already exist; otherwise createNewFile throws an
                // IOException that reaches the caller.
                myCaptureFile.createNewFile()
            }
            FileOutputStream(myCaptureFile).use { bos ->
                // The file is written as JPEG at quality 100 and drops any alpha, while the returned
                // bitmap is the decoded original.
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                bos.flush()
            }
            imageBmp = myBitmap
        }
        return imageBmp
    }

    /**
     * 判断图片是否接近全黑
     */
    @JvmStatic
    fun isNearlyBlackScreen(bitmap: Bitmap?): Boolean {
        // A null or zero-sized bitmap counts as black.
        var result = true
        if (bitmap != null && bitmap.width > 0 && bitmap.height > 0) {

            val GRID_SIZE = 8
            val BRIGHTNESS_THRESHOLD = 30
            val BLACK_RATIO = 0.95f

            var blackCount = 0
            var totalCount = 0

            // 计算实际的采样步长
            val stepX = Math.max(GRID_SIZE - 1, 1)
            val stepY = Math.max(GRID_SIZE - 1, 1)

            // 只检测 8x8 网格
            for (x in 0 until GRID_SIZE) {
                for (y in 0 until GRID_SIZE) {
                    // A step of 7 spreads the 8 samples from 0 to the last pixel: width 100 gives
                    // columns 0, 14, 28, 42, 56, 70, 84 and 99.
                    val sampleX = (bitmap.width - 1) * x / stepX
                    val sampleY = (bitmap.height - 1) * y / stepY
                    val pixel = bitmap.getPixel(sampleX, sampleY)

                    // Rec. 601 luma weights; alpha is not considered.
                    val brightness =
                        0.299 * Color.red(pixel) +
                                0.587 * Color.green(pixel) +
                                0.114 * Color.blue(pixel)

                    // Luma of 30 or less on the 0–255 scale counts as black.
                    if (brightness.toInt() <= BRIGHTNESS_THRESHOLD) {
                        blackCount++
                    }
                    totalCount++
                }
            }

            // Needs at least 95% of the 64 samples: 61 black samples pass (0.953) and 60 fail
            // (0.9375).
            return blackCount.toFloat() / totalCount >= BLACK_RATIO
        }
        return result
    }

    @JvmStatic
    fun createBitmapByColor(width: Int, height: Int, color: Int): Bitmap {
        // Allocates one int per pixel before the bitmap is created, so 1000×1000 costs about 4 MB
        // of temporary array.
        val colors = IntArray(width * height)
        Arrays.fill(colors, color)
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888)
    }
}
