/*
 * Shows a consultant's QR code and contact text in a dialog, in either a plain mode or a
 * post-payment mode. Both public show methods go through showInternal, which fills the views from
 * the ConsultantInfoResp, starts loading the QR image through Glide and then shows the dialog. The
 * loaded bitmap is kept in mQRBitmap for the save button, which writes it to the gallery; close
 * and save both dismiss.
 */
package com.briretix.student.lib.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.commonui.util.StringResUtil
import cn.briretix.yxt.http.api.response.ConsultantInfoResp
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.briretix.student.lib.R
import net.evtatec.image.picturelib.utils.Utils

class ConsultantQRDialog(context: Context, themeResId: Int)
    : Dialog(context, themeResId), View.OnClickListener {

    private lateinit var mTvTitle: TextView
    private lateinit var mTvGuide: TextView
    private lateinit var mIvClose: ImageView
    private lateinit var mIvQrCode: ImageView
    private lateinit var mTvSaveQr: TextView
    private lateinit var mLlPayTitle: View
    private lateinit var mTvGoStudy: TextView

    /**
     * Set only when Glide delivers the QR image, so it stays null until the asynchronous load
     * finishes.
     */
    private var mQRBitmap: Bitmap? = null

    private val mQrTarget = object: CustomTarget<Bitmap>(){
        override fun onLoadCleared(placeholder: Drawable?) { }

        // Shows the bitmap and stores it for the save action.
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            mIvQrCode.setImageBitmap(resource)
            mQRBitmap = resource
        }
    }

    init {
        setContentView(R.layout.dialog_consultant_qr)
        // Outside touches do not dismiss; the close icon, save button, go-study button or the back
        // key end the dialog.
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {
        mTvTitle = findViewById<TextView>(R.id.tv_title)
        mTvGuide = findViewById<TextView>(R.id.tv_guide)
        mTvSaveQr = findViewById<TextView>(R.id.tv_save_qr)
        mIvClose = findViewById<ImageView>(R.id.iv_close)
        mIvQrCode = findViewById<ImageView>(R.id.iv_qrcode)
        mLlPayTitle = findViewById<View>(R.id.ll_pay_title)
        mTvGoStudy = findViewById<TextView>(R.id.tv_go_study)

        mIvClose.setOnClickListener(this)
        mTvSaveQr.setOnClickListener(this)
    }

    fun show(consultantInfoResp: ConsultantInfoResp) {
        showInternal(consultantInfoResp, false, null)
    }

    /**
     * onGoStudy runs after the dialog is dismissed, when the go-study text is tapped.
     */
    fun showForPay(consultantInfoResp: ConsultantInfoResp, onGoStudy: Runnable) {
        showInternal(consultantInfoResp, true, onGoStudy)
    }


    private fun showInternal(consultantInfoResp: ConsultantInfoResp,
                             fromPay: Boolean, onGoStudy: Runnable?) {

        // Title for plain mode only. Without guide it is the formatted nickname title plus either
        // the scan prompt or the wechatNumber description, joined by a full-width comma. With
        // guide it is the guide alone, or guide, full-width colon and wechatNumber, so guide "A"
        // and number "B" give "A：B".
        val titleText: String = if (TextUtils.isEmpty(consultantInfoResp.guide)) {
            if (TextUtils.isEmpty(consultantInfoResp.wechatNumber)) {
                context.getString(R.string.consultant_qr_dlg_title, consultantInfoResp.nickName) + "，" +
                        context.getString(R.string.prompt_wechat_scan_code)
            } else {
                context.getString(R.string.consultant_qr_dlg_title, consultantInfoResp.nickName) + "，" +
                        context.getString(R.string.consultant_qr_dlg_desc, consultantInfoResp.wechatNumber)
            }

        } else {
            if (TextUtils.isEmpty(consultantInfoResp.wechatNumber)) {
                consultantInfoResp.guide
            } else {
                consultantInfoResp.guide + "：" + consultantInfoResp.wechatNumber
            }
        }

        // Each branch sets the pay title, guide and go-study visibility and the title click
        // listener, so a reused dialog keeps nothing from an earlier mode.
        if (fromPay) {
            mLlPayTitle.visibility = View.VISIBLE

            mTvTitle.text = context.getString(R.string.consultant_qr_dlg_title, consultantInfoResp.nickName)

            if (!TextUtils.isEmpty(consultantInfoResp.guide)) {
                mTvGuide.visibility = View.VISIBLE
                mTvGuide.text = consultantInfoResp.guide
            } else {
                mTvGuide.visibility = View.GONE
            }

            mTvGoStudy.visibility = View.VISIBLE
            mTvGoStudy.setOnClickListener {
                dismiss()
                onGoStudy?.run()
            }

            // Clears the copy-to-clipboard listener that an earlier plain-mode show may have set
            // on the title.
            mTvTitle.setOnClickListener(null)

        } else {
            mLlPayTitle.visibility = View.GONE

            mTvGoStudy.visibility = View.GONE
            mTvGuide.visibility = View.GONE

            mTvTitle.text = titleText
            mTvTitle.setOnClickListener {

                // Tapping the title copies wechatNumber only when it is non-empty; otherwise the
                // click does nothing.
                if (TextUtils.isEmpty(consultantInfoResp.wechatNumber)) {
                    return@setOnClickListener
                }

                StringResUtil.copyTextToClipboard(context, "", consultantInfoResp.wechatNumber)
            }
        }

        // 展示图片
        mQRBitmap = null
        mIvQrCode.setImageDrawable(null)
        // One target for every show: loading into it again cancels an earlier load still running.
        Glide.with(context).asBitmap().load(consultantInfoResp.wechatQrCode).into(mQrTarget)

        // The image may still be loading here, so the QR code can appear after the dialog does.
        super.show()
    }

    override fun onClick(v: View?) {
        when(v?.id) {
           R.id.iv_close -> {
               dismiss()
           }

           R.id.tv_save_qr -> {
               // A millisecond timestamp gives saves made at different moments distinct file
               // names.
               val fileName = System.currentTimeMillis().toString() + ".jpg"

               val bitmap = mQRBitmap ?: return
               Utils.saveToGallery(context, bitmap, fileName)
               ToastUtil.showToastDialog(context, R.string.group_invite_save_succ, ToastUtil.ICON_LEFT_SUCCESS)
               dismiss()

           }
        }
    }
}
