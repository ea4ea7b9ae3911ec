/*
 * Opens the coupon list in a container screen for stu1001 on a MainScreenServer. It checks the
 * rows of the usable tab, then switches to the expired tab and checks its single row.
 * rowsAfterLoad waits for the network result and the row layout before any row is read.
 */
package com.briretix.student.lib.market

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class CouponFragmentTest {

    /**
     * Nullable so tearDown skips stop when the server never started.
     */
    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    private fun RecyclerView.rowsAfterLoad(count: Int): RecyclerView {
        // Up to 200 rounds with 25 ms sleeps, about 5 s of waiting. It returns even on timeout,
        // and the asserts then fail.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            // The last row's holder must be bound too, since text reads rows through their view
            // holders.
            if (adapter?.itemCount == count && findViewHolderForAdapterPosition(count - 1) != null) break
            Thread.sleep(25)
        }
        return this
    }

    private fun RecyclerView.text(row: Int, id: Int) =
        findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(id).text.toString()

    /** "coupon" lists the user's usable coupons, ending soonest first; the other tab the expired one. */
    @Test
    fun couponListShowsUsableThenExpiredCoupons() {
        server = MainScreenServer.start("stu1001")
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtra("no_title_bar", true)
            .putExtra("fragment_content", "coupon")
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView).rowsAfterLoad(2)

        assertEquals(2, list.adapter!!.itemCount)
        // Row 0 is a ¥5 coupon with no minimum spend. Row 1 needs a spend of 100, so the usable
        // coupons are listed in that order.
        assertEquals("¥5", list.text(0, R.id.tv_money))
        assertEquals("无门槛", list.text(0, R.id.tv_money_note))
        assertEquals("部分商品可用，可叠加使用", list.text(0, R.id.tv_coupon_type))
        assertEquals("满100元可用", list.text(1, R.id.tv_money_note))
        assertTrue(list.text(1, R.id.tv_coupon_time).startsWith("有效期 2025.12."))

        tap(activity.findViewById<android.widget.RadioButton>(R.id.radio_button_expire))
        // Switching tabs reloads the list, so it waits again for the single expired row.
        list.rowsAfterLoad(1)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("¥10", list.text(0, R.id.tv_money))
    }
}
