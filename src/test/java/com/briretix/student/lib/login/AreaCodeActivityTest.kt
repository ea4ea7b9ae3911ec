package com.briretix.student.lib.login

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.http.model.AreaCodeBean
import cn.briretix.yxt.util.compat.IntentCompat
import com.briretix.student.lib.R
import com.briretix.student.lib.login.areacode.AreaCodeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.TestServer
import testsupport.idleUntil

@RunWith(RobolectricTestRunner::class)
class AreaCodeActivityTest {
    private val server = TestServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun searchAndPickAnAreaCode() {
        val activity = Robolectric.buildActivity(AreaCodeActivity::class.java).setup().get()
        val list = activity.findViewById<FrameLayout>(R.id.il_area_code_list).getChildAt(0) as RecyclerView
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        activity.findViewById<EditText>(R.id.et_area_code_search).setText("美国")
        idleUntil { list.adapter!!.itemCount == 2 }
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val picked = IntentCompat.getSerializableExtra(shadowOf(activity).resultIntent, "intent_area_code", AreaCodeBean.AreaCodeInfo::class.java)
        assertEquals("1", picked!!.value)
        assertEquals("+1", picked.label)
    }
}
