package com.briretix.student.lib.clazz

import cn.briretix.yxt.base.qa.QaListEntityUtil
import com.briretix.student.lib.MainScreenServer
import android.content.Intent
import android.widget.EditText
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.list.viewmodel.ClassGroupViewModel
import com.briretix.student.lib.clazz.qa.QaViewModel
import com.briretix.student.lib.clazz.qa.ask.SAskActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer
import testsupport.idleUntil

/** A class's questions (QaViewModel) against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class QaModelTest {

    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    /** The teacher lists the answered questions, searches one (kept in the history) and changes its ask type. */
    @Test
    fun listSearchAndChangeAskType() {
        server = MainScreenServer.start("tea2001")
        val model = QaViewModel()
        model.loadDataQA(0, 10, 1, 301)
        idleUntil { model.mQaList.value != null }
        val question = model.mQaList.value!!.single()
        assertEquals("负数乘负数为什么是正数？", question.thread.topic)
        assertTrue(QaListEntityUtil.isStatusReplied(question))
        assertEquals("陈老师", question.detail[0].userName)

        model.searchQa(0, 10, 0, 301, "负数")
        idleUntil { model.getSearchHistory().contains("负数") }

        model.updateAskType(question.thread.id, 1, 0)
        idleUntil { model.getUpdateAskItem().value != null }
        assertEquals(1, server!!.state().find("questions", "id", 1101).get("askType").asInt)
    }

    /** Asking is refused, with no recording page, once today's questions of the class are used up. */
    @Test
    fun askBeyondQuota() {
        server = MainScreenServer.start("stu1001")
        val group = ClassGroupViewModel().apply { getGroupInfo(301) }
        idleUntil { group.groupInfo.value != null }
        val intent = Intent(RuntimeEnvironment.getApplication(), SAskActivity::class.java)
            .putExtra("class_message", group.groupInfo.value)
        server!!.state().find("classes", "id", 301).addProperty("questionPerDay", 0)
        val refused = Robolectric.buildActivity(SAskActivity::class.java, intent).setup().get()
        refused.findViewById<EditText>(R.id.et_title).setText("再问一个")
        refused.findViewById<android.view.View>(R.id.tv_next).performClick()
        idleUntil { ShadowDialog.getLatestDialog() != null }
        assertTrue(!refused.isFinishing && shadowOf(refused).nextStartedActivity == null)
    }
}
