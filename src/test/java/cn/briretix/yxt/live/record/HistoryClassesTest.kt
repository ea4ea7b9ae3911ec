/*
 * The recorded (history) classes against the backend stand-in: the last three months' records,
 * a favourite toggled from the list, and the title search.
 */
package cn.briretix.yxt.live.record

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.live.R
import cn.briretix.yxt.live.record.pad.AHistoryClassListFragment
import cn.briretix.yxt.live.record.vm.AHistoryViewModel
import com.briretix.student.lib.MainScreenServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import testsupport.idleUntil
import testsupport.tap

/**
 * Each test drives AHistoryClassListFragment inside FragmentContainerActivity against a freshly
 * started server.
 */
@RunWith(RobolectricTestRunner::class)
class HistoryClassesTest {

    /**
     * Nullable because a test may stop the server itself and clear this field, so stop() skips it.
     */
    private var server: StubServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    /** The student's history page, with record r801 from yesterday. */
    private fun openHistoryWithARecentRecord(): AHistoryClassListFragment {
        server = MainScreenServer.start("stu1001")
        // Moving r801 to yesterday keeps it inside the three-month window that the page shows
        // first.
        server!!.state().find("records", "_id", "r801").addProperty("startTime", System.currentTimeMillis() - 86_400_000L)
        // The container gets the fragment class itself, rather than a section key.
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtra("fragment_content_class", AHistoryClassListFragment::class.java)
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        return activity.supportFragmentManager.fragments.filterIsInstance<AHistoryClassListFragment>().single()
    }

    @Test
    fun recentRecordsAreFavouredFromTheListAndSearchedByTitle() {
        val history = openHistoryWithARecentRecord()
        val adapter = history.historyClassListAdapter
        val page = history.view as android.view.ViewGroup
        // The list is taken as the single RecyclerView directly under the fragment's root view.
        val list = (0 until page.childCount).map(page::getChildAt).filterIsInstance<RecyclerView>().single()
        // Waits for both the data and a laid-out row, because the row is tapped next.
        idleUntil { adapter.itemCount == 1 && list.childCount == 1 }
        // The favourite is stored on the server, and the row's data is updated asynchronously.
        tap(list.getChildAt(0).findViewById<View>(R.id.ivFavFlag))
        idleUntil { adapter.currentList!![0]!!.isCollection }
        // The server keeps the favourite by the record's fileId (rec801), not by its _id (r801).
        assertEquals("rec801", server!!.state().list("favs")[0].asJsonObject.get("fileId").asString)
        // The flag shows the favourite through its selected state.
        assertTrue(list.getChildAt(0).findViewById<View>(R.id.ivFavFlag).isSelected)

        // "More" shows the student's evaluation of the class.
        server!!.state().list("evaluations").add(com.google.gson.JsonParser.parseString(
            """{"fileId":"rec801","userId":1001,"score":5,"content":"讲得清楚"}""").asJsonObject)
        tap(list.getChildAt(0).findViewById<View>(R.id.teacher_more_btn))
        // The dialog appears only after the request answers.
        idleUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog() is android.app.AlertDialog }
        // A plain AlertDialog shows its message in android.R.id.message.
        val shown = (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog).findViewById<android.widget.TextView>(android.R.id.message)
        assertTrue(shown.text.toString().contains("讲得清楚"))

        history.search.setText("数轴")
        // The search runs on the keyboard's search action, not on each change of the text.
        history.search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { adapter.itemCount == 0 }
    }

    @Test
    fun searchThatCantReachTheServerLeavesNoEarlierRows() {
        val history = openHistoryWithARecentRecord()
        idleUntil { history.historyClassListAdapter.itemCount == 1 }
        // Stopping the server makes the search fail. Clearing the field keeps stop() from stopping
        // the server a second time.
        server!!.stop()
        server = null
        history.search.setText("数轴")
        history.search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Even when it fails, the search empties the list instead of keeping the earlier row.
        idleUntil { history.historyClassListAdapter.itemCount == 0 }
    }

    @Test
    fun recordsOfOneClassAndOfPickedDays() {
        server = MainScreenServer.start("tea2001")
        val day = 86_400_000L
        val records = server!!.state().list("records")
        // The first record is two days old and the copy is forty days old, so both fall inside
        // three months and both are listed.
        records[0].asJsonObject.addProperty("startTime", System.currentTimeMillis() - 2 * day)
        // deepCopy keeps the new record separate from the original. groupId 302 puts it in another
        // class.
        records.add(records[0].asJsonObject.deepCopy().apply {
            addProperty("_id", "r802"); addProperty("fileId", "rec802"); addProperty("groupId", 302)
            addProperty("startTime", System.currentTimeMillis() - 40 * day)
        })
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtra("fragment_content_class", AHistoryClassListFragment::class.java)
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val history = activity.supportFragmentManager.fragments.filterIsInstance<AHistoryClassListFragment>().single()
        val adapter = history.historyClassListAdapter
        idleUntil { adapter.itemCount == 2 }
        // The class filter offers the classes of those three months: one of them keeps its records.
        idleUntil { history.classFilter.adapter?.count ?: 0 > 1 }
        // The search starts at 1, which skips the all-classes entry.
        val maths = (1 until history.classFilter.adapter.count).first { history.classFilter.adapter.getItem(it) == "数学兴趣班" }
        history.classFilter.setSelection(maths)
        // Only r802, the record of group 302, remains.
        idleUntil { adapter.itemCount == 1 && adapter.currentList!![0]!!._id == "r802" }
        // Going back to entry 0 lists both records again.
        history.classFilter.setSelection(0)
        idleUntil { adapter.itemCount == 2 }
        // The last month: the older record goes; an end before the start is refused.
        history.period.setSelection(AHistoryViewModel.MONTH)
        idleUntil { adapter.itemCount == 1 && adapter.currentList!![0]!!._id == "r801" }
        val end = history.viewModel.endTime.value
        var refused = false
        // An end 60 days back lies before the month's start. The callback runs and endTime keeps
        // its earlier value.
        history.viewModel.setEndTime(System.currentTimeMillis() - 60 * day) { refused = true }
        assertTrue(refused)
        assertEquals(end, history.viewModel.endTime.value)
    }
}
