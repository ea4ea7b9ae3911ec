package com.briretix.student.lib.download

import android.app.Activity
import android.os.Environment
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.localserver.LocalWebServer
import com.briretix.student.lib.R
import com.briretix.student.lib.download.my.course.DownloadCourseListAdapter
import org.json.JSONObject
import org.junit.After
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.WkProgressRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import testsupport.TestServer
import testsupport.idleUntil
import java.io.File
import java.net.URL
import java.net.URLEncoder
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class LocalPlayerTest {
    /**
     * Each test instance starts its own stub server.
     */
    private val server = TestServer.start()

    /** Screens the test opened; they close afterwards, so their pages leave the EventBus. */
    private val opened = ArrayList<ActivityController<*>>()

    private fun <T : android.app.Activity> ActivityController<T>.kept() = also { opened.add(it) }

    @After
    fun stop() {
        // Each opened screen is taken through pause, stop and destroy.
        opened.forEach { it.pause().stop().destroy() }
        LocalWebServer().stopServer()
        server.stop()
    }

    /**
     * Depth-first search that returns the root itself if it is of the type, else the first
     * matching descendant in child order, else null.
     */
    private fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    /** Keeps the lessons offline as the course page does, and opens my downloads' course list from the mine section. */
    private fun cacheAndOpenList(vararg fileIds: String): Pair<Activity, RecyclerView> {
        // Sign-in and mounted storage come before any caching; loginOn clears an earlier user's
        // offline cache.
        loginOn(server)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Lessons are cached one at a time, because cacheLesson returns only after its download
        // completes.
        fileIds.forEach { cacheLesson(it) }

        val page = openMyDownloads(opened)
        val courses = page.findViewById<RecyclerView>(R.id.slv_cache_list)
        // Waits until the list has one row per cached lesson and its first row is bound.
        idleUntil { courses.adapter!!.itemCount == fileIds.size && courses.findViewHolderForAdapterPosition(0) != null }
        return page to courses
    }

    /** Taps the list's row of the lesson; returns the player it starts, or null. */
    private fun play(page: Activity, courses: RecyclerView, fileId: String): android.content.Intent? {
        // The row is found by file id in the adapter's data rather than by its title.
        val position = (courses.adapter as DownloadCourseListAdapter).data.indexOfFirst { it.downloadTask.fileId == fileId }
        idleUntil { courses.findViewHolderForAdapterPosition(position) != null }
        // The press goes to the row's file-message area, the part that opens the lesson.
        tap(courses.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.ll_file_msg))
        // Null when the tap started nothing; the refusal test relies on this.
        return shadowOf(page).nextStartedActivity
    }

    @Test
    fun aCachedLessonPlaysOfflineFromTheLocalServerAndClosesBackToTheList() {
        val (page, courses) = cacheAndOpenList("f4012")
        val intent = play(page, courses, "f4012")!!
        assertEquals(LocalPlayerActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(LocalPlayerActivity::class.java, intent).setup()
        val player = controller.get()
        // Waits until the player's WebView exists and has loaded a URL.
        idleUntil { find(player.window.decorView, WebView::class.java)?.let { shadowOf(it).lastLoadedUrl } != null }
        val webView = find(player.window.decorView, WebView::class.java)!!
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("localPlayer"))

        // The page asks where the lesson lies and reads it through the local server.
        player.getCacheInfo("""["", "onCacheInfo"]""")
        // The answer comes back as evaluated JavaScript naming the callback given as the second
        // element of the request's JSON array.
        idleUntil { shadowOf(webView).lastEvaluatedJavascript?.contains("onCacheInfo") == true }
        val script = shadowOf(webView).lastEvaluatedJavascript
        // Cuts the JSON object out of the script, from the first '{' to the last '}' inclusive,
        // whatever call wraps it.
        val info = JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1))
        assertEquals("f4012", info.getString("fileId"))
        val video = info.getString("cacheFileDir") + "/数轴.mp4"
        // Each path segment is URL-encoded on its own so the slashes stay; the Chinese file name
        // becomes UTF-8 percent escapes.
        val path = video.split("/").joinToString("/") { URLEncoder.encode(it, "UTF-8") }
        // The local server returns the stub body for course/f4012.mp4, so the cached file itself
        // is what gets served.
        assertEquals("stub file course/f4012.mp4", URL("http://127.0.0.1:${LocalWebServer.PORT}$path").readText())
        // Files outside the served folder are not read for the page.
        assertEquals("", player.readFile(File(player.filesDir, "x").path))

        // Closing with an empty argument array finishes the player with a result for the list.
        player.playerClose("[]")
        idleUntil { player.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(player).resultCode)
        // Position 0 is the only row, the lesson that was played.
        assertEquals(0, shadowOf(player).resultIntent.getIntExtra("position", -1))
    }

    @Test
    fun aLessonWithoutWatchesLeftOrPastItsValidityDoesNotPlay() {
        // The watches are counted against the signed-in student, so sign-in comes first.
        loginOn(server)
        // The second lesson may be watched twice; both watches are used. The first one's validity ended yesterday.
        repeat(2) { runBlocking { RetrofitHelper.getHttpService().setCourseTaskProgress(WkProgressRequest(fileId = "f4012")) } }
        // Sets the first task of course 401 in the stub state to a validity time 86,400,000 ms
        // (one day) before now.
        server.state().find("courses", "id", 401)!!.getAsJsonArray("tasks")[0].asJsonObject
            .addProperty("validTime", System.currentTimeMillis() - 86_400_000L)
        // Both lessons are cached, so the list must show two rows.
        val (page, courses) = cacheAndOpenList("f4012", "f4011")

        // No player starts for the lesson without watches left; the newest dialog carries the
        // exceed-watch-times text.
        assertNull(play(page, courses, "f4012"))
        assertTrue(hasText(ShadowDialog.getLatestDialog().window!!.decorView, page.getString(R.string.exceed_watch_times)))
        // No player starts for the lesson past its validity either; its dialog shows the
        // content-expired text.
        assertNull(play(page, courses, "f4011"))
        assertTrue(hasText(ShadowDialog.getLatestDialog().window!!.decorView, page.getString(R.string.content_expired)))
    }
}
