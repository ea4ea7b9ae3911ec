/*
 * Shows a modal dialog asking the user to accept the user agreement and privacy policy before
 * going on. The back key and taps outside cannot close it, so only the two buttons end it.
 * Disagree finishes the host activity. Agree records acceptance in the application, runs the setup
 * that waits on acceptance, broadcasts ACCEPT_PRIVACY_POLICY, and then dismisses the dialog. Two
 * phrases in the body text are clickable and open PrivacyContentActivity with page type 1 or 2.
 * The theme's primary colour is applied to the agree button and to the link text.
 */
package com.briretix.student.lib.login.privacy

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.PaintDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.briretix.yxt.commonui.theme.ThemeManager
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.util.logger.YXTLog

import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.R
import com.briretix.student.lib.R.id as ViewId

class AcceptPrivacyFragment : DialogFragment() {

    var mainApplication : MainApplication? = null
    /**
     * This is captured in onCreate so that span clicks can open the privacy pages.
     */
    var hostActivity : Activity? = null
    /**
     * This is assigned in initView before configThemeUI reads it, so configThemeUI must only run
     * after initView.
     */
    private lateinit var agree: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainApplication = MainApplication.getApplication()
        hostActivity = activity
        YXTLog.i(TAG, "ActivityOnResume：This is ${this.javaClass.simpleName}")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_acceptprivacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    private fun initView(view: View) {
        view.findViewById<TextView>(ViewId.disagree).setOnClickListener {
                YXTLog.i(TAG, "user click disagree, finish app")
            requireActivity().finish()
        }
        agree = view.findViewById(ViewId.agree)
        agree.setOnClickListener {
            YXTLog.i(TAG, "user click agree, show login page")
            // Acceptance is saved and the follow-up initialisation runs before the broadcast and
            // the dismissal.
            mainApplication!!.setPrivacy(true)
            mainApplication!!.initAfterAcceptPrivacy()
            //发送广播 接收界面跳转登陆界面
            requireActivity().sendBroadcast(Intent(ACCEPT_PRIVACY_POLICY))
            dismiss()
        }

        val tvContent = view.findViewById<TextView>(ViewId.tv_content)
        // Each link range is found by searching the full content string for its phrase. For
        // example, a phrase found at offset 10 with length 4 spans offsets 10 to 14.
        val str = resources.getString(R.string.privacy_content)
        val span = SpannableString(str)
        val userPrivacy = getString(R.string.format_user_privacy)
        span.setSpan(
            PrivacyClickableSpan(getString(R.string.format_user_privacy)),
            str.indexOf(userPrivacy),
            str.indexOf(userPrivacy) + userPrivacy.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        val privacy = getString(R.string.format_privacy)
        span.setSpan(
            PrivacyClickableSpan(privacy),
            str.indexOf(privacy),
            str.indexOf(privacy) + privacy.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        tvContent.text = span
        // Without LinkMovementMethod, the clickable spans would not receive taps.
        tvContent.movementMethod = LinkMovementMethod.getInstance()

        configThemeUI()
    }

    fun configThemeUI() {
        // A 100dp corner radius turns the agree button into a pill shape.
        var drawable = PaintDrawable(ThemeManager.ct.primaryColor)
        drawable.setCornerRadius(ViewUtil.dp2px(activity,100f).toFloat())
        agree.background = drawable
    }

    /**
     * The dialog is configured here because it exists once the super call returns, which is before
     * any view is created.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        dialog!!.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes it, so back never closes the dialog.
        dialog!!.setOnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        return layoutInflater
    }

    override fun onResume() {
        super.onResume()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            // The rounded background is applied to the dialog window on every resume.
            window?.setBackgroundDrawableResource(R.drawable.bg_white_radius12)
        }
    }


    /**
     * Each span keeps its own phrase, and onClick compares it with the string resources to choose
     * page type 1 for the user agreement or 2 for the privacy policy. Any other text does nothing.
     */
    inner class PrivacyClickableSpan(private val text : String) : ClickableSpan() {
        override fun onClick(widget: View) {
            if(TextUtils.equals(text, getString(R.string.format_user_privacy))) {
                YXTLog.i(TAG, "user click 用户协议")
                PrivacyContentActivity.showPrivacy(
                    hostActivity!!,
                    PrivacyContentActivity.USER_TYPE
                )
            } else if(TextUtils.equals(text, getString(R.string.format_privacy))) {
                YXTLog.i(TAG, "user click 隐私政策")
                PrivacyContentActivity.showPrivacy(
                    hostActivity!!,
                    PrivacyContentActivity.PRIVACY_TYPE
                )
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ThemeManager.ct.primaryColor
            // The link text takes the theme's primary colour, and the default link underline is
            // turned off.
            ds.isUnderlineText = false //去掉下划线
        }
    }

    companion object {
        private val TAG = "AcceptPrivacyFragment"
        /**
         * This is the broadcast action sent when the user agrees.
         */
        const val ACCEPT_PRIVACY_POLICY = "accept_privacy_policy"
        const val INTENT_PRIVACY_POLICY_RESULT_DISGREE = "INTENT_PRIVACY_POLICY_RESULT_DISGREE"
    }
}
