/*
 * Bottom bar of a notice dialog that pages through notices by a 1-based current position and a
 * total. setNotice or setTotal validate and store the pair. Previous and next clicks change the
 * position themselves. Every change runs checkStatus, which rewrites the position text and picks
 * which of previous, next and acknowledge buttons show. Clicks are reported to the Listener
 * registered through setListener, with the position already updated.
 */
package com.briretix.student.lib.clazz.notice.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.R

/**
 *  班级通知对话框的底部栏
 */
class NoticeBottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = -1
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var listener: Listener? = null

    /**
     * setNotice only stores values where 1 <= current <= total.
     */
    private var mCurrent = 1
    private var mTotal = 1

    private lateinit var mPreviousButton: View
    private lateinit var mNextButton: TextView
    /**
     * Nullable, so the safe calls in checkStatus tolerate a layout without this view.
     */
    private var mTipForPad: TextView? = null
    private lateinit var mIKnownButton: View

    init {
        init(context)
    }

    private fun init(context: Context) {

        var layout = if (DeviceUtil.isPad()) {
            R.layout.class_notice_dialog_bottom_bar_pad
        } else {
            R.layout.class_notice_dialog_bottom_bar_phone
        }
        LayoutInflater.from(context).inflate(layout, this)

        mTipForPad = findViewById<TextView>(R.id.notice_dialog_bottom_bar_tip)

        initPreviousButton()
        initNextButton()
        initIKnownButton()

    }

    private fun initPreviousButton() {
        mPreviousButton = findViewById(R.id.notice_dialog_bottom_bar_previous_tip)
        mPreviousButton.setOnClickListener {
            // The position and views update before the listener runs, so going from 3 to 2 calls
            // onPrevious(2).
            mCurrent--
            checkStatus()
            listener?.onPrevious(mCurrent)
        }
    }

    private fun initNextButton() {
        mNextButton = findViewById(R.id.notice_dialog_bottom_bar_next_tip)
        mNextButton.setOnClickListener {
            mCurrent++
            checkStatus()
            listener?.onNext(mCurrent)
        }
    }

    private fun initIKnownButton() {
        mIKnownButton = findViewById(R.id.notice_dialog_bottom_bar_i_known)
        mIKnownButton.setOnClickListener {
            // Reports the total, not the current position.
            listener?.onIKnown(mTotal)
        }
    }

    fun setListener(l: Listener) {
        this.listener = l
    }

    fun setTotal(total: Int) {
        // Keeps the current position, so a total smaller than it is rejected by setNotice. For
        // example, current 3 with total 2 changes nothing.
        setNotice(mCurrent, total)
    }

    fun setNotice(current: Int, total: Int) {

        // Invalid pairs are logged and ignored, leaving the previous position, total and views in
        // place.
        if (current <= 0 || total <= 0 || current > total) {
            YXTLog.e(TAG, "setNotice WRONG NUM: current $current, total $total.")
            return
        }

        this.mCurrent = current
        this.mTotal = total

        checkStatus()
    }

    private fun checkStatus() {

        // On pad the position goes into a separate tip, cleared when there is a single notice. On
        // phone it is formatted into the next button's text.
        if (DeviceUtil.isPad()) {
            if (mTotal == 1) {
                mTipForPad?.text = null
            } else {
                mTipForPad?.text = resources.getString(R.string.commonui_current_and_total, mCurrent.toString(), mTotal.toString())
            }
        } else {
            mNextButton.text = resources.getString(R.string.commonui_next_info_with_current_and_total, mCurrent.toString(), mTotal.toString())
        }

        if (mCurrent == 1 || mTotal == 1) {
            mPreviousButton.visibility = View.GONE
        } else {
            mPreviousButton.visibility = View.VISIBLE
        }

        // On the last notice, next is swapped for the acknowledge button. At current 3 of total 3,
        // only previous and acknowledge show. At 1 of 1, only acknowledge shows.
        if (mCurrent == mTotal || mTotal == 1) {
            mNextButton.visibility = View.GONE
            mIKnownButton.visibility = View.VISIBLE
        } else {
            mNextButton.visibility = View.VISIBLE
            mIKnownButton.visibility = View.GONE
        }
    }

    interface Listener {
        fun onPrevious(current: Int)
        fun onNext(current: Int)
        fun onIKnown(total: Int)
    }

    companion object {
        private const val TAG = "NoticeBottomBar"
    }

}
