/*
 * Exercises the login form's area-code picker under Robolectric, moving from one activity to the
 * other by hand. Tapping the area-code row only records an intent for a result, so the test builds
 * AreaCodeActivity from that intent, searches its list and taps a row. It then hands the picker's
 * result back to the login activity and reads the label. LoginScreen supplies both the activity
 * and a server, and that server is stopped after the test.
 */
package com.briretix.student.lib.login

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briretix.student.lib.R
import com.briretix.student.lib.login.areacode.AreaCodeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.idleUntil
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class AreaCodeActivityTest {
    private val screen = LoginScreen()

    @After
    fun stop() = screen.server.stop()

    @Test
    fun theLoginFormsAreaCodeIsSearchedAndPicked() {
        tap(screen.open().activity.findViewById<View>(R.id.ll_verify_code_area_code_root))
        // The recorded intent is both the launch intent for the picker and the key that
        // receiveResult later matches the result against.
        val started = shadowOf(screen.activity).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(AreaCodeActivity::class.java, started.intent).setup().get()
        val list = activity.findViewById<FrameLayout>(R.id.il_area_code_list).getChildAt(0) as RecyclerView
        // The list is filled asynchronously, so this waits for the first rows before searching.
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        activity.findViewById<EditText>(R.id.et_area_code_search).setText("美国")
        idleUntil { list.adapter!!.itemCount == 2 }
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // both rows must exist as child views before the tap.
        idleUntil { list.childCount == 2 }
        tap(list.findViewHolderForAdapterPosition(1)!!.itemView)
        // Robolectric does not deliver the picker's result on its own, so its result code and
        // intent are passed to the login activity here.
        shadowOf(screen.activity).receiveResult(started.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        assertEquals("+1", screen.activity.findViewById<TextView>(R.id.ll_verify_code_area_code_text).text.toString())
    }
}
