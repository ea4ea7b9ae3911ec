/*
 * Three LiveData drive one card in the mask's TAG_SIGN_IN_INITIATE slot. The chat's launch flag
 * and a sign-in in progress both call show, which builds the card only when none is shown. Each
 * signed-in user adds to signedIn and shifts the names down one line. endTime acts as the mode
 * switch: zero means the button starts a sign-in, and non-zero means one was started, so the
 * button closes the card. countDown reposts itself every second on one main-thread Handler until
 * the time runs out.
 */
package com.briretix.student.lib.liveclass.fastlive.signin

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cn.briretix.yxt.fastlive.websocket.WebSocketManager
import cn.briretix.yxt.fastlive.websocket.cmd.CCmdHandler
import com.briretix.student.lib.R
import com.briretix.student.lib.databinding.LayoutSignInInitiatedBinding
import com.briretix.student.lib.liveclass.fastlive.viewmodel.InteractionViewModel
import com.briretix.student.lib.model.SignInBean
import com.briretix.student.lib.model.SignInUserBean
import com.briretix.student.lib.view.CustomMaskSlidingView
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * A teacher's sign-in: asked for from the chat's actions, it starts a sign-in of the given length
 * in the room (c3010), counts down, and shows the last two students who signed in (c3012) and, at
 * the end, how many did.
 */
class SignInInitiateView(private val activity: FragmentActivity, private val mask: CustomMaskSlidingView) {

    private val cCmdHandler = WebSocketManager.getInstance().getHandler(CCmdHandler::class.java) as CCmdHandler
    private val handler = Handler(Looper.getMainLooper())
    private var binding: LayoutSignInInitiatedBinding? = null
    private var signedIn = 0
    private var endTime = 0L

    fun init() {
        ViewModelProvider(activity)[InteractionViewModel::class.java].launchSignInLiveData.observe(activity) { launch ->
            if (launch == true) {
                show()
            }
        }
        cCmdHandler.signInCmdLiveData.observe(activity) { json ->
            val signIn = Gson().fromJson(json, SignInBean::class.java)
            // Only a sign-in in progress starts the countdown; other states are ignored.
            if (signIn.state == STATE_GOING) {
                show()
                signedIn = 0
                // For example, startTime T with a timer of 60 ends at T + 60,000 ms. A missing
                // startTime counts from now.
                endTime = (signIn.cmd?.startTime ?: System.currentTimeMillis()) + signIn.timer * 1000L
                // The button stays disabled during the countdown and comes back at the end, now as
                // close.
                binding?.initiatedSubmit?.isEnabled = false
                // The bar counts in whole seconds, like left in countDown.
                binding?.progressBar?.max = signIn.timer
                countDown()
            }
        }
        cCmdHandler.signInUserCmdLiveData.observe(activity) { json ->
            val user = Gson().fromJson(json, SignInUserBean::class.java)
            // Every c3012 adds one, whether or not the card is shown.
            signedIn++
            binding?.apply {
                signInPreviousUserName.text = signInCurrentUserName.text
                signInCurrentUserName.text = activity.getString(R.string.fast_live_signed_in, user.name ?: user.loginName)
            }
        }
    }

    private fun show() {
        // At most one card: later calls keep the existing one and its state.
        if (binding != null) {
            return
        }
        mask.addChildView(CustomMaskSlidingView.TAG_SIGN_IN_INITIATE)
        // Without a slot view, binding stays null, so the next show tries again.
        val card = mask.getSlidingView(CustomMaskSlidingView.TAG_SIGN_IN_INITIATE) ?: return
        val binding = LayoutSignInInitiatedBinding.inflate(LayoutInflater.from(activity), card, true)
        this.binding = binding
        binding.initiatedSubmit.setOnClickListener {
            // Once a sign-in has been started, the button only closes the card.
            if (endTime != 0L) {
                close()
                return@setOnClickListener
            }
            val cmd = JsonObject().apply {
                // The body sent is {"timer":60,"offline":true or false}.
                addProperty("timer", SIGN_IN_SECONDS)
                addProperty("offline", binding.offlineSwitch.isChecked)
            }
            cCmdHandler.sendCmd("c[3010,$cmd]")
        }
    }

    private fun countDown() {
        val binding = binding ?: return
        handler.removeCallbacksAndMessages(null)
        // Rounds down to whole seconds: 59,400 ms left shows 59, and anything under 1,000 ms ends
        // the sign-in.
        val left = ((endTime - System.currentTimeMillis()) / 1000).toInt()
        if (left > 0) {
            binding.progressBar.progress = left
            binding.initiatedTitle.text = activity.getString(R.string.fast_live_sign_in_going, left)
            // Removing callbacks first keeps repeated calls from stacking several tickers.
            handler.postDelayed({ countDown() }, 1000)
        } else {
            binding.progressBar.progress = 0
            binding.initiatedTitle.text = activity.getString(R.string.fast_live_sign_in_ended, signedIn)
            binding.offlineSwitch.visibility = View.GONE
            binding.offlineTips.visibility = View.GONE
            // endTime is still non-zero, so this button now closes the card.
            binding.initiatedSubmit.isEnabled = true
        }
    }

    private fun close() {
        handler.removeCallbacksAndMessages(null)
        mask.removeChildView(CustomMaskSlidingView.TAG_SIGN_IN_INITIATE)
        binding = null
        // Resetting endTime lets the next card start a new sign-in.
        endTime = 0L
    }

    fun onDestory() = close()

    companion object {
        const val STATE_GOING = 1
        // The sign-in length in seconds, sent as timer.
        private const val SIGN_IN_SECONDS = 60
    }
}
