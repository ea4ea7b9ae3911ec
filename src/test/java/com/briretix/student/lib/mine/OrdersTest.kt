package com.briretix.student.lib.mine

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.mine.order.SMyOrderActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleUntil

@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    private val server: StubServer = MainScreenServer.start("stu1001")

    @After
    fun stop() = server.stop()

    @Test
    fun theOrderListShowsTheUsersOrdersAsTheServerKeepsThemNewestFirst() {
        val screen = Robolectric.buildActivity(SMyOrderActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycleView)
        idleUntil { list.adapter!!.itemCount == 2 }
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val status = { position: Int ->
            val holder = adapter.onCreateViewHolder(list, 0)
            adapter.onBindViewHolder(holder, position)
            holder.itemView.findViewById<TextView>(R.id.order_status_tv).text.toString()
        }
        assertEquals(screen.getString(R.string.waiting_pay_order), status(0))
        assertEquals(screen.getString(R.string.payed_order), status(1))
    }
}
