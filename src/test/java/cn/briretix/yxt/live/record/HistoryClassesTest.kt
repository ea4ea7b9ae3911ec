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

@RunWith(RobolectricTestRunner::class)
class HistoryClassesTest {

    private var server: StubServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    @Test
    fun recentRecordsAreFavouredFromTheListAndSearchedByTitle() {
        server = MainScreenServer.start("stu1001")
        server!!.state().find("records", "_id", "r801").addProperty("startTime", System.currentTimeMillis() - 86_400_000L)
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtra("fragment_content_class", AHistoryClassListFragment::class.java)
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val history = activity.supportFragmentManager.fragments.filterIsInstance<AHistoryClassListFragment>().single()
        val adapter = history.AHistoryClassListAdapter
        idleUntil { adapter.itemCount == 1 }
        val list = (history.view as android.view.ViewGroup).getChildAt(1) as RecyclerView
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).findViewById<View>(R.id.ivFavFlag).performClick()
        idleUntil { adapter.currentList!![0]!!.isCollection }
        assertEquals("rec801", server!!.state().list("favs")[0].asJsonObject.get("fileId").asString)
        assertTrue(list.getChildAt(0).findViewById<View>(R.id.ivFavFlag).isSelected)

        history.search.setText("数轴")
        history.search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { adapter.itemCount == 0 }
    }
}
