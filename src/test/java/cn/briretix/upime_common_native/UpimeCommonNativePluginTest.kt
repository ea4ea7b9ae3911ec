/*
 * Drives the plugin's method channel the way Dart would, through the cached engine with a
 * Robolectric activity attached, and checks each picker's answer. `call` sends a method through
 * the Dart executor, idles the main looper so queued work runs, and returns whatever the result
 * callback stored. For pickers the reply comes later: `answerPicker` takes the activity the plugin
 * started for a result and feeds a result back through the engine's activity control surface. Only
 * after that does `answer` hold the picker's reply, so each picker step runs `call`, then
 * `answerPicker`, then reads `answer`.
 */
package cn.briretix.upime_common_native

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import cn.briretix.bridge.FlutterModule
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The board's native pickers, called as the Dart board does, with the board's activity attached. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class UpimeCommonNativePluginTest {
    private lateinit var engine: FlutterEngine
    private lateinit var activity: Activity

    @Before
    fun attach() {
        // The engine must already be cached under `FlutterModule.ENGINE_NAME`; the `!!` throws if
        // it is not.
        engine = FlutterEngineCache.getInstance().get(FlutterModule.ENGINE_NAME)!!
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Attaching gives the plugin an activity to start pickers from, and routes their results
        // back to the plugin.
        engine.activityControlSurface.attachToActivity(activity)
    }

    private var answer: Any? = null

    private fun call(method: String, args: Any?): Any? {
        // This sentinel tells a reply that never arrived apart from a successful null; a picker
        // call leaves it in place until `answerPicker` runs.
        answer = "no answer"
        engine.dartExecutor.invokeFromDart("upime_common_native", method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            // Errors and `notImplemented` become strings, so tests compare them like any other
            // answer.
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode" }
            override fun notImplemented() { answer = "notImplemented" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    /** The picker answers as Android does: its result reaches the engine's activity-result listeners. */
    private fun answerPicker(resultCode: Int, data: Intent?): Intent {
        // The request code the plugin used is passed back unchanged, so the plugin's result
        // listener recognises the reply.
        val started = shadowOf(activity).nextStartedActivityForResult
        engine.activityControlSurface.onActivityResult(started.requestCode, resultCode, data)
        shadowOf(Looper.getMainLooper()).idle()
        return started.intent
    }

    /**
     * Writes a real PNG of the given size into the cache directory, so the plugin's reported
     * dimensions can be checked.
     */
    private fun picture(name: String, width: Int, height: Int) = File(activity.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun albumCropScreenshotAndLocalFileAnswerDart() {
        val first = picture("a.png", 40, 30)
        val second = picture("b.png", 20, 10)
        call("openAlbum", mapOf("maxNumber" to 9, "imageDstType" to 1))
        val album = answerPicker(Activity.RESULT_OK,
            Intent().putStringArrayListExtra("picture_choose_list", arrayListOf(first.path, second.path)))
        assertEquals("net.evtatec.image.picturelib.ui.PictureChooseActivity", album.component!!.className)
        assertEquals(9, album.getIntExtra("max_picture_count", 0))
        val pictures = answer as List<*>
        // Widths come back in the order the files were chosen: 40 from `a.png`, then 20 from
        // `b.png`.
        assertEquals(listOf(40, 20), pictures.map { (it as Map<*, *>)["width"] })

        // The ratios keep the right half and top half of the 40×30 image: (1.0−0.5)×40 = 20 wide
        // and 0.5×30 = 15 high.
        val cropped = call("cropImage", mapOf("image" to first.path, "leftRatio" to 0.5, "topRatio" to 0.0,
            "rightRatio" to 1.0, "bottomRatio" to 0.5)) as List<*>
        assertEquals(20, (cropped[0] as Map<*, *>)["width"])
        assertEquals(15, (cropped[0] as Map<*, *>)["height"])

        val shot = call("screenShot", mapOf("shotType" to 1)) as Map<*, *>
        assertTrue(File(shot["image"] as String).length() > 0)

        // The file is a 1×1 PNG named as a PDF; only its name is asserted.
        val pdf = picture("lesson.pdf", 1, 1)
        call("openLocalFile", emptyMap<String, Any>())
        answerPicker(Activity.RESULT_OK, Intent().setDataAndType(Uri.fromFile(pdf), "application/pdf"))
        assertEquals("lesson.pdf", (answer as Map<*, *>)["name"])

        call("openAlbum", mapOf("maxNumber" to 1))
        // A cancelled album answers an empty list, while the cancelled file and folder pickers
        // below answer null.
        answerPicker(Activity.RESULT_CANCELED, null)
        assertEquals(emptyList<Any>(), answer)
    }

    @Test
    fun cancelledFileAndFolderPickersAnswerDart() {
        call("openLocalFile", emptyMap<String, Any>())
        answerPicker(Activity.RESULT_CANCELED, null)
        assertEquals(null, answer)

        call("openLocalDir", emptyMap<String, Any>())
        answerPicker(Activity.RESULT_CANCELED, null)
        assertEquals(null, answer)
    }
}
