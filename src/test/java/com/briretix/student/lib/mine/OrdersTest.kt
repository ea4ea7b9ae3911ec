package com.briretix.student.lib.mine

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.mine.order.SMyOrderActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.mine.order.view.SOrderShareDialogFragment
import com.google.gson.JsonParser
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

    /** The first row of the order list, bound as the list shows it. */
    private fun firstRow(screen: SMyOrderActivity): View {
        val list = screen.findViewById<RecyclerView>(R.id.recycleView)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(holder, 0)
        return holder.itemView
    }

    @Test
    fun aGroupOrderIsSharedWithALinkToItsProductAndTeamAndItsPosterShowsTheOrder() {
        val team = JsonParser.parseString("""{"order_id":703,"order_sn":"SN202512090003","userId":1001,
            "date_added":1765000000000,"order_status":1,"pay_status":9,"money_paid":9900,"shippingType":0,
            "contractSignType":0,"extraStatus":0,"teamOrder":{"teamOrderId":"T88","successTime":0},
            "productList":[{"product_id":402,"product_name":"数学思维拓展","product_img":"","total":9900,"totalPoint":0,"status":1}]}""").asJsonObject
        server.state().list("orders").add(team)
        val screen = Robolectric.buildActivity(SMyOrderActivity::class.java).setup().get()
        val row = firstRow(screen)
        assertEquals(screen.getString(R.string.share_group), row.findViewById<TextView>(R.id.instanly_pay).text.toString())
        row.findViewById<View>(R.id.instanly_pay).performClick()
        idleUntil { screen.supportFragmentManager.findFragmentByTag("share") != null }
        val share = screen.supportFragmentManager.findFragmentByTag("share") as SOrderShareDialogFragment
        assertTrue(share.getShareUrl().endsWith("#/shopDetail/402?teamOrderId=T88"))
        val shareView = share.requireView()
        shareView.findViewById<EditText>(R.id.et_share_desc).setText("一起来学")
        shareView.findViewById<View>(R.id.ll_poster).performClick()
        idleUntil { share.childFragmentManager.fragments.isNotEmpty() }
        val poster = (share.childFragmentManager.fragments[0] as DialogFragment).requireView()
        assertEquals("一起来学", poster.findViewById<TextView>(R.id.tv_order_desc).text.toString())
        assertEquals(5, poster.findViewById<RecyclerView>(R.id.rv_poster_list).adapter!!.itemCount)
    }

    @Test
    fun thePickUpPageOpensTheVerificationPageOfItsOrder() {
        // The page as the order list's pick-up button opens it.
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, FragmentContainerActivity::class.java)
            .putExtra("fragment_content_class", "com.briretix.student.lib.mine.order.SVerifyPickupOrderFragment")
            .putExtra("no_title_bar", true)
            .putExtra("pickup_order_sn", "SN202512010001")
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val holder = page.findViewById<android.view.ViewGroup>(R.id.verify_pickup_order)
        val web = (0 until holder.childCount).map { holder.getChildAt(it) }.filterIsInstance<WebView>().first()
        assertTrue(shadowOf(web).lastLoadedUrl.contains("orderSn=SN202512010001"))
    }
}
