/*
 * Tests VideoChooseActivity as PictureProcess starts it, with VideosOfTheDevice registered as the
 * media store. The first test sets a one-minute limit and starts the picker for result. It taps
 * each video's marker and hands the picker's result back through onProcessResult to the listener.
 * The second opens the picker without any permission or provider and checks it can still be left.
 */
package net.evtatec.image.picturelib

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.GridView
import net.evtatec.image.picturelib.listener.OnPicturePickListener
import net.evtatec.image.picturelib.ui.VideoChooseActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.tap

/** Picking a video within the count and the maximum minutes, as a page's video upload asks PictureProcess. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class VideoChooseTest {
    /** The device's media store: a two-minute video, then a thirty-second one. */
    class VideosOfTheDevice : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the asked projection and always returns _id, _data and duration: 120,000 ms (2
         * minutes), then 30,000 ms (30 seconds).
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf("_id", "_data", "duration")).apply {
                addRow(arrayOf<Any>(1, "/sdcard/DCIM/long.mp4", 120_000L))
                addRow(arrayOf<Any>(2, "/sdcard/DCIM/short.mp4", 30_000L))
            }
        override fun getType(uri: Uri) = "video/mp4"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * Idles so the grid's rows exist, then returns the unselect marker of the row at position.
     */
    private fun marker(grid: GridView, position: Int): View {
        shadowOf(Looper.getMainLooper()).idle()
        return grid.getChildAt(position).findViewById(R.id.pi_video_choose_item_unselect)
    }

    @Test
    fun picksOnlyVideosWithinTheMaximumMinutes() {
        Robolectric.setupContentProvider(VideosOfTheDevice::class.java, MediaStore.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES)
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        var picked: List<String>? = null
        val process = PictureProcess(page).apply {
            setPictureFrom(PictureFrom.VIDEO)
            // One minute is 60,000 ms, so the 120,000 ms video is over it and the 30,000 ms one is
            // within it.
            setVideoMaxMinutes(1)
            setMaxPictureCount(3)
        }
        process.execute(object : OnPicturePickListener {
            override fun onSuccess(list: List<String>) { picked = list }
            // Rethrows so an error fails the test instead of being lost.
            override fun onError(e: Exception) = throw e
        })
        val started = shadowOf(page).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(VideoChooseActivity::class.java, started.intent).setup().get()
        val grid = picker.findViewById<GridView>(R.id.pi_picture_choose_grid)
        // Polls for up to 5 s, idling the main looper every 20 ms, until both videos are in the
        // grid's adapter.
        val end = System.currentTimeMillis() + 5000
        while (grid.adapter.count < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        tap(marker(grid, 0))
        // Tapping the long video shows this toast and leaves it unselected; the short one is then
        // picked and confirmed.
        assertEquals("只能选择1分钟以内的视频", ShadowToast.getTextOfLatestToast())
        tap(marker(grid, 1))
        tap(picker.findViewById<View>(R.id.pi_action_right))

        // The picker's result is handed to the process under the original request code, which
        // calls onSuccess with the short video's path.
        process.onProcessResult(started.requestCode, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals(listOf("/sdcard/DCIM/short.mp4"), picked)
    }

    @Test
    fun withoutTheVideoPermissionTheLoadingBoxGoesAndThePickerCanBeLeft() {
        // Built with no intent, no READ_MEDIA_VIDEO grant and no provider.
        val picker = Robolectric.buildActivity(VideoChooseActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The loading dialog must be gone, and pi_action_right must still finish the picker.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        tap(picker.findViewById<View>(R.id.pi_action_right))
        assertTrue(picker.isFinishing)
    }
}
