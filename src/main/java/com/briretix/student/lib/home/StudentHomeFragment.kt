/*
 * Shows the student home screen. The layout from onCreateView is bound in onViewCreatedInternal,
 * which decides whether the contact entry appears and keeps references to the class reminder and
 * message cards. Each onResume refreshes the reminder and moves the message card's start margin to
 * match the reminder's visibility. Tapping the contact entry opens a popup with the service phone
 * number, placed to the left of the entry, and that popup window is built once and reused.
 */
package com.briretix.student.lib.home

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog

import com.briretix.student.lib.R

class StudentHomeFragment : HomeFragment() {
    private val TAG = StudentHomeFragment::class.java.canonicalName
    private var hotlinePopup: PopupWindow? = null
    
    private lateinit var contactUsLayout: View
    private lateinit var classCard: View
    private lateinit var messageCard: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        YXTLog.i(TAG, "On create view of StudentHomeFragment.")
        return inflater.inflate(R.layout.fragment_home_student, container, false)
    }

    override fun onResume() {
        super.onResume()
        YXTLog.i(TAG, "On resume of StudentHomeFragment.")
        // Views are bound in onViewCreatedInternal; nothing to refresh before that
        if (!::classCard.isInitialized) {
            return
        }
        // The callback receives whether the reminder card is visible. When it is, the message card
        // gets a 24 dp start margin to sit beside it, otherwise no margin. The params must be
        // assigned back for the new margin to take effect.
        HomeClassRemind.refresh(this, classCard, true) { visible ->
            val params = messageCard.layoutParams as LinearLayout.LayoutParams
            params.marginStart = if (visible) ViewUtil.dp2px(messageCard.context, 24f) else 0
            messageCard.layoutParams = params
        }
    }

    override fun onViewCreatedInternal(view: View) {
        contactUsLayout = view.findViewById(R.id.contactUsLayout)
        val consumer = LoginRespUtil.getUser()
        // The contact entry appears only when a logged-in user has a non-empty service phone. The
        // click handler captures that user's phone at bind time.
        if (consumer != null && !TextUtils.isEmpty(consumer.myServicePhone)) {
            contactUsLayout.visibility = View.VISIBLE
            contactUsLayout.setOnClickListener {
                showHotlinePopup(consumer.myServicePhone)
            }
        } else {
            contactUsLayout.visibility = View.GONE
        }
        
        classCard = view.findViewById(R.id.homeClassRemind)
        messageCard = view.findViewById(R.id.messageCard)

        YXTLog.i(TAG, "hot products column removed")
    }

    private fun showHotlinePopup(phone: String) {
        val popupWidth = ViewUtil.dp2px(activity, 190f)
        val popupHigh = ViewUtil.dp2px(activity, 120f)

        // The popup is created on first use and cached in hotlinePopup, so later taps only update
        // the number and show it again.
        val popup = hotlinePopup ?: run {
            val popupView =
                LayoutInflater.from(activity).inflate(R.layout.popup_consumer_hotline, null)
            popupView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
            PopupWindow(popupView, popupWidth, popupHigh, true).apply {
                isOutsideTouchable = true
                elevation = 20f
                hotlinePopup = this
            }
        }

        popup.contentView?.findViewById<TextView>(R.id.tv_consumer_phone)?.apply {
            text = String.format(getString(R.string.consumer_phone), phone)
        }
        // The offsets place the popup fully left of the anchor and centre it vertically on the
        // anchor. For a 120 dp high popup and a 40 dp high entry, y moves up by 60 + 20 = 80 dp
        // from the entry's bottom, which puts the popup's centre at the entry's centre.
        popup.showAsDropDown(contactUsLayout,
            -popupWidth,
            -popupHigh / 2 - contactUsLayout.height / 2
        )
    }
}
