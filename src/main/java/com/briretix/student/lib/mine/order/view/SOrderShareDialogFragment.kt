/*
 * Shows a dialog for sharing an order's product as a market link, through WeChat chat, WeChat
 * Moments or QQ, or by opening a poster dialog. The order arrives as a fragment argument. The
 * title and description fields are prefilled from it and can be edited. Every share path builds
 * the same link in getShareUrl from the logged-in user, the org web host and the order's product
 * and team order ids. WeChat shares first download a thumbnail in the background and check byte
 * limits. QQ shares pass the image URL directly.
 */
package com.briretix.student.lib.mine.order.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.lifecycleScope

import cn.briretix.yxt.base.share.ShareUtil
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.commonui.util.screen.ScreenUtils
import cn.briretix.yxt.http.api.DataService
import cn.briretix.yxt.http.api.response.OrgShareInfoBean
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.util.app.YxtAppUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.DeviceUtil

import com.briretix.student.lib.R
import com.briretix.student.lib.model.MyOrderEntity
import com.briretix.util.BriretixProp
import com.tencent.tauth.Tencent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request

class SOrderShareDialogFragment : AppCompatDialogFragment(), View.OnClickListener {

    companion object {
        const val MY_ORDER = "MyOrder"
        val TAG = "SOrderShareDialogFragment"
        /**
         * The two limits below are counted in UTF-8 bytes, not characters. For example, a title of
         * 200 Chinese characters is 600 bytes and exceeds 512.
         */
        const val TITLE_MAX_LENGTH = 512
        const val DESC_MAX_LENGTH = 1024

        /**
         * The order is stored as a Serializable argument so it survives fragment recreation, and
         * mData reads it back.
         */
        fun newInstance(data: MyOrderEntity.ObjBean.ListBean) =
            SOrderShareDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(MY_ORDER, data)
                }
            }
    }

    /**
     * Reads and casts the argument again on every access. It is null when no argument was set or
     * the stored object has another type, and all callers reach it through safe calls.
     */
    private val mData: MyOrderEntity.ObjBean.ListBean?
        get() = arguments?.getSerializable(MY_ORDER) as? MyOrderEntity.ObjBean.ListBean
    private lateinit var mIvClose: ImageView
    private lateinit var mEtShareTitle: EditText
    private lateinit var mEtShareDesc: EditText
    private lateinit var mLlPoster: LinearLayout
    private lateinit var mTvWeChat: TextView
    private lateinit var mTvFriendCircle: TextView
    private lateinit var mTvQQ: TextView
    private var mShareTitle = ""
    private var mShareDesc = ""
    /**
     * Used only by the three app share buttons. A cleared title falls back to the same
     * invite_study text that onViewCreated prefills.
     */
    private val mShareTitleStr: String
        get() {
            var title = mEtShareTitle.text.toString()
            if (title.isEmpty()) {
                title = getString(R.string.invite_study)
            }
            return title
        }
    /**
     * A cleared description falls back to the product name, or to an empty string when there is no
     * order.
     */
    private val mShareDescStr: String
        get() {
            var desc = mEtShareDesc.text.toString()
            if (desc.isEmpty()) {
                desc = mData?.product_name ?: ""
            }
            return desc
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_s_order_share_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        mIvClose = view.findViewById(R.id.iv_close)
        mEtShareTitle = view.findViewById(R.id.et_share_title)
        mEtShareDesc = view.findViewById(R.id.et_share_desc)
        mLlPoster = view.findViewById(R.id.ll_poster)
        mTvWeChat = view.findViewById(R.id.tv_wechat)
        mTvFriendCircle = view.findViewById(R.id.tv_friend_circle)
        mTvQQ = view.findViewById(R.id.tv_qq)

        mIvClose.setOnClickListener(this)
        mLlPoster.setOnClickListener(this)
        mTvWeChat.setOnClickListener(this)
        mTvFriendCircle.setOnClickListener(this)
        mTvQQ.setOnClickListener(this)

        val myOrder = mData
        // The cursor is moved to the end so typing continues after the prefilled text.
        mEtShareTitle.setText(getString(R.string.invite_study))
        mEtShareTitle.setSelection(mEtShareTitle.text.length)

        mEtShareDesc.setText(myOrder?.product_name)
        mEtShareDesc.setSelection(mEtShareDesc.text.length)
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_radius_8dp)
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        if (DeviceUtil.isPad()) {
            dialog?.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT)
        } else {
            // Phones get a width of the screen minus a margin_16 gap on each side. For example, a
            // 1080px screen with a 48px margin gives 1080 - 96 = 984px. Tablets instead wrap the
            // content.
            val margin: Float = 2 * resources.getDimension(R.dimen.margin_16)
            val dialogWidth: Int = (ScreenUtils.getScreenWidthPixels(context) - margin).toInt()

            dialog?.window?.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    fun getShareUrl(): String {
        val user = LoginRespUtil.getUser()
        var appId = user?.myOrg?.parentId
        // A parent id of 0 means this is the top-level organisation itself
        if (appId == 0) {
            appId = LoginRespUtil.getUser()?.org_id
        }
        // A non-empty web host from org settings overrides the BriretixProp default server.
        var web = BriretixProp.getRealoem_server()
        if (OrgSettingUtil.instance.getOrgSettingResp() != null) {
            if (!TextUtils.isEmpty(OrgSettingUtil.instance.getOrgSettingResp()?.web)) {
                web = OrgSettingUtil.instance.getOrgSettingResp()?.web
            }
        }
        val subId = LoginRespUtil.getUser()?.org_id
        val oemName = YxtAppUtil.getOem()
        val productId = mData?.product_id
        val teamOrderId = mData?.teamOrder?.teamOrderId
        // Example: parentId 0 and org_id 25 give appId=25 and subId=25. Because teamOrderId
        // follows the # it is part of the fragment, so it is read by the page's client-side
        // routing rather than sent in the server query.
        return "$web/static/market/?appId=$appId&subId=$subId&oemName=$oemName#/shopDetail/$productId?teamOrderId=$teamOrderId"
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                dismiss()
            }
            R.id.ll_poster -> {
                // Unlike the app shares, the poster path takes the raw field text with no fallback
                // and no byte-limit check.
                val title = mEtShareTitle.text.toString()
                val desc = mEtShareDesc.text.toString()
                val data = OrgShareInfoBean(title, desc, "", getShareUrl())
                val dialog = SGeneratePosterDialogFragment.newInstance(data)
                dialog.show(childFragmentManager, MY_ORDER)
            }
            R.id.tv_wechat -> {
                shareToWechat(mShareTitleStr, mShareDescStr)
            }
            R.id.tv_friend_circle -> {
                shareToWechat(mShareTitleStr, mShareDescStr, true)
            }
            R.id.tv_qq -> {
                shareToQQ(mShareTitleStr, mShareDescStr)
            }
        }
    }

    private fun shareToWechat(title: String, desc: String, isPyq: Boolean = false) {
        // The title and description limits are checked before any network work starts. A failure
        // shows a toast and aborts the share.
        val titleLimit = title.toByteArray(charset("UTF-8")).size
        if (titleLimit > TITLE_MAX_LENGTH) {
            ToastUtil.showToastDialog(context, R.string.share_title_too_long)
            return
        }

        val descLimit = desc.toByteArray(charset("UTF-8")).size
        if (descLimit > DESC_MAX_LENGTH) {
            ToastUtil.showToastDialog(context, R.string.share_descrioption_too_long)
            return
        }
        // The block runs only while the fragment is resumed. The download and the WeChat call
        // happen off the main thread on Dispatchers.Default.
        lifecycleScope.launchWhenResumed {
            withContext(Dispatchers.Default) {
                // Without a product image, or when downloadImage returns null, nothing is shared
                // and no message is shown.
                mData?.product_img?.let { productImg ->
                    val bitmap = downloadImage(productImg)
                    bitmap?.let {
                        val result = ShareUtil.shareMsgToWX(context, isPyq, title, desc, getShareUrl(), it)
                        // A null result is treated the same as false: the toast is shown on the
                        // main thread.
                        if (result != true) {
                            withContext(Dispatchers.Main) {
                                ToastUtil.showToastDialog(context, R.string.share_not_permission)
                            }
                        }
                    }
                }
            }

        }
    }

    // Downloads the cover image and draws it onto a white 150x150 bitmap used as the share thumbnail
    private fun downloadImage(coverUrl: String): Bitmap? {
        try {
            val okHttpClient = DataService.getService().httpClient
            val request = Request.Builder()
                .get()
                .url(coverUrl)
                .build()
            // This is a blocking call. shareToWechat invokes this method from Dispatchers.Default,
            // so the main thread is not held.
            okHttpClient.newCall(request).execute().use { response ->
            // A non-200 status, a missing body or a logged exception all end in the null return.
            if (response.code == 200) {
                val inputStream = response.body?.byteStream()
                inputStream?.let {
                    val bitmap = BitmapFactory.decodeStream(it)
                    it.close()
                    val newBmp = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(newBmp)
                    canvas.drawColor(Color.WHITE)
                    // The image is drawn at the origin without scaling. A larger image keeps only
                    // its top-left 150x150 pixels, and a smaller one leaves white on its right and
                    // bottom.
                    canvas.drawBitmap(bitmap, 0f, 0f, Paint())
                    // The decoded source is recycled after being copied, and only newBmp is
                    // returned.
                    bitmap.recycle()
                    return newBmp
                }
            }
            }
        } catch (e: Exception) {
            YXTLog.e(TAG, e.message)
        }
        return null
    }

    private fun shareToQQ(title: String, desc: String) {
        val mTencent: Tencent = ShareUtil.createQQInstance(context)
        // QQ sharing checks that the app is installed before sharing. WeChat sharing instead
        // relies on the result that ShareUtil returns.
        if (!mTencent.isQQInstalled(context)) {
            ToastUtil.showToastDialog(context, R.string.install_qq_share)
            return
        }
        lifecycleScope.launchWhenResumed {
            val imgUrl = mData?.product_img
            // The QQ share call runs on the main thread. It is skipped without any message when
            // the order has no image URL.
            withContext(Dispatchers.Main) {
                if (!TextUtils.isEmpty(imgUrl)) {
                    ShareUtil.shareMsgToQQ(activity, mTencent, title, desc, getShareUrl(), imgUrl)
                }
            }
        }
    }
}
