package com.briretix.student.lib.api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import cn.briretix.yxt.http.util.EnvUtil
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.market.payFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class PayServiceTest {

    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    /** WeChat pay of an unpaid order opens the pay page, and since nothing pays, the page hears "pay_fail". */
    @Test
    fun wechatPayOpensThePayPageAndReportsTheOrderUnpaid() {
        server = MainScreenServer.start("stu1001")
        EnvUtil.updateOemSever(server!!.url() + "/", true)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val heard = ArrayList<String>()
        activity.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                heard.add(intent.action!!)
            }
        }, IntentFilter().apply { addAction("pay succ"); addAction("pay_fail") }, Context.RECEIVER_NOT_EXPORTED)

        PayService().payOrder(PayService.WECHAT_PAY_TYPE, "SN202512050002", activity, false)
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (heard.isNotEmpty()) break
            Thread.sleep(25)
        }

        assertEquals(listOf("pay_fail"), heard)
        assertTrue(server!!.state().find("payments", "orderSn", "SN202512050002") != null)
        assertEquals(0, server!!.state().find("orders", "order_sn", "SN202512050002").get("pay_status").asInt)
        assertTrue(activity.supportFragmentManager.fragments.none { it is payFragment })
    }
}
