/*
 * Shows a full-screen, transparent chat popup with a message field, a send button, a "more" button
 * and a bottom action bar, and hands sent text and action clicks to the caller through the onSend
 * and onBottomActionClick callbacks. The init block inflates the layout and wires the listeners.
 * It then builds a PanelSwitchHelper, which drives keyboard and panel switching and closes the
 * popup when both are collapsed. A text watcher enforces the length limit and keeps the counter
 * and the send/more buttons in sync. allowSpeak and disallowSpeak switch the input and the first
 * two actions on or off together.
 */
package com.briretix.student.lib.liveclass.fastlive.view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import cn.briretix.yxt.commonui.util.StringResUtil
import cn.briretix.yxt.http.model.fastlive.BottomActionViewBean
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.string.StringUtil

import com.effective.android.panel.PanelSwitchHelper
import com.effective.android.panel.interfaces.listener.OnPanelChangeListener
import com.effective.android.panel.view.panel.IPanelView
import com.effective.android.panel.view.panel.PanelView

import com.briretix.student.lib.R

/**
 * 全屏模式下的聊天PopWindow
 */
class FullScreenChatPopWindow constructor(val activity: Activity) : PopupWindow(activity) {

    private val TAG = FullScreenChatPopWindow::class.simpleName

    private var mPastePopup: PopupWindow? = null
    /**
     * Defaults to 200 until setChatMsgMaxLen changes it; the watcher reads it on every edit.
     */
    private var mChatMsgMaxLen = 200
    /**
     * Counter label in the form "current / max", updated by the watcher and by setChatMsgMaxLen.
     */
    private var mInputLength: TextView? = null

    private val bavTools: BottomActionView
    private val ivMore: ImageView
    private val ivMoreFake: ImageView

    private val etInput: EditText
    private val tvSend: TextView

    private var panelSwitchHelper: PanelSwitchHelper? = null

    init {
        val contentView =
            LayoutInflater.from(activity).inflate(R.layout.layout_player_pop_chat, null, false)

        bavTools = contentView.findViewById(R.id.bav_tools)

        ivMore = contentView.findViewById(R.id.iv_more)
        mInputLength = contentView.findViewById(R.id.input_length)

        ivMore.setOnClickListener {
            dismiss()
        }
        ivMoreFake = contentView.findViewById(R.id.iv_more_fake)

        bavTools.apply {
            // Items 0 and 1 are always added, and item 2 only for non-students; allowSpeak and
            // disallowSpeak toggle only 0 and 1, so item 2 keeps its state.
            addActionView(0, 1)
            if (!LoginRespUtil.isStudent()) {
                addActionView(2)
            }

            // The callback is read at click time, so it may be assigned after construction.
            setOnItemClickListener { action ->
                onBottomActionClick?.let { it(action) }
            }
        }

        etInput = contentView.findViewById(R.id.et_input)

        tvSend = contentView.findViewById(R.id.tv_send)

        etInput.addTextChangedListener(object : TextWatcher {
            // The send button shows only while there is text, and the more button only while there
            // is none.
            override fun afterTextChanged(s: Editable?) {
                tvSend.setVisibility(
                    if ((s != null && s.length > 0)) View.VISIBLE else View.GONE
                )
                ivMore.setVisibility(
                    if ((s != null && s.length > 0)) View.GONE else View.VISIBLE
                )
                val len = s?.toString()?.length ?: 0
                // Setting the truncated text re-enters this watcher. For example, with a 200
                // limit, pasting 250 characters truncates to 200, and the re-entrant call then
                // writes "200 / 200".
                if (len > mChatMsgMaxLen) {
                    etInput.setText(s?.subSequence(0, mChatMsgMaxLen)?.toString())
                    etInput.setSelection(mChatMsgMaxLen)
                } else {
                    mInputLength?.text = "${s?.length} / $mChatMsgMaxLen"
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        // Always returns true, so the long press is consumed even when the clipboard is empty and
        // no paste popup appears.
        etInput.setOnLongClickListener {
            if (StringUtil.hasPrimaryClip(activity)) {
                showPastePopupWindow(it)
            }
            true
        }

        // Focusable is required for the EditText to receive input.
        isFocusable = true
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isOutsideTouchable = true
        this.contentView = contentView
        //背景透明
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED)
        // The window is not resized for the keyboard; instead, panel height is applied to
        // panel_bottom in onPanelSizeChange.
        setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )

        tvSend.setOnClickListener {
            // The field is cleared only when onSend returns true; if onSend is null, the
            // comparison is false and the text stays. The panel state is reset in every case.
            if ((onSend?.invoke(etInput.text.toString())) == true) {
                etInput.setText("")
            }
            panelSwitchHelper?.resetState()
        }

        if (panelSwitchHelper == null) {
            panelSwitchHelper = PanelSwitchHelper.Builder(activity.window, contentView)
                .addPanelChangeListener(object : OnPanelChangeListener {
                    override fun onKeyboard() {
                        ivMore.isSelected = true
                    }

                    // Collapsing both the keyboard and the panel closes the whole popup.
                    override fun onNone() {
                        dismiss()
                    }

                    override fun onPanel(panel: IPanelView?) {
                        ivMore.isSelected = true
                    }

                    override fun onPanelSizeChange(
                        panel: IPanelView,
                        portrait: Boolean,
                        oldWidth: Int,
                        oldHeight: Int,
                        width: Int,
                        height: Int,
                    ) {
                        if (panel is PanelView && panel.id == R.id.panel_bottom) {
                            val panelBottom = contentView.findViewById<View>(R.id.panel_bottom)
                            val curParam = panelBottom.layoutParams as MarginLayoutParams

                            // Layout params are reassigned only when the size actually changes.
                            // For example, a 1080x600 panel reported again as 1080x600 triggers no
                            // relayout.
                            if (curParam.width != width || curParam.height != height) {
                                curParam.apply {
                                    this.width = width
                                    this.height = height
                                }
                                panelBottom.layoutParams = curParam
                            }
                        }
                    }
                }).logTrack(true)
                .build(false)
        }
    }

    /**
     * 显示时自动触发底部更多点击事件
     */
    fun showBottomAction(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        // The 300 ms delay lets the popup attach before the hidden more button is clicked.
        ivMoreFake.postDelayed({ ivMoreFake.performClick() }, 300)
    }

    fun showKeyboard() {
        panelSwitchHelper?.toKeyboardState()
    }

    override fun dismiss() {
        // The paste popup is closed first so it never outlives this window.
        mPastePopup?.dismiss()
        // super.dismiss runs only when the helper returns false. When the helper later reaches its
        // none state, onNone calls dismiss again.
        if (panelSwitchHelper == null || !panelSwitchHelper!!.hookSystemBackByPanelSwitcher()) {
            super.dismiss()
        }
    }

    fun allowSpeak() {

        bavTools.setItemEnabled(
            intArrayOf(0, 1),
            true
        )
        etInput.hint = activity.getString(R.string.create_message)
        etInput.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        etInput.isEnabled = true
    }

    fun disallowSpeak() {

        bavTools.setItemEnabled(
            intArrayOf(0, 1),
            false
        )
        // Clearing the text fires the watcher, which resets the counter to "0 / max" and shows the
        // more button again.
        etInput.setText("")
        etInput.hint = activity.getString(R.string.banned)
        etInput.gravity = Gravity.CENTER
        etInput.isEnabled = false
    }

    fun setChatMsgMaxLen(maxLength: Int) {
        mChatMsgMaxLen = maxLength
        // Existing text is checked against the new limit only on the next edit.
        mInputLength?.text = "0 / $mChatMsgMaxLen";
    }

    /**
     * Returning true tells the popup the message was accepted and the field can be cleared.
     */
    var onSend: ((msg: String) -> Boolean)? = null
    var onBottomActionClick: ((action: BottomActionViewBean) -> Unit)? = null

    private fun showPastePopupWindow(source: View) {
        // Only one paste popup is kept; any earlier one is closed before a new one is built.
        if (null != mPastePopup && mPastePopup!!.isShowing) {
            mPastePopup!!.dismiss()
        }
        val contentView =
            LayoutInflater.from(activity).inflate(R.layout.popup_window_paste, null)
        val root = contentView.findViewById<LinearLayout>(R.id.root)
        val background = root.background as GradientDrawable
        // mutate() is called before setColor so the color change does not alter other views
        // sharing this drawable's state.
        background.mutate()
        background.setColor(-0x1)
        val popupWindow =
            PopupWindow(contentView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        mPastePopup = popupWindow
        // The negative y offset of dp_90 places the popup above the field instead of below it.
        mPastePopup!!.showAsDropDown(
            source,
            0,
            -activity.resources.getDimensionPixelSize(R.dimen.dp_90),
            0
        )
        root.setOnClickListener {
            // Pasted text goes through the field's watcher, so the length limit still applies.
            StringResUtil.pasteTextFromClipboard(
                activity,
                etInput,
                "text/plain"
            )
            mPastePopup?.dismiss()
        }
    }


}
