/*
 * Shows a dialog that builds a shareable poster from the order data passed in its arguments, lets
 * the user pick one of five background templates, and saves the finished poster to the gallery.
 * newInstance stores an OrgShareInfoBean under the "MyOrder" key, and onViewCreated reads it back
 * to fill in the background, user name, avatar, title, description, organization and QR code.
 * Template choice lives in the shared mPosterData list, where exactly one entry is checked at a
 * time, starting with the first. onResume sizes the window differently for pad and phone, and
 * saving turns the poster layout into a bitmap.
 */
package com.briretix.student.lib.mine.order.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.commonui.theme.ThemeManager
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.commonui.util.BitmapUtil
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.api.response.OrgShareInfoBean
import cn.briretix.yxt.http.api.response.PosterBean
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.string.StringUtil
import cn.briretix.yxt.util.system.DeviceUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.briretix.student.lib.R
import com.briretix.util.BriretixProp
import net.evtatec.image.picturelib.utils.Utils

class SGeneratePosterDialogFragment: AppCompatDialogFragment(), View.OnClickListener {

    private lateinit var mIvPosterBg: ImageView
    private lateinit var mRlPoster: RelativeLayout
    private lateinit var mTvUserName: TextView
    private lateinit var mTvOrderName: TextView
    private lateinit var mTvOrderDesc: TextView
    private lateinit var mIvAtavar: ImageView
    private lateinit var mIvPosterQrcode: ImageView
    private lateinit var mTvFrom: TextView
    private lateinit var mTvCancel: TextView
    private lateinit var mIvBack: ImageView
    private lateinit var mTvSave: TextView
    private lateinit var mRvPosterList: RecyclerView

    /**
     * The adapter gets this same list by reference, so flipping isChecked here and then calling
     * notifyDataSetChanged is enough to redraw the selection.
     */
    private val mPosterData = mutableListOf<PosterBean>()

    private var mAdapter: PosterListAdapter? = null

    /**
     * Each template pairs a thumbnail URL for the list with a full poster URL for the background.
     * Only the first starts checked, which matches the background that onViewCreated loads first.
     */
    init {
        mPosterData.add(
            PosterBean(
                "https://download.vendor.example/default/poster/thumbnail1.png",
                "https://download.vendor.example/default/poster/poster1.png",
                true
            )
        )

        mPosterData.add(
            PosterBean(
                "https://download.vendor.example/default/poster/thumbnail2.png",
                "https://download.vendor.example/default/poster/poster2.png",
                false
            )
        )

        mPosterData.add(
            PosterBean(
                "https://download.vendor.example/default/poster/thumbnail3.png",
                "https://download.vendor.example/default/poster/poster3.png",
                false
            )
        )

        mPosterData.add(
            PosterBean(
                "https://download.vendor.example/default/poster/thumbnail4.png",
                "https://download.vendor.example/default/poster/poster4.png",
                false
            )
        )

        mPosterData.add(
            PosterBean(
                "https://download.vendor.example/default/poster/thumbnail5.png",
                "https://download.vendor.example/default/poster/poster5.png",
                false
            )
        )
    }

    /**
     * Reads the arguments again on every access. It yields null when there are no arguments or the
     * value is not an OrgShareInfoBean, and then onViewCreated leaves the poster fields unfilled.
     */
    private val mData: OrgShareInfoBean? get() = arguments?.getSerializable("MyOrder") as? OrgShareInfoBean

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_s_generate_poster_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mIvPosterBg = view.findViewById(R.id.iv_poster_bg)
        mRlPoster = view.findViewById(R.id.rl_poster)
        mIvAtavar = view.findViewById(R.id.iv_avatar)
        mTvUserName = view.findViewById(R.id.tv_user_name)
        mTvOrderName = view.findViewById(R.id.tv_order_name)
        mTvOrderDesc = view.findViewById(R.id.tv_order_desc)
        mIvPosterQrcode = view.findViewById(R.id.iv_poster_qrcode)
        mTvFrom = view.findViewById(R.id.tv_from)
        mRvPosterList = view.findViewById(R.id.rv_poster_list)
        mTvSave = view.findViewById(R.id.tv_save)
        mTvSave.setOnClickListener(this)
        // Only the close control for the current device type is looked up. The other lateinit
        // field is never set, so reading it on that device would throw; the layout holds both, so
        // the other one is hidden (it would close nothing).
        if (DeviceUtil.isPad()) {
            mTvCancel = view.findViewById(R.id.tv_cancel)
            mTvCancel.setOnClickListener(this)
            view.findViewById<View>(R.id.iv_back).visibility = View.GONE
        } else {
            mIvBack = view.findViewById(R.id.iv_back)
            mIvBack.setOnClickListener(this)
            view.findViewById<View>(R.id.tv_cancel).visibility = View.GONE
        }

        mRvPosterList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mAdapter = PosterListAdapter(mPosterData)
        mRvPosterList.adapter = mAdapter
        // Keeps exactly one template checked. For example, tapping the third thumbnail gives
        // indexOf = 2, so entry 2 is checked and its posterUrl becomes the background, while
        // entries 0, 1, 3 and 4 are cleared.
        mAdapter?.mOnItemClickListener = {
            val indexOf = mPosterData.indexOf(it)
            val size = mPosterData.size
            for (i in 0 until size) {
                if (i == indexOf) {
                    mPosterData[i].isChecked = true
                    loadPosterBg(mPosterData[i].posterUrl)
                } else {
                    mPosterData[i].isChecked = false
                }
            }
            mAdapter?.notifyDataSetChanged()
        }
        mData?.let {
            // Always starts with the first template's poster, in line with its initial checked
            // flag.
            loadPosterBg(mPosterData[0].posterUrl)
            mTvUserName.text = LoginRespUtil.getName()
            loadAtavar()
            mTvOrderName.text = it.title
            mTvOrderDesc.text = it.desc
            val user = LoginRespUtil.getUser()
            mTvFrom.text = user?.myOrg?.name
            // The channel parameter is joined with '&', which expects qrUrl to already carry a
            // query string.
            showQRCode(it.qrUrl + "&td_channelid=wechat")
        }
    }

    companion object {
        /**
         * The key must match the one the mData getter reads, or the dialog opens with an empty
         * poster.
         */
        fun newInstance(data: OrgShareInfoBean): SGeneratePosterDialogFragment {
            val sGeneratePosterDialogFragment = SGeneratePosterDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable("MyOrder", data)
            sGeneratePosterDialogFragment.arguments = bundle
            return sGeneratePosterDialogFragment
        }
    }

    override fun onResume() {
        super.onResume()
        // On a pad the dialog is a fixed-width panel (dp_636) at full height with a rounded
        // background. On a phone it fills the screen. Clearing the decor view padding lets the
        // content reach the window edges.
        if (DeviceUtil.isPad()) {
            dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_radius_8dp)
            dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
            dialog?.window?.setLayout(resources.getDimension(R.dimen.dp_636).toInt(), WindowManager.LayoutParams.MATCH_PARENT)
        } else {
            dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_null)
            dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
            dialog?.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }


    }

    private fun loadPosterBg(url: String?) {
        val builder = Glide.with(requireContext()).load(url)
            .transform(CenterCrop(), RoundedCorners(ViewUtil.dp2px(context, 4f)))
        builder.into(mIvPosterBg)
    }

    private fun loadAtavar() {
        // The avatar URL is resolved against the OEM server. Until Glide delivers it, a text image
        // drawn from the user's name on the theme's avatar colour is shown.
        val url = StringUtil.getRealImgUrl(LoginRespUtil.getAvatarUrl(), BriretixProp.getOem_server())
        val placeholder = BitmapDrawable(
            resources,
            BitmapUtil.createTextImage(
                LoginRespUtil.getName(),
                ThemeManager.ct.circleAvatarBg
            )
        )
        val builder = Glide.with(requireContext()).load(url).placeholder(placeholder)
        builder.into(mIvAtavar)
    }

    fun showQRCode(url: String?) {
        // The QR bitmap needs the measured size of the view, so it is made in a global layout
        // listener rather than right away. The listener fires on every layout pass and rebuilds
        // the code each time.
        mIvPosterQrcode.viewTreeObserver.addOnGlobalLayoutListener {
            // A 10.5dp margin is taken off each side length. For example, if dp2px returns 21 for
            // 10.5dp, a 100px view gets a 79px code.
            val qrWidth = mIvPosterQrcode.width - ViewUtil.dp2px(context, 10.5f)
            val qrHeight = mIvPosterQrcode.height - ViewUtil.dp2px(context, 10.5f)
            val bitmap = BitmapUtil.createQRImage(url, qrWidth, qrHeight)
            mIvPosterQrcode.setImageBitmap(bitmap)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                dismiss()
            }
            R.id.tv_save -> {
                // The poster is captured before dismiss, while the layout is still attached and
                // measured.
                Utils.saveToGallery(requireContext(), getBitmapFromView(mRlPoster), "海报")
                dismiss()
                ToastUtil.showToastDialog(requireContext(), R.string.group_invite_save_succ)
            }
            R.id.tv_cancel -> {
                dismiss()
            }
        }
    }

    /**
     * The view must already be laid out, because Bitmap.createBitmap throws for a zero width or
     * height. The snapshot shows whatever the view currently displays, including images that have
     * finished loading.
     */
    fun getBitmapFromView(view: View): Bitmap {
        // 创建与 View 相同尺寸的位图
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // 创建 Canvas 并绘制 View
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }
}
