/*
 * Tests the order list screen SMyOrderActivity and what its rows open: order detail, share and
 * poster dialogs, pick-up verification, address editing on phone and pad, contract signing,
 * logistics and partial refunds. Most tests add orders as JSON to the StubServer's orders list
 * before building the screen, since the list loads them at setup. They then tap row buttons found
 * through firstRow and check the started intents, the dialogs found by fragment tag, or the
 * server's order afterwards. openedDetail turns the next started intent into the detail activity.
 * tearDown clears organisation settings and the pad flag, which some tests change, before stopping
 * the server.
 */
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
import org.robolectric.annotation.Config
import stubserver.StubServer
import testsupport.idleUntil
import cn.briretix.yxt.http.util.EnvUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.http.util.login.LoginRespUtil
import com.briretix.student.lib.mine.order.MarketOrderDetailActivity
import org.junit.Assert.assertFalse
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.mine.order.address.ModifyAddressActivity
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    /**
     * JUnit builds a new instance for each test, so each test starts with the server's seeded
     * orders only.
     */
    private val server: StubServer = MainScreenServer.start("stu1001")

    @After
    fun stop() {
        OrgSettingUtil.instance.setOrgSettingResp(null)
        DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), false)
        server.stop()
    }

    @Test
    fun theOrderListShowsTheUsersOrdersAsTheServerKeepsThemNewestFirst() {
        val screen = Robolectric.buildActivity(SMyOrderActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycleView)
        // The server seeds two orders; this waits until both are in the adapter.
        idleUntil { list.adapter!!.itemCount == 2 }
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creates and binds a fresh holder for a position, reading its status text whether or not
        // that row is laid out; view type 0 is used for every position.
        val status = { position: Int ->
            val holder = adapter.onCreateViewHolder(list, 0)
            adapter.onBindViewHolder(holder, position)
            holder.itemView.findViewById<TextView>(R.id.order_status_tv).text.toString()
        }
        // Newest first: the unpaid order is at position 0 and the paid one at 1.
        assertEquals(screen.getString(R.string.waiting_pay_order), status(0))
        assertEquals(screen.getString(R.string.payed_order), status(1))
    }

    /** A row of the order list (the first by default) as the list shows it, scrolled to as a user scrolls. */
    private fun firstRow(screen: SMyOrderActivity, position: Int = 0): View {
        val list = screen.findViewById<RecyclerView>(R.id.recycleView)
        // Waits for the adapter to hold the position, scrolls there, then waits for layout to
        // produce its holder; a position off screen has no holder until it is scrolled to.
        idleUntil { (list.adapter?.itemCount ?: 0) > position }
        list.scrollToPosition(position)
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun aGroupOrderIsSharedWithALinkToItsProductAndTeamAndItsPosterShowsTheOrder() {
        // The teamOrder object with id T88 turns the row's pay button into a share-group button;
        // product 402 and T88 are what the share link must carry.
        val team = JsonParser.parseString("""{"order_id":703,"order_sn":"SN202512090003","userId":1001,
            "date_added":1765000000000,"order_status":1,"pay_status":9,"money_paid":9900,"shippingType":0,
            "contractSignType":0,"extraStatus":0,"teamOrder":{"teamOrderId":"T88","successTime":0},
            "productList":[{"product_id":402,"product_name":"数学思维拓展","product_img":"","total":9900,"totalPoint":0,"status":1}]}""").asJsonObject
        // This order shows first in the list, so firstRow finds it.
        server.state().list("orders").add(team)
        val screen = Robolectric.buildActivity(SMyOrderActivity::class.java).setup().get()
        val row = firstRow(screen)
        assertEquals(screen.getString(R.string.share_group), row.findViewById<TextView>(R.id.instanly_pay).text.toString())
        tap(row.findViewById<View>(R.id.instanly_pay))
        idleUntil { screen.supportFragmentManager.findFragmentByTag("share") != null }
        val share = screen.supportFragmentManager.findFragmentByTag("share") as SOrderShareDialogFragment
        // The share link ends with the product's detail route and the team order id as its query.
        assertTrue(share.getShareUrl().endsWith("#/shopDetail/402?teamOrderId=T88"))
        val shareView = share.requireView()
        shareView.findViewById<EditText>(R.id.et_share_desc).setText("一起来学")
        // The poster opens as a child dialog of the share dialog and takes the description typed
        // into the share form.
        tap(shareView.findViewById<View>(R.id.ll_poster))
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
        // The WebView is added as a child of the holder, so it is found by type, not by id; its
        // last loaded URL must carry the order number from the intent.
        val holder = page.findViewById<android.view.ViewGroup>(R.id.verify_pickup_order)
        val web = (0 until holder.childCount).map { holder.getChildAt(it) }.filterIsInstance<WebView>().first()
        assertTrue(shadowOf(web).lastLoadedUrl.contains("orderSn=SN202512010001"))
    }

    /** The detail the list row opens through the order detail route, loaded as the route starts it. */
    private fun openedDetail(screen: SMyOrderActivity): MarketOrderDetailActivity {
        // Takes the next started intent off the queue, fails unless it targets the detail
        // activity, and builds that activity from it so the activity sees the intent's extras.
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(MarketOrderDetailActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(MarketOrderDetailActivity::class.java, started).setup().get()
    }

    @Test
    fun aRowOpensItsOrderDetailWithTheDeliveryAddressAndAnUnpaidOneIsPaidFromThere() {
        // the organisation's pay providers, as the app fetches them at login
        OrgSettingUtil.instance.loadOrgSetting(LoginRespUtil.getUserOrgId())
        // The providers arrive asynchronously; paying needs them, so this waits until they are
        // set.
        idleUntil { OrgSettingUtil.instance.getPayProvider() != null }
        // Points mall requests at the stub so the pay request reaches it.
        EnvUtil.updateOemSever(server.url() + "/", true)
        val screen = Robolectric.buildActivity(SMyOrderActivity::class.java).setup().get()
        // Row 1 is the paid, delivered order; its detail shows the delivery area and hides the pay
        // bar.
        tap(firstRow(screen, 1).findViewById<View>(R.id.root))
        val detail = openedDetail(screen)
        val address = detail.findViewById<TextView>(R.id.tv_position_districts)
        idleUntil { address.text.isNotEmpty() }
        assertEquals(detail.getString(R.string.payed_order), detail.findViewById<TextView>(R.id.order_status_tv).text.toString())
        assertEquals("北京市 海淀区", address.text.toString())
        assertEquals(View.GONE, detail.findViewById<View>(R.id.pay_order_rl).visibility)

        // Row 0 is the unpaid order; its pay bar appears once the detail loads, and tapping it
        // makes the server record a payment while the order's pay status stays 0.
        tap(firstRow(screen).findViewById<View>(R.id.root))
        val unpaid = openedDetail(screen)
        val pay = unpaid.findViewById<View>(R.id.pay_order_rl)
        idleUntil { pay.visibility == View.VISIBLE }
        tap(pay)
        idleUntil { server.state().find("payments", "orderSn", "SN202512050002") != null }
        assertEquals(0, server.state().find("orders", "order_sn", "SN202512050002").get("pay_status").asInt)
    }

    /**
     * Reads the delivered order's shipping object from the server on each call, so it sees the
     * saved edit.
     */
    private fun shipping() = server.state().find("orders", "order_sn", "SN202512010001").getAsJsonObject("shipping")

    /** The address of the delivered order, as its row's button opens it, changed to another street. */
    private fun editAddress(pad: Boolean, form: (SMyOrderActivity) -> View) {
        // The pad flag decides whether the address form opens as a dialog or a screen; tearDown
        // resets it.
        DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), pad)
        val screen = Robolectric.buildActivity(SMyOrderActivity::class.java).setup().get()
        tap(firstRow(screen, 1).findViewById<View>(R.id.tv_modify_address))
        // form returns the root view holding the address fields: the started screen's decor view
        // on a phone, the dialog's view on a pad.
        val view = form(screen)
        val consignee = view.findViewById<EditText>(R.id.et_consignee)
        // The form fills in from the order; waiting for the consignee shows it has loaded.
        idleUntil { consignee.text.toString() == "张小明" }
        assertEquals("北京市 海淀区", view.findViewById<TextView>(R.id.tv_area).text.toString())
        view.findViewById<EditText>(R.id.et_address).setText("示例路2号")
        tap(view.findViewById<View>(R.id.tv_submit))
        // Only the street is edited; the saved shipping must keep the order's mobile number.
        idleUntil { shipping().get("address").asString == "示例路2号" }
        assertEquals("13800000001", shipping().get("mobile").asString)
    }

    @Test
    fun onAPhoneTheRowsAddressButtonOpensTheAddressScreenWhichSavesTheEditedAddress() = editAddress(false) { screen ->
        val started = shadowOf(screen).nextStartedActivity
        // Builds the address screen from the intent the row's button started.
        Robolectric.buildActivity(ModifyAddressActivity::class.java, started).setup().get().window.decorView
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp") // a pad's screen, which the 560dp wide dialog fits
    fun onAPadTheRowsAddressButtonOpensTheAddressDialogWhichSavesTheEditedAddress() = editAddress(true) { screen ->
        idleUntil { screen.supportFragmentManager.findFragmentByTag("address")?.view != null }
        screen.supportFragmentManager.findFragmentByTag("address")!!.requireView()
    }

    /** An order of the user's, added to the server's orders as the given fields say. */
    private fun addOrder(fields: String) = server.state().list("orders").add(JsonParser.parseString("""{"order_id":705,
        "order_sn":"SN202512090005","userId":1001,"date_added":1767000000000,"order_status":1,"money_paid":9900,
        "productList":[{"product_id":401,"product_name":"初一数学同步课","total":9900,"status":1,"containRealItem":1}],$fields}""").asJsonObject)

    @Test
    fun theContractButtonOfAnOrderWaitingForTheStudentsSignatureOpensItsSigningPage() {
        // pay_status 15 with contractSignType 2 is the case in which the row offers the
        // sign-contract button.
        addOrder(""""pay_status":15,"contractSignType":2""")
        val screen = Robolectric.buildActivity(SMyOrderActivity::class.java).setup().get()
        val contract = firstRow(screen).findViewById<TextView>(R.id.tv_contract)
        assertEquals(screen.getString(R.string.sign_contract), contract.text.toString())
        tap(contract)
        var page: Intent? = null
        // The contract request must return before the signing page is started, so this polls until
        // an intent is queued.
        idleUntil { page = shadowOf(screen).nextStartedActivity; page != null }
        // The contract number is the one the server assigned to the order; the signing URL must
        // carry it together with sign=1.
        val contractNo = server.state().find("orders", "order_sn", "SN202512090005").get("contractNo").asString
        assertTrue(page!!.getStringExtra("web_view_url")!!.endsWith("/mallgo/tk/contract/page?contractNo=$contractNo&sign=1"))
    }

    @Test
    fun theLogisticsButtonOfAShippedOrderOpensItsDetailWithTheCompanyAndTrackingNumber() {
        addOrder(""""pay_status":10,"extraStatus":1,"shippingType":1,"logisticsCompany":"顺丰速运","trackingNumber":"SF1234567890","deliveryTime":1767100000000""")
        val screen = Robolectric.buildActivity(SMyOrderActivity::class.java).setup().get()
        tap(firstRow(screen).findViewById<View>(R.id.tv_view_logistics))
        val detail = openedDetail(screen)
        val company = detail.findViewById<TextView>(R.id.tv_logistics_company)
        // isShown needs the label and all its parents visible, so a filled label inside a hidden
        // section doesn't pass.
        idleUntil { company.isShown && company.text.isNotEmpty() }
        assertEquals(detail.getString(R.string.order_logistics_company_label, "顺丰速运"), company.text.toString())
        assertEquals(detail.getString(R.string.order_tracking_number_label, "SF1234567890"),
            detail.findViewById<TextView>(R.id.tv_logistics_tracking_number).text.toString())
    }

    @Test
    fun aRefundOfSomeProductsOfAnOrderIsAskedAndTheOrderShowsTheRequest() {
        // Two products, of which only the first can be refunded; the order itself allows refunds.
        val order = JsonParser.parseString("""{"order_id":704,"order_sn":"SN202512090004","userId":1001,
            "date_added":1766000000000,"order_status":1,"pay_status":10,"money_paid":19800,"payment_method":"alipay","shippingType":0,
            "contractSignType":0,"extraStatus":0,"orderCanRefund":true,"productList":[
            {"product_id":401,"product_name":"初一数学同步课","total":9900,"status":1,"sevenDaysRefund":1,"canRefund":true},
            {"product_id":402,"product_name":"数学思维拓展","total":9900,"status":1,"sevenDaysRefund":0,"canRefund":false}]}""").asJsonObject
        server.state().list("orders").add(order)
        val screen = Robolectric.buildActivity(SMyOrderActivity::class.java).setup().get()
        // On this refundable order the button with id delete_order_tv opens the refund dialog.
        tap(firstRow(screen).findViewById<View>(R.id.delete_order_tv))
        idleUntil { screen.supportFragmentManager.findFragmentByTag("refund")?.view != null }
        val dialog = screen.supportFragmentManager.findFragmentByTag("refund")!!.requireView()
        val products = dialog.findViewById<RecyclerView>(R.id.rv_refund_products)
        // Waits until the second product's holder exists, so both products can be tapped.
        idleUntil { products.findViewHolderForAdapterPosition(1) != null }
        val product = { position: Int -> products.findViewHolderForAdapterPosition(position)!!.itemView }
        val confirm = dialog.findViewById<View>(R.id.tv_confirm)
        // the product that can't be refunded can't be chosen; the other one can
        tap(product(1).findViewById<View>(R.id.ll_root))
        // Tapping the product that can't be refunded chooses nothing, so confirm stays disabled.
        assertFalse(confirm.isEnabled)
        tap(product(0).findViewById<View>(R.id.ll_root))
        assertTrue(confirm.isEnabled)
        tap(confirm)
        val row = { firstRow(screen).findViewById<TextView>(R.id.order_status_tv).text.toString() }
        // The list reloads after the request; this waits for the first row's status to read refund
        // request.
        idleUntil { row() == screen.getString(R.string.refund_request) }
        val asked = server.state().find("orders", "order_sn", "SN202512090004")
        // The server records the request in the order's pay status and marks the chosen product as
        // no longer refundable.
        assertEquals(14, asked.get("pay_status").asInt)
        assertFalse(asked.getAsJsonArray("productList")[0].asJsonObject.get("canRefund").asBoolean)
    }

    @Test
    fun aReusedOrderRowShowsItsOwnOrderNotTheRefundOrDeletedOneItShowedBefore() {
        // The added order can be refunded, and the seeded ones get other pay statuses, so the
        // three rows bound below each need different buttons.
        addOrder(""""pay_status":10,"orderCanRefund":true""")
        server.state().find("orders", "order_sn", "SN202512050002").addProperty("pay_status", 3)
        server.state().find("orders", "order_sn", "SN202512010001").addProperty("pay_status", 2)
        val screen = Robolectric.buildActivity(SMyOrderActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycleView)
        idleUntil { list.adapter!!.itemCount == 3 }
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // one row, reused for the refundable, the deleted and then the closed order, as scrolling reuses it
        val holder = adapter.onCreateViewHolder(list, 0)
        (0..2).forEach { adapter.onBindViewHolder(holder, it) }
        assertEquals(View.VISIBLE, holder.itemView.visibility)
        assertEquals(screen.getString(R.string.order_delete), holder.itemView.findViewById<TextView>(R.id.delete_order_tv).text.toString())
    }

    @Test
    fun aTickedProductOfALongRefundListStaysTickedAfterScrollingAndNoOtherRowLooksTicked() {
        // Twenty refundable products, ids 501 to 520, so reaching the last one takes scrolling.
        val products = (1..20).joinToString(",") { """{"product_id":${500 + it},"product_name":"课程$it","total":9900,"status":1,"canRefund":true}""" }
        server.state().list("orders").add(JsonParser.parseString("""{"order_id":706,"order_sn":"SN202512090006","userId":1001,
            "date_added":1767000000000,"order_status":1,"pay_status":10,"money_paid":198000,"payment_method":"alipay",
            "orderCanRefund":true,"productList":[$products]}""").asJsonObject)
        val screen = Robolectric.buildActivity(SMyOrderActivity::class.java).setup().get()
        tap(firstRow(screen).findViewById<View>(R.id.delete_order_tv))
        idleUntil { screen.supportFragmentManager.findFragmentByTag("refund")?.view != null }
        val dialog = screen.supportFragmentManager.findFragmentByTag("refund")!!.requireView()
        val list = dialog.findViewById<RecyclerView>(R.id.rv_refund_products)
        // Scrolls to a position and waits for its holder before returning the row.
        val row = { position: Int -> list.scrollToPosition(position); idleUntil { list.findViewHolderForAdapterPosition(position) != null }
            list.findViewHolderForAdapterPosition(position)!!.itemView }
        // A position with no holder counts as not ticked.
        val ticked = { position: Int -> list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<View>(R.id.iv_select)?.isSelected == true }
        tap(row(0).findViewById<View>(R.id.ll_root))
        row(19)
        // After scrolling to the end, no other bound row shows the tick that was set on row 0.
        assertFalse((1..19).any(ticked))
        row(0)
        // Back at the top, the first product is still ticked.
        assertTrue(ticked(0))
        tap(row(0).findViewById<View>(R.id.ll_root))
        // Tapping it again unticks it and leaves nothing chosen, so confirm is disabled.
        assertFalse(dialog.findViewById<View>(R.id.tv_confirm).isEnabled)
    }
}
