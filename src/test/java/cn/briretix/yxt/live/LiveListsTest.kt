/*
 * The live-class lists against the backend stand-in: the timetable pages of a student's live
 * classes (LiveInfoDataSource), and the recorded classes with their favourites (HistoryInfoDataSource).
 */
package cn.briretix.yxt.live

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import androidx.paging.toLiveData
import cn.briretix.yxt.business.liveclass.live.LiveInfoDataSourceFactory
import cn.briretix.yxt.http.api.YxtError
import cn.briretix.yxt.http.bean.clazz.RecordReq
import cn.briretix.yxt.http.model.HistoryClassEntity
import cn.briretix.yxt.http.model.LiveInfoEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.live.record.vm.HistoryInfoDataSourceFactory
import cn.briretix.yxt.live.record.vm.LoadState
import com.briretix.student.lib.MainScreenServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleUntil

@RunWith(RobolectricTestRunner::class)
class LiveListsTest {

    private var server: StubServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    @Test
    fun timetableListsTheStudentsComingLiveClasses() {
        server = MainScreenServer.start("stu1001")
        val total = MutableLiveData<Int>()
        val list = LiveInfoDataSourceFactory(MutableLiveData(), total, MutableLiveData<YxtError>()).toLiveData(pageSize = 20)
        var page: PagedList<LiveInfoEntity>? = null
        list.observeForever { page = it }
        idleUntil { page?.isNotEmpty() == true }
        // 9001 is over; 9002 of the student's class is still to come.
        assertEquals(listOf(9002), page!!.map { it.id })
        assertEquals("数轴 直播课", page!![0]!!.topic)
        assertEquals(1, total.value)
    }

    @Test
    fun historyMarksFavouritesAndFiltersByKeyword() {
        server = MainScreenServer.start("stu1001")
        server!!.state().list("favs").add(com.google.gson.JsonParser.parseString(
            """{"id":7,"_id":"7","userId":1001,"fileId":"rec801"}""").asJsonObject)
        val load = MutableLiveData<LoadState>()
        val user = LoginRespUtil.getUser()!!
        fun records(keyword: String?): PagedList<HistoryClassEntity.RsBean>? {
            val request = RecordReq(0, 0, Long.MAX_VALUE, user.id ?: 0, LoginRespUtil.getUserType()).apply { xx = keyword }
            val total = MutableLiveData<Int>()
            val live = HistoryInfoDataSourceFactory(request, load, total, MutableLiveData()).toLiveData(pageSize = 50)
            var page: PagedList<HistoryClassEntity.RsBean>? = null
            live.observeForever { page = it }
            idleUntil { total.value != null && page?.size == total.value }
            return page
        }
        val all = records(null)!!
        assertEquals(listOf("r801"), all.map { it._id })
        assertTrue(all[0]!!.isCollection)
        assertEquals("7", all[0]!!.collectionId)
        assertFalse(records("数轴")!!.isNotEmpty())
    }
}
