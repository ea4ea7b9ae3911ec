/*
 * Lays out one translucent strip: the back button, a title that takes the remaining width, then
 * the chat, screenshot and picture-in-picture buttons. Each button passes its click to a nullable
 * listener field that the owner sets. refresh decides which buttons show from the size mode and
 * the live status, so it must run again whenever either changes. setScreenShotButtonVisible
 * records the screenshot choice so that later refresh calls keep it.
 */
package com.briretix.student.lib.liveclass.fastlive.view.player.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.briretix.student.lib.R
import com.briretix.student.lib.liveclass.fastlive.LiveStatus
import com.briretix.student.lib.liveclass.fastlive.view.player.PlayerScreenMode

/**
 * The bar over the fast-live player: back and the title; picture-in-picture, screenshot and, in
 * full screen, the chat switch. The chat switch is shown only while the class is playing.
 */
class ControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface OnBackClickListener {
        fun onClick()
    }

    interface OnPiPClickListener {
        fun onClick()
    }

    interface OnScreenShotClickListener {
        fun onClick()
    }

    interface OnMsgClickListener {
        fun onClick(open: Boolean)
    }

    val backButton = button(R.string.fast_live_back)
    val title = TextView(context).apply { setTextColor(Color.WHITE) }
    val pipButton = button(R.string.fast_live_pip)
    val screenShotButton = button(R.string.fast_live_screenshot)
    val msgButton = button(R.string.fast_live_chat)

    var onBackClickListener: OnBackClickListener? = null
    var onPiPClickListener: OnPiPClickListener? = null
    var onScreenShotClickListener: OnScreenShotClickListener? = null
    var onMsgClickListener: OnMsgClickListener? = null

    /**
     * This starts true: until it is turned off, refresh shows the screenshot button whenever the
     * class is playing.
     */
    private var screenShotVisible = true

    init {
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(0x66000000)
            addView(backButton)
            addView(title, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(msgButton)
            addView(screenShotButton)
            addView(pipButton)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        backButton.setOnClickListener { onBackClickListener?.onClick() }
        pipButton.setOnClickListener { onPiPClickListener?.onClick() }
        screenShotButton.setOnClickListener { onScreenShotClickListener?.onClick() }
        // Reports the state the button would switch to, so an unselected button sends true. The
        // button does not change its own selection; the owner must call switchMsgBtnStatus.
        msgButton.setOnClickListener { onMsgClickListener?.onClick(!msgButton.isSelected) }
    }

    private fun button(text: Int) = TextView(context).apply {
        setText(text)
        setTextColor(Color.WHITE)
        // The padding is in raw pixels, not dp, so the buttons' size changes with screen density.
        setPadding(24, 16, 24, 16)
    }

    fun setScreenShotButtonVisible(visible: Boolean) {
        screenShotVisible = visible
        // This applies at once, whatever the status, until the next refresh recalculates it.
        screenShotButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun switchMsgBtnStatus(open: Boolean) {
        msgButton.isSelected = open
    }

    /** Full screen shows the chat switch while playing; the small player has none. */
    fun refresh(mode: PlayerScreenMode, status: LiveStatus?) {
        msgButton.visibility = if (mode == PlayerScreenMode.Full && status == LiveStatus.PLAYING) View.VISIBLE else View.GONE
        // Picture-in-picture needs PLAYING in either size mode. For example, the small player
        // while playing shows this button and the screenshot button, if allowed, but no chat
        // switch; a null status hides all three.
        pipButton.visibility = if (status == LiveStatus.PLAYING) View.VISIBLE else View.GONE
        screenShotButton.visibility = if (screenShotVisible && status == LiveStatus.PLAYING) View.VISIBLE else View.GONE
    }
}
