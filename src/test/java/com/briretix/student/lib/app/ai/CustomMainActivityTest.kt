/*
 * Checks that CustomMainActivity builds its tile grid from the custom_config JSON saved through
 * SpUtil before launch. The studentItems' keys become Module types in their order, a tile keeps
 * its configured name, and tapping a tile starts CustomSecondaryActivity with its page extra. The
 * stub server is started for the stu1001 login and stopped after each test.
 */
package com.briretix.student.lib.app.ai

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.util.sp.SpUtil
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.app.ai.model.Module
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CustomMainActivityTest {

    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    /** The student's tiles of the custom configuration, in order; a tile opens its page. */
    @Test
    fun gridShowsConfiguredTilesAndOpensTheirPages() {
        server = MainScreenServer.start("stu1001")
        // Saved before the activity is built so it reads this configuration; teacherItems is
        // empty, and of the three student items only h5link sets a name.
        SpUtil.saveStringApply(
            "custom_config",
            """{"org":"demoschool","phoneConfig":{"spanCount":3,"teacherItems":[],"studentItems":[
               {"key":"liveclass","name":"","url":"","textColor":"","viewType":0},
               {"key":"h5link","name":"学校官网","url":"http://127.0.0.1/","textColor":"#001D66","viewType":0},
               {"key":"homework","name":"","url":"","textColor":"","viewType":1}]}}"""
        )
        val activity = Robolectric.buildActivity(CustomMainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_module)
        // Runs the main looper's queued tasks so the adapter is filled and rows are laid out
        // before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle()

        // liveclass, h5link and homework are expected as Live, H5Link and Homework, in that order.
        assertEquals(listOf(Module.Live, Module.H5Link, Module.Homework), activity.adapter.data.map { it.type })
        assertEquals("学校官网", activity.adapter.data[1].moduleName)

        // Position 2 is the homework tile, whose start must carry page_homework.
        tap(list.findViewHolderForAdapterPosition(2)!!.itemView)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CustomSecondaryActivity::class.java.name, started.component!!.className)
        assertEquals("page_homework", started.getStringExtra(CustomSecondaryActivity.EXTRA_PAGE))
    }
}
