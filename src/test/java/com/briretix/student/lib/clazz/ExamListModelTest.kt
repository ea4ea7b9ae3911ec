package com.briretix.student.lib.clazz

import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.clazz.exam.ExamListViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer
import testsupport.idleUntil

/** The exam list of a class (ExamListViewModel) against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ExamListModelTest {

    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    /** A student sees the class's exam with the student's own result. */
    @Test
    fun studentSeesExamWithOwnResult() {
        server = MainScreenServer.start("stu1002")
        val model = ExamListViewModel()
        model.loadExamList(301, 1, -1, 0, "")
        idleUntil { model.mExamList.value != null }
        val exam = model.mExamList.value!!.single()
        assertEquals("e901", exam.examId)
        assertEquals(86.0, exam.score, 0.0)
    }
}
