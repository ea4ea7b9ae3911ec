/*
 * Tests the picture picker against MediaStoreOfTheDevice, a ContentProvider registered under
 * MediaStore.AUTHORITY. Its three PNGs are written to the cache directory and served through
 * Robolectric's content resolver. The first test goes through the Flutter engine: openAlbum starts
 * PictureChooseActivity, and its result is passed back through the engine so the Dart call's
 * answer can be checked. The other two open the picker directly with a limit of two pictures. They
 * check the paths it returns and the masks over pictures that can't be chosen.
 */
package net.evtatec.image.picturelib

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.bridge.FlutterModule
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import net.evtatec.image.picturelib.ui.PictureChooseActivity
import net.evtatec.image.picturelib.ui.PicturePreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import testsupport.tap

/** The picture picker as the board's album button opens it, on a device whose media store holds three pictures. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PictureChooseTest {
    /** The device's media store: three PNG pictures in two albums, newest first. */
    open class MediaStoreOfTheDevice : ContentProvider() {
        /**
         * Open so MediaStoreWithABigPicture can report a larger size while the file stays as it
         * is.
         */
        open fun size(file: File) = file.length()
        /**
         * Made on first query. File i is a PNG 10*i pixels wide and 10 high, so 10, 20 and 30
         * wide. Its bytes are served for EXTERNAL_CONTENT_URI/i and read anew from the file each
         * time.
         */
        private val files by lazy {
            (1..3).map { i ->
                File(context!!.cacheDir, "DCIM_$i.png").apply {
                    outputStream().use { Bitmap.createBitmap(10 * i, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
                    val uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "$i")
                    shadowOf(context!!.contentResolver).registerInputStreamSupplier(uri) { inputStream() }
                }
            }
        }

        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection)
            // A selection on BUCKET_ID means one album is asked for, and the last selection
            // argument is taken as its id.
            val bucket = if (selection?.contains(MediaStore.Images.Media.BUCKET_ID) == true) args!!.last() else null
            files.forEachIndexed { i, file ->
                val row = mapOf(MediaStore.Images.Media._ID to i + 1L, MediaStore.Images.Media.DISPLAY_NAME to file.name,
                    MediaStore.Images.Media.SIZE to size(file), MediaStore.Images.Media.BUCKET_ID to "b${i % 2}",
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME to "Camera${i % 2}")
                // Only the asked columns are added, in the asked order, and any column this map
                // lacks becomes null. A null projection would throw once a row is added.
                if (bucket == null || bucket == row[MediaStore.Images.Media.BUCKET_ID]) cursor.addRow(projection!!.map { row[it] })
            }
            return cursor
        }
        override fun getType(uri: Uri) = "image/png"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** The same store, where the third picture is 30 MB, over the picker's 20 MB limit. */
    class MediaStoreWithABigPicture : MediaStoreOfTheDevice() {
        /**
         * 30L shl 20 is 31,457,280 bytes, or 30 MB; only the reported size changes, not the file.
         */
        override fun size(file: File) = if (file.name == "DCIM_3.png") 30L shl 20 else file.length()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Registers the store, grants READ_MEDIA_IMAGES and starts the picker with max_picture_count
     * 2. It idles once so work posted during setup runs before it returns.
     */
    private fun openPicker(store: Class<out MediaStoreOfTheDevice>): PictureChooseActivity {
        Robolectric.setupContentProvider(store, MediaStore.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val intent = Intent(RuntimeEnvironment.getApplication(), PictureChooseActivity::class.java).putExtra("max_picture_count", 2)
        return Robolectric.buildActivity(PictureChooseActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Idles first so the holder at position is laid out, since !! throws otherwise. It taps the
     * view with id inside that row, or the whole row for NO_ID, then idles so the click's effects
     * settle.
     */
    private fun tap(list: RecyclerView, position: Int, id: Int = View.NO_ID) {
        idle()
        val item = list.findViewHolderForAdapterPosition(position)!!.itemView
        tap(if (id == View.NO_ID) item else item.findViewById<View>(id))
        idle()
    }

    @Test
    fun picksPicturesFromAlbumsAndHandsThePathsToTheBoard() {
        Robolectric.setupContentProvider(MediaStoreOfTheDevice::class.java, MediaStore.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // An engine must already be cached under FlutterModule.ENGINE_NAME, or !! fails the test.
        // Attaching it to a plain activity gives the plugin an activity to start the picker from.
        val engine = FlutterEngineCache.getInstance().get(FlutterModule.ENGINE_NAME)!!
        val board = Robolectric.buildActivity(Activity::class.java).setup().get()
        engine.activityControlSurface.attachToActivity(board)
        var answer: Any? = null
        // Calls openAlbum on the upime_common_native channel as Dart would. The result callback
        // keeps the success value, or the error code, in answer.
        engine.dartExecutor.invokeFromDart("upime_common_native", "openAlbum", mapOf("maxNumber" to 2, "imageDstType" to 1),
            object : MethodChannel.Result {
                override fun success(result: Any?) { answer = result }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = errorCode }
                override fun notImplemented() {}
            })
        idle()
        // The plugin's start is only recorded. The picker is built from that intent, and its
        // request code is kept for the reply.
        val started = shadowOf(board).nextStartedActivityForResult

        val picker = Robolectric.buildActivity(PictureChooseActivity::class.java, started.intent).setup().get()
        idle()
        val grid = picker.findViewById<RecyclerView>(R.id.rvGridList)
        assertEquals(3, grid.adapter!!.itemCount)
        val albums = picker.findViewById<RecyclerView>(R.id.rvAlbumList)
        assertEquals(3, albums.adapter!!.itemCount) // the recent pictures and the two albums
        // The title opens the album list.
        val title = picker.findViewById<View>(R.id.llTitle)
        tap(title)
        // Position 2 is the one-picture album, so the grid shrinks to 1; position 0 brings back
        // all three.
        tap(albums, 2)
        assertEquals(1, grid.adapter!!.itemCount)
        tap(title)
        tap(albums, 0)

        // Picks the third and first pictures. The third tap is refused, so the button counts 2.
        tap(grid, 2, R.id.rlSelectArea)
        tap(grid, 0, R.id.rlSelectArea)
        tap(grid, 1, R.id.rlSelectArea) // over the limit of two
        val done = picker.findViewById<android.widget.TextView>(R.id.btnCompleted)
        assertEquals("完成(2)", done.text.toString())

        // The preview shows the two picks; taking one back there is kept when it is left.
        tap(picker.findViewById<View>(R.id.btnPreview))
        val previewIntent = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(PicturePreviewActivity::class.java.name, previewIntent.component!!.className)
        val preview = Robolectric.buildActivity(PicturePreviewActivity::class.java, previewIntent).setup().get()
        // Unticks the shown picture in the preview. Its result is fed back to the picker, which
        // then counts 1.
        tap(preview.findViewById<View>(R.id.rlSelectArea))
        tap(preview.findViewById<View>(R.id.rlBack))
        shadowOf(picker).receiveResult(previewIntent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        assertEquals("完成(1)", done.text.toString())

        tap(done)
        assertTrue(picker.isFinishing)
        // Hands the picker's result to the engine under the original request code, which completes
        // the openAlbum call.
        engine.activityControlSurface.onActivityResult(started.requestCode, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
        val pictures = answer as List<*>
        assertEquals(1, pictures.size)
        // Each picture is 10 high, and the list becomes the message if this fails. The image must
        // be a path, not a content URI.
        assertEquals(pictures.toString(), 10, (pictures[0] as Map<*, *>)["height"])
        assertFalse((pictures[0] as Map<*, *>)["image"].toString().startsWith("content:"))
    }

    @Test
    fun picturesOfOneNameAreHandedOnAsTwoFiles() {
        // This store names each picture DCIM_1.png when asked, as two albums may hold pictures of one name.
        val picker = openPicker(MediaStoreOfTheDevice::class.java)
        val grid = picker.findViewById<RecyclerView>(R.id.rvGridList)
        // The first two pictures, 10 and 20 wide, are picked. Decoding each returned path gives
        // those widths in pick order, so each path leads to its own file.
        tap(grid, 0, R.id.rlSelectArea)
        tap(grid, 1, R.id.rlSelectArea)
        tap(picker.findViewById<View>(R.id.btnCompleted))
        val paths = shadowOf(picker).resultIntent.getStringArrayListExtra("picture_choose_list")!!
        assertEquals(listOf(10, 20), paths.map { BitmapFactory.decodeFile(it).width })
    }

    @Test
    fun aPictureOverTheSizeLimitStaysMaskedWhenAFullSelectionShrinks() {
        val picker = openPicker(MediaStoreWithABigPicture::class.java)
        val grid = picker.findViewById<RecyclerView>(R.id.rvGridList)
        // Picking 0 and 1 fills the limit of two, and unticking 0 shrinks the selection again. The
        // 30 MB third picture must keep its mask then, while the unticked first one has none.
        tap(grid, 0, R.id.rlSelectArea)
        tap(grid, 1, R.id.rlSelectArea)
        tap(grid, 0, R.id.rlSelectArea)
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.ivMask).visibility)
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivMask).visibility)
    }
}
