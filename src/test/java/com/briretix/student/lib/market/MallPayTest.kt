/*
 * Drives the phone and pad mall web pages inside FragmentContainerActivity under Robolectric, each
 * test against its own StubServer, and checks what each page sends back to its WebView or shows
 * the user. Each test puts the page's class in the intent, builds the container, and takes the
 * single hosted fragment of that class. It then calls the page's bridge methods or sends the
 * go_to_market broadcast, pumps the main looper, and reads the WebView shadow's last evaluated
 * script or the latest toast. In the WebView pay test, the server's state is read afterwards to
 * check the order was not marked paid.
 */
package com.briretix.student.lib.market

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.http.util.EnvUtil
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.market.pad.SShopMarketFragmentPadWeb
import com.briretix.student.lib.market.phone.SShopFragmentNewWeb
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

@RunWith(RobolectricTestRunner::class)
class MallPayTest {

    /**
     * Nullable because each test assigns its own server; tearDown's safe call copes with a test
     * that failed before assigning it.
     */
    private var server: StubServer? = null

    @After
    fun tearDown() {
        // Stops the server the test started so its port and state don't carry into the next test.
        server?.stop()
    }

    /**
     * The mall page pays an order by WeChat: PayService opens the pay page over it; the stand-in
     * never pays, so the page is told the payment failed (code 1) and the order stays unpaid.
     */
    @Test
    fun mallPageIsToldAnUnpaidOrderFailed() {
        server = MainScreenServer.start("stu1001")
        // Points the app's mall server base, with a trailing slash, at the stub so the pay flow's
        // requests reach it; only this test needs it.
        EnvUtil.updateOemSever(server!!.url() + "/", true)
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtra("no_title_bar", true)
            .putExtra("fragment_content_class", SShopFragmentNewWeb::class.java)
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // and its WebView exists before the test uses it.
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        // single() fails the test if the container hosts no such fragment or more than one.
        val page = activity.supportFragmentManager.fragments.filterIsInstance<SShopFragmentNewWeb>().single()
        val web = shadowOf(page.webView.view as WebView)

        // The JSON array is what the page's script passes to the bridge: pay method type 0, the
        // order number seeded on the server, and the name of the script callback to report to.
        page.startNativePay("""[{"payMethodType":0,"orderSn":"SN202512050002","callB":"payCb"}]""")
        var told: String? = null
        // The payment request runs off the main thread, so this polls up to 400 times with 25 ms
        // sleeps, about ten seconds, running queued main-thread work each pass and stopping once
        // the evaluated script names the callback.
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            told = web.lastEvaluatedJavascript
            if (told?.contains("payCb") == true) break
            Thread.sleep(25)
        }

        // The server records a payment row for the order, and the callback must echo that row's
        // request id, so the expected script is built from it.
        val payment = server!!.state().find("payments", "orderSn", "SN202512050002")
        assertEquals("javascript:window.__record_callback(\"payCb\",{\"code\":1,\"requestId\":\""
            + payment.get("requestid").asString + "\"});", told)
        assertEquals(0, server!!.state().find("orders", "order_sn", "SN202512050002").get("pay_status").asInt)
    }

    /** Paying through the WeChat mini program: the server names no mini program, so the user is told it can't pay there. */
    @Test
    fun mallPageCannotPayThroughAMiniProgram() {
        server = MainScreenServer.start("stu1001")
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtra("no_title_bar", true)
            .putExtra("fragment_content_class", SShopFragmentNewWeb::class.java)
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<SShopFragmentNewWeb>().single()
        // The JSON array carries the order and the callback name; since the server names no mini
        // program, the page shows the pay error toast instead of leaving the app.
        page.jumpToMini("""[{"orderSn":"SN202512050002"},"miniCb"]""")
        val cannotPay = activity.getString(com.briretix.student.lib.R.string.web_pay_error)
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == cannotPay) break
            Thread.sleep(25)
        }
        assertEquals(cannotPay, org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // No intent was started, so the page didn't hand off to another activity or app.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    /** A page sends the user to a product of the mall: once the mall page has loaded, it opens that product. */
    @Test
    fun mallPageOpensTheProductItWasSentTo() {
        server = MainScreenServer.start("stu1001")
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, FragmentContainerActivity::class.java)
            .putExtra("no_title_bar", true)
            .putExtra("fragment_content_class", SShopFragmentNewWeb::class.java)
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<SShopFragmentNewWeb>().single()
        val view = page.webView.view as WebView

        // setPackage keeps the broadcast inside the app so the page's receiver gets it; the data
        // extra is the product id the page must pass to its script.
        app.sendBroadcast(Intent("go_to_market").setPackage(app.packageName).putExtra("data", "88"))
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric loads no real page, so the client's onPageFinished is called by hand; the
        // page holds the product script until this call.
        shadowOf(view).webViewClient.onPageFinished(view, view.url)
        // Advances the main looper's clock by 200 ms so work posted with a delay up to that long
        // runs before the script is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        assertEquals("window.goToMarketProducts(88);", shadowOf(view).lastEvaluatedJavascript)
    }

    /** The pad's mall page loads the shop page and, sent to a product, opens it once loaded. */
    @Test
    fun padMallPageOpensTheProductItWasSentTo() {
        server = MainScreenServer.start("stu1001")
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, FragmentContainerActivity::class.java)
            .putExtra("no_title_bar", true)
            .putExtra("fragment_content_class", SShopMarketFragmentPadWeb::class.java)
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<SShopMarketFragmentPadWeb>().single()
        val view = page.webView.view as WebView
        // The pad page loads its shop URL during setup; the URL doubles as the assertion message.
        assertTrue(view.url, view.url!!.isNotEmpty())

        app.sendBroadcast(Intent("go_to_market").setPackage(app.packageName).putExtra("data", "61"))
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(view).webViewClient.onPageFinished(view, view.url)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        assertEquals("window.goToMarketProducts(61);", shadowOf(view).lastEvaluatedJavascript)
    }
}
