package com.briretix.student.lib.mine

import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.mine.order.address.ModifyAddressDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleUntil

@RunWith(RobolectricTestRunner::class)
class ShippingAddressTest {
    private val server: StubServer = MainScreenServer.start("stu1001")

    @After
    fun stop() = server.stop()

    private fun shipping() = server.state().find("orders", "order_sn", "SN202512010001").getAsJsonObject("shipping")

    @Test
    fun thePadDialogShowsTheOrdersAddressAndSavesTheEditedOne() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = ModifyAddressDialogFragment.getInstance("SN202512010001")
        dialog.show(activity.supportFragmentManager, "address")
        val view = { id: Int -> dialog.requireView().findViewById<TextView>(id) }
        idleUntil { dialog.view != null && view(R.id.et_consignee).text.toString() == "张小明" }
        assertEquals("北京市 海淀区", view(R.id.tv_area).text.toString())
        (view(R.id.et_address) as EditText).setText("示例路2号")
        view(R.id.tv_submit).performClick()
        idleUntil { shipping().get("address").asString == "示例路2号" }
        assertEquals("13800000001", shipping().get("mobile").asString)
    }
}
