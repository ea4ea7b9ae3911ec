/*
 * Captures the view through a chain of fallbacks. take tries the first action of the order and,
 * when it cannot run or fails, recurses on the rest. PIXEL_COPY finishes asynchronously on the
 * main looper, while VIEW_DRAW runs synchronously. Any bitmap captured goes to save, which records
 * it and inserts it as a PNG into the shared image store.
 */
package braneza

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.PixelCopy
import android.view.View
import braneza.internal.ScreenshotSpec

/**
 * Takes a screenshot of an activity's view in the first way of the order that works and saves it
 * to the pictures of the device. The last picture taken is kept in lastScreenshot.
 */
class ScreenshotManager internal constructor(
    private val activity: Activity,
    private val view: View,
    private val order: ScreenshotActionOrder
) {

    /**
     * It is set before the store insert, so it holds the bitmap even when writing fails.
     */
    var lastScreenshot: Bitmap? = null
        private set

    fun makeScreenshot() {
        take(order.actions)
    }

    /** No way of this manager waits for an activity result. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit

    private fun take(actions: List<ScreenshotActionOrder.Action>) {
        // An exhausted list ends with no screenshot and no callback.
        val action = actions.firstOrNull() ?: return
        val rest = actions.drop(1)
        when (action) {
            ScreenshotActionOrder.Action.PIXEL_COPY -> {
                val spec = ScreenshotSpec(activity)
                // Below API 26, or while the view has no size, the next action runs at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || view.width == 0 || view.height == 0) {
                    take(rest)
                    return
                }
                // Each side is the smaller of the view's size and the ScreenshotSpec size.
                val bitmap = Bitmap.createBitmap(minOf(view.width, spec.width), minOf(view.height, spec.height), Bitmap.Config.ARGB_8888)
                try {
                    PixelCopy.request(activity.window, bitmap, { result ->
                        if (result == PixelCopy.SUCCESS) save(bitmap) else take(rest)
                    }, Handler(Looper.getMainLooper()))
                } catch (e: IllegalArgumentException) {
                    // A rejected request falls through to the next action, just as a non-success
                    // result does in the callback.
                    take(rest)
                }
            }
            ScreenshotActionOrder.Action.VIEW_DRAW -> {
                // A zero-size view ends the chain here without trying any further action.
                if (view.width == 0 || view.height == 0) return
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                save(bitmap)
            }
        }
    }

    private fun save(bitmap: Bitmap) {
        lastScreenshot = bitmap
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "screenshot_${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        }
        val resolver = activity.contentResolver
        // If insert returns null, nothing is written; the quality of 100 has no effect on lossless
        // PNG.
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.let { uri ->
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
