/*
 * Shows fetched pop-up notices one at a time in a dialog, with a bottom bar to page between them
 * and a list of the current notice's links. The companion's getPopupNoticeList starts the request,
 * and only a non-empty result builds the dialog, fills it through setData and shows it. The
 * constructor must inflate the layout before initView looks up views and resetContainerSize
 * resizes the container. Paging forward or confirming marks the notice just left as read, using a
 * new ReadNoticeViewModel for each call.
 */
package com.briretix.student.lib.clazz.notice.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.commonui.util.screen.ScreenUtils
import cn.briretix.yxt.http.api.msg.Notice
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.notice.adapter.NoticeLinkListAdapter
import com.briretix.student.lib.clazz.notice.widget.NoticeBottomBar
import com.briretix.util.TimeUtil
import java.util.Date

/**
 *
 * 公告浮窗列表页
 */
class NoticeDialog(context: Context) : Dialog(context) {

    private lateinit var  mTitle: TextView
    private lateinit var  mContent: TextView
    private lateinit var  mSender: TextView
    private lateinit var  mSendTime: TextView
    private lateinit var mBottomBar: NoticeBottomBar
    private lateinit var mRlLink: RecyclerView
    private lateinit var mNoticeLinkListAdapter: NoticeLinkListAdapter
    /**
     * Holds a copy of the list given to setData, and every index coming from the bottom bar is
     * checked against it.
     */
    private val mNoticeList: MutableList<Notice> = ArrayList()

    init {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Tablets and phones use different layouts, and both must contain every view id looked up
        // in initView and resetContainerSize.
        setContentView(if (DeviceUtil.isPad()) R.layout.class_notice_dialog_layout_pad else R.layout.class_notice_dialog_layout_phone)
        initView()
        resetContainerSize()
    }

    fun setData(noticeList: List<Notice>) {
        YXTLog.i(TAG, "setData")
        mNoticeList.clear()
        mNoticeList.addAll(noticeList)
        // An empty list leaves nothing to show, so the dialog closes instead of staying blank.
        if (mNoticeList.isNotEmpty()) {
            showNotice(0)
        } else {
            YXTLog.e(TAG, "notice list is empty, dismiss Dialog!!")
            dismiss()
        }
    }

    private fun initView() {
        mTitle = findViewById(R.id.notice_dialog_title)
        mContent = findViewById(R.id.notice_dialog_content)
        mSender = findViewById(R.id.notice_dialog_sender)
        mSendTime = findViewById(R.id.notice_dialog_send_time)
        mRlLink = findViewById(R.id.notice_dialog_rv_link)
        initLink()
        initCloseButton()
        initBottomBar()
    }

    private fun initLink() {
        mNoticeLinkListAdapter = NoticeLinkListAdapter(context)
        mRlLink.layoutManager = LinearLayoutManager(context)
        mRlLink.adapter = mNoticeLinkListAdapter
    }

    private fun initLinkData(noticeLinkList: List<Notice.NoticeLink>) {
        mNoticeLinkListAdapter.setItems(noticeLinkList)
    }

    private fun resetContainerSize() {
        // Height is 70% of the screen height, so a 2000 px screen gives 1400 px, and width is the
        // full screen width.
        val containerHeight = (ScreenUtils.getScreenHeightPixels(context) * 0.7).toInt()
        val container = findViewById<View>(R.id.notice_dialog_container)
        container.layoutParams.height = containerHeight
        container.layoutParams.width = ScreenUtils.getScreenWidthPixels(context)
    }

    private fun initBottomBar() {
        mBottomBar = findViewById(R.id.notice_dialog_bottom_bar)
        mBottomBar.setListener(object : NoticeBottomBar.Listener {
            override fun onPrevious(current: Int) {
                // showNotice takes a 0-based index, so the bar's value is reduced by one, and
                // going back marks nothing as read.
                showNotice(current - 1)
            }
            override fun onNext(current: Int) {
                // With current 3, index 1 (the notice before the one now shown) is marked read and
                // index 2 is shown.
                setNoticeRead(current - 2)
                showNotice(current - 1)
            }
            override fun onIKnown(total: Int) {
                // total - 1 is the last index, so with 5 notices index 4 is marked read before the
                // dialog closes.
                setNoticeRead(total - 1)
                dismiss()
            }
        })
    }

    private fun setNoticeRead(index: Int) {
        // An out-of-range index, such as -1 from onNext with current 1, is only logged and sends
        // no request.
        if (index >= 0 && index < mNoticeList.size) {
            val noticeViewModel = ReadNoticeViewModel()
            noticeViewModel.setRead(mNoticeList[index].id)
        } else {
            YXTLog.e(TAG, "refreshNotice error index: $index")
        }
    }

    private fun initCloseButton(){
        findViewById<View>(R.id.notice_dialog_close_button).setOnClickListener {
            dismiss()
        }
    }

    private fun showNotice(index: Int) {
        if (index >= 0 && index < mNoticeList.size) {
            val notice = mNoticeList[index]
            mTitle.text = notice.title
            mContent.text = notice.content
            mSender.text = context.getString(R.string.class_notice_dialog_sender, notice.userName)
            // createAt is read as milliseconds since the epoch and formatted as year-month-day.
            mSendTime.text = context.getString(R.string.class_notice_dialog_send_time, TimeUtil.Date2StringYMD(Date(notice.createAt)))
            // Passes the 1-based position and the total to the bar, so index 0 of 3 notices
            // appears as 1 of 3.
            mBottomBar.setNotice(index + 1, mNoticeList.size)
            initLinkData(notice.links)
        } else {
            YXTLog.e(TAG, "refreshNotice error index: $index")
            dismiss()
        }
    }

    companion object {
        internal const val TAG = "NoticeDialog"
        fun getPopupNoticeList(activity: FragmentActivity) {
            YXTLog.i(TAG, "start to getPopupNoticeList")
            val viewModel = ViewModelProvider(activity, ViewModelProvider.NewInstanceFactory())
                .get("$TAG:${System.nanoTime()}", GetPopupNoticeListViewModel::class.java)
            // With the activity as owner, results arrive only while the activity is active, and
            // the observers are dropped when it is destroyed.
            viewModel.successLiveData.observe(activity, Observer {
                YXTLog.i(TAG, "getPopupNoticeList success, show NoticeDialog")
                if (!it.isNullOrEmpty()) {
                    val dialog = NoticeDialog(activity)
                    dialog.setData(it)
                    // Touches outside the dialog do not close it.
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                } else {
                    YXTLog.i(TAG, "getPopupNoticeList success, data is empty")
                }
            })
            viewModel.failureLiveData.observe(activity, Observer {
                // Failures are only logged, and no dialog is shown.
                YXTLog.e(TAG, "getPopupNoticeList failure: $it")
            })
            viewModel.getPopupNoticeList()
        }
    }
}
