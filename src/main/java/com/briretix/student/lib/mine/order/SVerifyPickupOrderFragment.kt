/*
 * Shows a pickup-order verification page in a web view and passes the page's back request on to a
 * listener. The page address comes from the "pickup_order_sn" argument. navigationBack forwards to
 * the BackInter given through setBackInter, so that listener must be set before the page asks to
 * go back.
 */
package com.briretix.student.lib.mine.order

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.RelativeLayout

import cn.briretix.yxt.base.base.SinglePageFragment
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.web.url.SingleUrlGetter
import cn.briretix.yxt.web.wrapper.WebViewWrapper

import com.briretix.student.lib.R
import com.briretix.student.lib.mine.BackInter

class SVerifyPickupOrderFragment : SinglePageFragment() {

    val TAG = "SVerifyPickupOrderFragment"

    private var backInter: BackInter? = null

    private var mUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_s_verify_pickup_order, container, false)

        initWebView(view)

        return view
    }

    fun initWebView(view: View) {
        // A missing argument is not caught here: calling toString on the null String gives the
        // text "null", and that text is passed on as the order number.
        mUrl = SingleUrlGetter.getVerifyPickupOrder(arguments?.getString("pickup_order_sn").toString())
        YXTLog.i(TAG, "Verify pickup order page url:" + mUrl)
        val webFragment: RelativeLayout = view.findViewById(R.id.verify_pickup_order)
        webView = WebViewWrapper.create(activity as Activity, webFragment, this, mUrl)
    }

    fun setBackInter(backInter: BackInter?) {
        this.backInter = backInter
    }

    @JavascriptInterface
    override fun navigationBack(params: String?) {
        // With no listener set, the back request is dropped and the page stays open.
        if (backInter != null && backInter!=null) {
            backInter!!.back()
        }
    }

}
