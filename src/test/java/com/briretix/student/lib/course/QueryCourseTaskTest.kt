/*
 * A test of QueryCourseTaskViewModel against the TestServer that observes its success LiveData and
 * checks the lock, offline-cache and download flags of package 401's tasks. The query needs a
 * login, made first, and the result arrives asynchronously, so the test polls until the observer
 * has received it.
 */
package com.briretix.student.lib.course

import cn.briretix.yxt.base.model.CourseTaskBean
import com.briretix.student.lib.course.vm.QueryCourseTaskViewModel
import com.briretix.student.lib.download.loginOn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.TestServer
import testsupport.idleUntil

@RunWith(RobolectricTestRunner::class)
class QueryCourseTaskTest {
    private val server = TestServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun packageTasksComeWithTheUnlockOrderAndWhatMayBeKeptOffline() {
        loginOn(server)
        val viewModel = QueryCourseTaskViewModel()
        var tasks: List<CourseTaskBean>? = null
        // observeForever needs no lifecycle owner, so the value reaches tasks even without a
        // screen.
        viewModel.successLiveData.observeForever { tasks = it }
        // The two arguments are class 301 and package 401, the same ids the tree tests use.
        viewModel.queryCourseTask(301, 401)
        idleUntil { tasks != null }

        // Package 401 unlocks in order: only the first task is open.
        assertEquals(listOf("f4011", "f4012", "f4013"), tasks!!.map { it.fileId })
        // With no progress reported, only the first task is open.
        assertEquals(listOf(false, true, true), tasks!!.map { it.isLocked() })
        // Videos are kept offline, the class file is downloaded.
        assertEquals(listOf(true, true, false), tasks!!.map { it.canCache() })
        assertEquals(listOf(false, false, true), tasks!!.map { it.canDownload() })
    }
}
