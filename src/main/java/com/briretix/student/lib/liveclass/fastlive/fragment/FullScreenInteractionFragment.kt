/*
 * Adapts the live-class interaction panel for full-screen use by sending all text input through a
 * FullScreenChatPopWindow overlay instead of the inline field. The popup is created in onCreate,
 * or in updateChatMsgMaxLen if that runs first, and is wired to send JSON through the shared view
 * model. The inline field only opens the popup, and the popup's keyboard is raised after a short
 * delay. Orientation changes, speech-permission updates, image sends and sign-in all close or
 * update the popup so it matches the panel.
 */
package com.briretix.student.lib.liveclass.fastlive.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.util.sp.SpUtil
import com.google.gson.Gson
import com.briretix.student.lib.R
import com.briretix.student.lib.liveclass.fastlive.util.FastLiveUtil
import com.briretix.student.lib.liveclass.fastlive.view.FullScreenChatPopWindow
import com.briretix.student.lib.liveclass.fastlive.view.TipPopupView

/**
 * @ClassName FullScreenInteractionFragment
 * @Description 全屏交互
 */
class FullScreenInteractionFragment : InteractionFragment() {

    companion object {
        fun newInstance(): FullScreenInteractionFragment {
            return FullScreenInteractionFragment()
        }
    }

    // 全屏聊天框
    private var fullScreenChatPopWindow: FullScreenChatPopWindow? = null

    /**
     * Kept as a field so the same instance is posted on each tap.
     */
    private val showKeyboardRunnable = Runnable { fullScreenChatPopWindow?.showKeyboard() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreenChatPopWindow()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getFragmentInteractionBinding().inputLength.visibility = View.GONE

        // With focus disabled, a tap never brings up the inline keyboard and only triggers the
        // click listener below.
        getFragmentInteractionBinding().etInput.isFocusable = false
        getFragmentInteractionBinding().etInput.isFocusableInTouchMode = false
        getFragmentInteractionBinding().etInput.maxLines = 1
        getFragmentInteractionBinding().etInput.inputType = InputType.TYPE_CLASS_TEXT


        getFragmentInteractionBinding().etInput.setOnClickListener {
            fullScreenChatPopWindow?.showAtLocation(getFragmentInteractionBinding().root, Gravity.NO_GRAVITY, 0, 0)
            // The keyboard is requested 200 ms after the popup is shown, so the popup's window
            // exists before the keyboard is asked for.
            getFragmentInteractionBinding().root.postDelayed(showKeyboardRunnable, 200)
        }

        // 更多
        getFragmentInteractionBinding().ivMore.setOnClickListener {
            // A null interval counts as 0, so a missing value never blocks the action sheet; for
            // example, 5 shows the wait message with 5 and returns.
            val localIntervalTime = getInteractionViewModel().intervalTimeLiveData.value ?: 0
            if (localIntervalTime > 0) {
                // 弹窗
                ToastUtil.showToastDialog(context,getString(R.string.can_continue_to_speak, localIntervalTime))
                return@setOnClickListener
            }
            fullScreenChatPopWindow?.showBottomAction(getFragmentInteractionBinding().root, Gravity.NO_GRAVITY, 0, 0)
        }


    }

    private fun initFullScreenChatPopWindow() {
        if (fullScreenChatPopWindow == null) {
            fullScreenChatPopWindow = FullScreenChatPopWindow(requireActivity())
        }
        // Each message is serialized with Gson and sent as type 0; returning true tells the popup
        // the send was accepted.
        fullScreenChatPopWindow?.onSend = { sendMsg ->
            getInteractionViewModel().sendBothMessage(0, Gson().toJson(sendMsg))
            true
        }
        fullScreenChatPopWindow?.onBottomActionClick = this::handleBottomAction
    }

    /**
     * The tip is only shown in landscape, and only once while it is already visible.
     */
    override fun showTipPopupView() {
        if (FastLiveUtil.isLandscape(context).not()) {
            return
        }
        if (tipPopupView == null) {
            tipPopupView = TipPopupView(requireContext())
        }
        if (tipPopupView!!.isShowing) {
            return
        }
        // Posting to tvTimer delays the show until the anchor view has been laid out.
        getFragmentInteractionBinding().tvTimer.post {
            tipPopupView?.show(getFragmentInteractionBinding().tvTimer)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Portrait leaves full screen, so both popups are closed.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            dismissTipPopupView()
            fullScreenChatPopWindow?.dismiss()
        }
    }

    override fun handleIsAllowSpeak(userIds: List<String>) {
        super.handleIsAllowSpeak(userIds)
        // If the current login name is in the list, input is disabled and the popup is closed;
        // otherwise speaking is re-enabled.
        if (userIds.contains(SpUtil.getUniqueLoginName())) {
            fullScreenChatPopWindow?.disallowSpeak()
            fullScreenChatPopWindow?.dismiss()
        } else {
            fullScreenChatPopWindow?.allowSpeak()
        }
    }

    override fun changeBottomAreaSpeechStatus(isAllow: Boolean, reason: String?) {
        super.changeBottomAreaSpeechStatus(isAllow, reason)
        // Reapplies single-line text input after the base class has updated the field.
        getFragmentInteractionBinding().etInput.maxLines = 1
        getFragmentInteractionBinding().etInput.inputType = InputType.TYPE_CLASS_TEXT
    }

    override fun sendImageMessage(path: String, sWidth: Int?, sHeight: Int?) {
        super.sendImageMessage(path, sWidth, sHeight)
        fullScreenChatPopWindow?.dismiss()
    }

    override fun launchSignIn() {
        super.launchSignIn()
        fullScreenChatPopWindow?.dismiss()
    }

    override fun updateChatMsgMaxLen(maxLen: Int) {
        this.mChatMsgMaxLen = maxLen
        // Creates the popup if this runs before onCreate, so the limit is not lost.
        if (fullScreenChatPopWindow == null) {
            initFullScreenChatPopWindow()
        }
        fullScreenChatPopWindow?.setChatMsgMaxLen(maxLen)
    }
}
