/*
 * Only the teacher's start, in state STATE_GOING, and c3012 messages reach this class. A start
 * rebuilds the card in TAG_SIGN_IN with the sign-in's id built into the button, sets endTime and
 * begins a one-second countdown. A c3012 for this user switches the button to done. title and
 * button point at the current card's views and are nulled by close, so late messages change
 * nothing. All timing runs on one main-thread Handler.
 */
package com.briretix.student.lib.liveclass.fastlive.signin

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.fastlive.websocket.WebSocketManager
import cn.briretix.yxt.fastlive.websocket.cmd.CCmdHandler
import com.briretix.student.lib.R
import com.briretix.student.lib.liveclass.fastlive.util.FastLiveUtil
import com.briretix.student.lib.model.SignInBean
import com.briretix.student.lib.model.SignInUserBean
import com.briretix.student.lib.view.CustomMaskSlidingView
import com.google.gson.Gson

/**
 * A student's sign-in: when the teacher starts one (c3010) a card counts down with a button that
 * signs in (c3011); the room's answer (c3012) marks the user signed in. The card goes at the end.
 */
class SignInView(private val activity: FragmentActivity, private val mask: CustomMaskSlidingView) {

    private val cCmdHandler = WebSocketManager.getInstance().getHandler(CCmdHandler::class.java) as CCmdHandler
    private val handler = Handler(Looper.getMainLooper())
    private var title: TextView? = null
    private var button: TextView? = null
    private var endTime = 0L

    fun init() {
        cCmdHandler.signInCmdLiveData.observe(activity) { json ->
            val signIn = Gson().fromJson(json, SignInBean::class.java)
            if (signIn.state == SignInInitiateView.STATE_GOING) {
                // A missing id is sent as 0.
                show(signIn.cmd?.id ?: 0)
                // Same rule as the teacher's card: startTime plus timer seconds, counting from now
                // when startTime is missing.
                endTime = (signIn.cmd?.startTime ?: System.currentTimeMillis()) + signIn.timer * 1000L
                countDown()
            }
        }
        cCmdHandler.signInUserCmdLiveData.observe(activity) { json ->
            val user = Gson().fromJson(json, SignInUserBean::class.java)
            // Other users' sign-ins are ignored, and after close the null button makes this a
            // no-op.
            if (FastLiveUtil.isMe(user.loginName)) {
                button?.setText(R.string.fast_live_sign_in_done)
                button?.isEnabled = false
            }
        }
    }

    private fun show(id: Int) {
        // A new start replaces any earlier card and its timer.
        close()
        mask.addChildView(CustomMaskSlidingView.TAG_SIGN_IN)
        val card = mask.getSlidingView(CustomMaskSlidingView.TAG_SIGN_IN) ?: return
        val padding = ViewUtil.dp2px(activity, 16f)
        val title = TextView(activity)
        val button = TextView(activity).apply {
            setText(R.string.fast_live_action_sign_in)
            setTextColor(Color.WHITE)
            setBackgroundColor(activity.getColor(R.color.fl_functional_colorinfo_default))
            gravity = Gravity.CENTER
            setPadding(padding, padding / 2, padding, padding / 2)
            // The id is captured when the card is built, so the button signs in to that sign-in.
            setOnClickListener { cCmdHandler.sendCmd("c[3011,{\"id\":$id}]") }
        }
        card.addView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(padding, padding, padding, padding)
            addView(title)
            addView(button)
        })
        this.title = title
        this.button = button
    }

    private fun countDown() {
        handler.removeCallbacksAndMessages(null)
        // Rounded down, so the card closes once less than one second remains.
        val left = ((endTime - System.currentTimeMillis()) / 1000).toInt()
        if (left > 0) {
            title?.text = activity.getString(R.string.fast_live_sign_in_now, left)
            handler.postDelayed({ countDown() }, 1000)
        } else {
            // Closing also stops the ticking, because close clears the handler.
            close()
        }
    }

    private fun close() {
        handler.removeCallbacksAndMessages(null)
        mask.removeChildView(CustomMaskSlidingView.TAG_SIGN_IN)
        title = null
        // Nulling the views makes later countdown ticks and c3012 messages do nothing.
        button = null
    }

    fun onDestory() = close()
}
