package com.briretix.student.lib.clazz

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.exam.TFilterStatusActivity
import com.briretix.student.lib.clazz.exam.TestDetailViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer
import testsupport.idleUntil

/** One exam's results for its teacher, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ClassInfoAndExamResultsTest {

    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    /** The teacher sees the corrected result with the student's name and the counts of each state. */
    @Test
    fun examResultsAndCounts() {
        server = MainScreenServer.start("tea2001")
        val model = TestDetailViewModel()
        model.loadTestDetailList("ge901", 301, 30)
        model.queryExamSummary("e901", 301)
        idleUntil { model.mExamList.value != null && model.mExamSummary.value != null }
        val result = model.mExamList.value!!.res.single()
        assertEquals("李小红", result.userName)
        assertEquals(2, model.mExamSummary.value!!.notSubmit)
        assertEquals(1, model.mExamSummary.value!!.corrected)
    }

    /** The status filter marks the status it was given and hands back the one picked. */
    @Test
    fun pickResultStatus() {
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), TFilterStatusActivity::class.java)
            .putExtra("init_staus", 20)
        val activity = Robolectric.buildActivity(TFilterStatusActivity::class.java, intent).setup().get()
        val list = activity.findViewById<android.widget.ListView>(R.id.filter_status_list)
        assertEquals(2, list.checkedItemPosition)
        list.performItemClick(null, 3, 3)
        assertEquals(30, org.robolectric.Shadows.shadowOf(activity).resultIntent.getIntExtra("init_staus", 0))
    }
}
