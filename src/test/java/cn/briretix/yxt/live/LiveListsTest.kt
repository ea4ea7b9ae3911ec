/*
 * The live-class lists against the backend stand-in: the timetable pages of a student's live
 * classes (LiveInfoDataSource), and the recorded classes with their favourites (HistoryInfoDataSource).
 */
package cn.briretix.yxt.live

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import androidx.paging.toLiveData
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.http.bean.clazz.RecordReq
import cn.briretix.yxt.http.model.HistoryClassEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.live.live.pad.ALiveInfoFragment
import cn.briretix.yxt.live.live.phone.student.LiveClassListFragment
import cn.briretix.yxt.live.record.vm.HistoryInfoDataSourceFactory
import cn.briretix.yxt.live.record.vm.LoadState
import cn.briretix.yxt.live.util.BlackboardStatusUtil
import cn.briretix.yxt.live.util.BsStatusInter
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.MainScreenServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testsupport.idleUntil
import testsupport.tap
import testsupport.tapScrolledTo

/**
 * Each test starts its own server and signs a seed account in. stop() shuts the server down and
 * puts the pad flag back to phone, so a pad test cannot leave the flag set for the tests after it.
 */
@RunWith(RobolectricTestRunner::class)
class LiveListsTest {

    /**
     * Null until a helper starts a server; stop() then skips it.
     */
    private var server: StubServer? = null

    @After
    fun stop() {
        server?.stop()
        DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), false)
    }

    /** Signs stu1001 in; the live class 9002 of the student's class goes on now, of [taskType]. */
    private fun studentsClassGoesOnNow(taskType: Int) {
        // The state returned by the server can be edited, and the edits below change what the app
        // is answered.
        server = MainScreenServer.start("stu1001")
        val live = server!!.state().find("liveClasses", "id", 9002)
        // A start one minute ago puts the class in progress, neither upcoming nor over.
        live.addProperty("startTime", System.currentTimeMillis() - 60_000)
        // The task type decides where the row leads: 2 opens the fast live viewer and 1 opens the
        // board, as the two student tests below show.
        live.addProperty("taskType", taskType)
    }

    @Test
    fun studentPhoneListEntersAWebClassInTheFastLiveViewer() {
        // 9002, of the student's class, goes on now in the web room; 9001 is over.
        studentsClassGoesOnNow(taskType = 2)
        // Only 9002 is listed, because 9001 is over.
        val recycler = openLiveSection().view as RecyclerView
        assertEquals(1, recycler.adapter!!.itemCount)
        val row = recycler.getChildAt(0)
        // The title follows the class-type badge.
        assertTrue(row.findViewById<TextView>(R.id.tvClassName).text.toString().endsWith("数轴 直播课"))
        // Here the viewer is started during the tap, so nextStartedActivity can be read at once,
        // unlike the board case.
        tap(row)
        val viewer = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.briretix.student.lib.liveclass.fastlive.FastLiveActivity", viewer.component!!.className)
        // The meeting id arrives as a string inside a bundle extra, not as a number.
        assertEquals("9002", viewer.getBundleExtra("fast_live_info")!!.getString("extra_meeting_id"))
    }

    @Test
    fun studentPhoneListEntersABoardClassOnTheBoard() {
        // 9002 goes on now on the board (task type 1): neither the web room nor a broadcast.
        studentsClassGoesOnNow(taskType = 1)
        tap((openLiveSection().view as RecyclerView).getChildAt(0))
        var started: Intent? = null
        // The board activity starts only after asynchronous work, so the loop polls for it.
        // nextStartedActivity takes the intent off the queue, which is why `also` keeps it in
        // `started`.
        idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { started = it } != null }
        assertEquals("com.briretix.plasoliveclassandroidsdk.newupime.FlutterUpimeActivity", started!!.component!!.className)
    }

    @Test
    fun teacherPhoneCardOpensTheDetail() {
        // The teacher's card opens the detail from its more button, as a child fragment of the
        // list.
        server = MainScreenServer.start("tea2001")
        val list = openLiveSection()
        tap((list.view as RecyclerView).getChildAt(0).findViewById<View>(R.id.more_image))
        // The detail is added asynchronously, so the test waits until it is present before looking
        // it up.
        idleUntil { list.childFragmentManager.fragments.any { it is ALiveInfoFragment } }
        val dialog = list.childFragmentManager.fragments.filterIsInstance<ALiveInfoFragment>().single().requireView()
        assertEquals("数轴 直播课", dialog.findViewById<TextView>(R.id.tvLiveName).text.toString())
    }

    /** The main screen's live section, as FragmentContainerActivity shows it, once its list has come. */
    private fun openLiveSection(): LiveClassListFragment {
        // The section is named by the key fragment_content. The history tests instead pass a
        // fragment class under fragment_content_class.
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtra("fragment_content", "fragment_my_liveclass")
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val list = activity.supportFragmentManager.fragments.filterIsInstance<LiveClassListFragment>().single()
        // Waits for both the adapter's data and laid-out children, because getChildAt(0) is null
        // until layout has run.
        idleUntil { list.adapter.itemCount > 0 && (list.view as RecyclerView).childCount > 0 }
        return list
    }

    @Test
    fun padDetailInvitesByLinkQrAndWeChat() {
        server = MainScreenServer.start("tea2001")
        // The pad flag is set before the activity is built, so the list is created with its pad
        // rows.
        DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), true)
        val list = openLiveSection()
        // On a pad the detail opens from llDetail rather than from more_image.
        tap((list.view as RecyclerView).getChildAt(0).findViewById<View>(R.id.llDetail))
        idleUntil { list.childFragmentManager.fragments.any { it is ALiveInfoFragment } }
        val dialog = list.childFragmentManager.fragments.filterIsInstance<ALiveInfoFragment>().single().requireView()
        assertEquals("数轴 直播课", dialog.findViewById<TextView>(R.id.tvLiveName).text.toString())
        // The class's teacher invites (the user scrolls the detail to it): the share gives the link,
        // its code and a QR image.
        tapScrolledTo(dialog.findViewById(R.id.llInvite))
        val link = dialog.findViewById<TextView>(R.id.tvInviteLink)
        // The link is filled in only when the share request answers, so the test waits for the
        // text.
        idleUntil { link.text.isNotEmpty() }
        // The server's share record for class 9002 gives the expected link and invite code.
        val share = server!!.state().find("shares", "liveClassId", 9002)
        assertEquals(share.get("url").asString, link.text.toString())
        assertEquals(share.get("sfId").asString, dialog.findViewById<TextView>(R.id.tvInviteCode).text.toString())
        // The QR image only has to be present; its content is not checked.
        assertTrue(dialog.findViewById<ImageView>(R.id.ivInviteScanCode).drawable != null)
        tapScrolledTo(dialog.findViewById(R.id.ivInviteWX))
        val sent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The invite is sent to WeChat by package name, and the shared text ends with the same
        // link.
        assertEquals("com.tencent.mm", sent.`package`)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(link.text.toString()))
    }

    @Test
    fun padTeacherRemovesAClassOfTheirsNotYetBegun() {
        server = MainScreenServer.start("tea2001")
        DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), true)
        val list = openLiveSection()
        tap((list.view as RecyclerView).getChildAt(0).findViewById<View>(R.id.ivDelete))
        // The delete asks for confirmation first; only ok sends the removal.
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok))
        idleUntil { list.adapter.itemCount == 0 }
        // The class is gone from the server state as well, where find then returns null.
        assertEquals(null, server!!.state().find("liveClasses", "id", 9002))
    }

    @Test
    fun historyMarksFavouritesAndFiltersByKeyword() {
        server = MainScreenServer.start("stu1001")
        // A favourite of user 1001 for file rec801 makes the record come back marked, with this
        // favourite's id.
        server!!.state().list("favs").add(com.google.gson.JsonParser.parseString(
            """{"id":7,"_id":"7","userId":1001,"fileId":"rec801"}""").asJsonObject)
        // A null keyword applies no filter.
        val all = records(null)
        // The record's _id is r801, and its fileId rec801 is what links it to the favourite.
        assertEquals(listOf("r801"), all.map { it._id })
        assertTrue(all[0]!!.isCollection)
        assertEquals("7", all[0]!!.collectionId)
        // A keyword search for this title word returns no records.
        assertFalse(records("数轴").isNotEmpty())
    }

    @Test
    fun blackboardVideoOfARecordingIsMadeThenFound() {
        server = MainScreenServer.start("stu1001")
        val file = records(null)[0]!!.fileCommon
        val answers = mutableListOf<String>()
        val inter = object : BsStatusInter {
            override fun status(status: Int, url: String?, pathprefix: String?) {
                answers.add("$status $url")
            }

            override fun fail() {
                answers.add("fail")
            }
        }
        // The first call reports status 1 with no url; the second reports status 2 with the video
        // under /oss/bs/rec801. The video is therefore made after the first request and found by
        // the second.
        BlackboardStatusUtil.getStatus(file, inter)
        // Answers arrive asynchronously, so the test waits for each one before the next call to
        // keep them in order.
        idleUntil { answers.size == 1 }
        BlackboardStatusUtil.getStatus(file, inter)
        idleUntil { answers.size == 2 }
        assertEquals("1 null", answers[0])
        assertEquals("2 ${server!!.url()}/oss/bs/rec801/index.mp4", answers[1])
    }

    /** The student's recorded classes, all times, with the keyword. */
    private fun records(keyword: String?): PagedList<HistoryClassEntity.RsBean> {
        val user = LoginRespUtil.getUser()!!
        // The range from 0 to Long.MAX_VALUE covers all times, and the keyword is carried in xx.
        val request = RecordReq(0, 0, Long.MAX_VALUE, user.id ?: 0, LoginRespUtil.getUserType()).apply { xx = keyword }
        val total = MutableLiveData<Int>()
        // A page size of 50 exceeds the seeded records, so the pages can hold them all. total
        // receives the count that the server reports.
        val live = HistoryInfoDataSourceFactory(request, MutableLiveData<LoadState>(), total, MutableLiveData()).toLiveData(pageSize = 50)
        var page: PagedList<HistoryClassEntity.RsBean>? = null
        // observeForever needs no lifecycle owner; page always holds the latest PagedList.
        live.observeForever { page = it }
        // Done once the count has arrived and the loaded list has reached it. With no match, this
        // is an empty list of size 0.
        idleUntil { total.value != null && page?.size == total.value }
        return page!!
    }
}
