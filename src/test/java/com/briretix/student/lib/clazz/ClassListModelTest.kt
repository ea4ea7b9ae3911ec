package com.briretix.student.lib.clazz

import androidx.lifecycle.Observer
import cn.briretix.yxt.base.EmptyHandle
import cn.briretix.yxt.http.model.TeacherGroupEntity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.clazz.list.viewmodel.ClassGroupViewModel
import com.briretix.student.lib.model.event.ClassAliasEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer
import testsupport.idleUntil

/** The class list's data (ClassGroupViewModel) against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ClassListModelTest {

    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    /** The teacher's classes load; pinning one puts it first, and an alias is stored and announced. */
    @Test
    fun listPinAndAlias() {
        server = MainScreenServer.start("tea2001")
        val model = ClassGroupViewModel()
        model.getGroups()
        idleUntil { model.groupsData.value != null }
        assertEquals(listOf(302, 301, 303), model.groupsData.value!!.map { it.id })

        val first = model.groupsData.value!!.first { it.id == 301 }
        model.holdClassTop(RuntimeEnvironment.getApplication(), first)
        idleUntil { model.mHoldTopGroup.value != null }
        assertTrue(model.mHoldTopGroup.value!!.isTop())
        model.getGroups()
        idleUntil { model.groupsData.value!!.first().id == 301 }

        val events = mutableListOf<ClassAliasEvent>()
        val subscriber = object {
            @Subscribe
            fun on(event: ClassAliasEvent) {
                events.add(event)
            }
        }
        EventBus.getDefault().register(subscriber)
        model.setClassAlias(302, "数学班")
        idleUntil { events.isNotEmpty() }
        EventBus.getDefault().unregister(subscriber)
        assertEquals("数学班", events[0].alias)
        assertEquals("数学班", server!!.state().find("classes", "id", 302).getAsJsonObject("aliasBy").get("2001").asString)
    }

    /** A student who is in no class gets the empty state with the join text. */
    @Test
    fun studentWithoutClassSeesJoinHint() {
        server = MainScreenServer.start("stu1003")
        val model = ClassGroupViewModel()
        val states = mutableListOf<Any>()
        model.mErrorHandler.observeForever(Observer { states.add(it) })
        model.getGroups()
        idleUntil { states.any { it is EmptyHandle } }
        assertEquals(model.getClassEmptyDsc(), (states.last() as EmptyHandle).getMsg())
        assertEquals(emptyList<TeacherGroupEntity>(), model.groupsData.value)
    }
}
