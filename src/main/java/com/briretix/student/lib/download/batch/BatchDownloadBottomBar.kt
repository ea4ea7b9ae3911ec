/*
 * A horizontal bottom bar for batch downloading that pairs a select-all toggle with a download
 * button showing the selected count and a free-space widget. Tapping the select-all row flips the
 * checkbox and asks the registered Listener to apply it. The returned SelectAllResult then drives
 * the button label and enabled state. The host reports later selection changes through
 * onSelectCoursesChanged, which recomputes both controls. Storage checks go through the space
 * widget and disable both controls when space is short, and taps do nothing beyond flipping the
 * checkbox until setListener is called.
 */
package com.briretix.student.lib.download.batch

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import cn.briretix.yxt.commonui.toast.ToastUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.download.widget.AvailableSpaceWidget

class BatchDownloadBottomBar(context: Context, attrs: AttributeSet?) : LinearLayout(context,attrs) {

    private lateinit var mAvailableSpaceWidget : AvailableSpaceWidget
    private lateinit var mSelectAllCheckBox:CheckBox
    private lateinit var mDownloadButton: TextView
    private var mListener: Listener? = null

    /**
     * Inflating must come first because every lookup below searches the inflated children, and the
     * storage refresh runs last since it touches the checkbox and button fields.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.download_widget_batch_download_bottom_bar,this)


        initSelectAllLayout()
        mAvailableSpaceWidget = findViewById(R.id.widget_batch_download_bottom_bar_available_space)

        initDownloadButton()

        orientation = LinearLayout.HORIZONTAL
        setBackgroundResource(R.color.white)

        refreshAvailableStorageSpace()
    }

    private fun initSelectAllLayout() {
        mSelectAllCheckBox = findViewById(R.id.widget_batch_download_bottom_bar_select_all_checkbox)
        val selectLayout = findViewById<View>(R.id.widget_batch_download_bottom_bar_select_all_layout)
        selectLayout.setOnClickListener {
            // When the checkbox is disabled because there are no items or no storage, the whole
            // row ignores taps.
            if (mSelectAllCheckBox.isEnabled) {
                mSelectAllCheckBox.isChecked = !mSelectAllCheckBox.isChecked
                mListener?.also {

                    // The checkbox is flipped before this call, so the listener receives the new
                    // state.
                    val result = it.onSelectAll(mSelectAllCheckBox.isChecked)
                    // Not everything could be selected: the batch is capped at 10 items
                    if (mSelectAllCheckBox.isChecked && result.total > result.count) {
                        // For example, count 10 and total 15 unchecks the box and shows the tip,
                        // while the button below still reads 10.
                        mSelectAllCheckBox.isChecked = false

                        ToastUtil.showShort(context, context.getString(R.string.download_batch_download_has_max_size_tip, BatchDownloadFragment.BATCH_DOWNLOAD_MAX_SIZE))
                    }

                    if (result.count > 0) {
                        mDownloadButton.text =  context.getString(R.string.commonui_download_with_count, result.count)
                        mDownloadButton.isEnabled = true
                    } else {
                        mDownloadButton.text = context.getString(R.string.commonui_download)
                        mDownloadButton.isEnabled = false
                    }
                }
            }
        }
    }

    private fun initDownloadButton() {
        mDownloadButton = findViewById(R.id.widget_batch_download_bottom_bar_delete_button)
        mDownloadButton.setOnClickListener { mListener?.onBatchDownload()}
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    interface Listener{
        fun onSelectAll(checked:Boolean): SelectAllResult
        fun onBatchDownload()
    }

    /**
     * count is how many items ended up selected, and total is how many could be selected.
     */
    data class SelectAllResult(val count:Int,val total:Int)


    /**
     * This path only ever disables the controls, and they are enabled again only through
     * onSelectCoursesChanged.
     */
    fun setStorageInsufficient() {
        mAvailableSpaceWidget.setStorageInsufficient()
        if (mAvailableSpaceWidget.storageAvailable().not()) {
            mSelectAllCheckBox.isEnabled = false
            mDownloadButton.isEnabled = false
        }
    }

    fun storageAvailable() = mAvailableSpaceWidget.storageAvailable()

    fun refreshAvailableStorageSpace() {
        mAvailableSpaceWidget.refreshAvailableStorageSpace()
        if (mAvailableSpaceWidget.storageAvailable().not()) {
            mSelectAllCheckBox.isEnabled = false
            mDownloadButton.isEnabled = false
        }
    }

    fun onSelectCoursesChanged(count:Int,total:Int){
        if (count > 0) {
            mDownloadButton.text =  context.getString(R.string.commonui_download_with_count, count)
            mDownloadButton.isEnabled = storageAvailable()
        } else {
            mDownloadButton.setText(R.string.commonui_download)
            mDownloadButton.isEnabled = false
        }

        // Select-all stays disabled while the list is empty or storage is unavailable.
        mSelectAllCheckBox.isEnabled = total != 0 && storageAvailable()
        // The box is checked only when every item is selected: 3 of 3 checks it, while 0 of 0
        // leaves it unchecked.
        mSelectAllCheckBox.isChecked = (count == total && total != 0)
    }
}
