/*
 * The bottom bar of "my downloads": out of manage mode it shows the free space; in manage mode a
 * select-all toggle and a delete button with the selected count. The listener applies select-all
 * to the current tab (answering the selected count) and deletes the selection.
 */
package com.briretix.student.lib.download.my

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.briretix.student.lib.R
import com.briretix.student.lib.download.widget.AvailableSpaceWidget

class MyDownloadBottomBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface Listener {
        fun onSelectAll(isSelect: Boolean): Int
        fun onBatchDelete()
    }

    private val mAvailableSpaceWidget: AvailableSpaceWidget
    private val mManageLayout: View
    private val mSelectAllCheckBox: CheckBox
    private val mDeleteButton: TextView
    private var mListener: Listener? = null
    private var mTotal = 0

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.download_widget_my_download_bottom_bar, this)
        mAvailableSpaceWidget = findViewById(R.id.widget_my_download_bottom_bar_available_space)
        mManageLayout = findViewById(R.id.widget_my_download_bottom_bar_manage_layout)
        mSelectAllCheckBox = findViewById(R.id.widget_my_download_bottom_bar_select_all_checkbox)
        mDeleteButton = findViewById(R.id.widget_my_download_bottom_bar_delete_button)
        mSelectAllCheckBox.setOnClickListener {
            val count = mListener?.onSelectAll(mSelectAllCheckBox.isChecked) ?: 0
            showCount(count)
        }
        mDeleteButton.setOnClickListener { mListener?.onBatchDelete() }
        setStatus(false)
        refreshAvailableStorageSpace()
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    /** Manage mode (true) or the free-space line (false); the selection starts empty. */
    fun setStatus(selecting: Boolean) {
        mManageLayout.visibility = if (selecting) View.VISIBLE else View.GONE
        mAvailableSpaceWidget.visibility = if (selecting) View.GONE else View.VISIBLE
        mSelectAllCheckBox.isChecked = false
        showCount(0)
    }

    fun onSelectChanged(count: Int, total: Int) {
        mTotal = total
        mSelectAllCheckBox.isChecked = total > 0 && count == total
        showCount(count)
    }

    private fun showCount(count: Int) {
        mDeleteButton.isEnabled = count > 0
        mDeleteButton.text = if (count > 0) context.getString(R.string.download_delete_with_count, count)
        else context.getString(R.string.download_delete)
    }

    fun setStorageInsufficient() {
        mAvailableSpaceWidget.setStorageInsufficient()
    }

    fun refreshAvailableStorageSpace() {
        mAvailableSpaceWidget.refreshAvailableStorageSpace()
    }
}
