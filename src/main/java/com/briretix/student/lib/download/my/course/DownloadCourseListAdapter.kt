/*
 * Rows of the downloaded courses: name, download state (progress in percent, failed with retry,
 * or done with the watch count left), a swipe-out delete button and, in manage mode, a checkbox.
 * A tap plays a finished row, retries a failed one, or toggles the selection in manage mode. The
 * payloads "payload_progress" and "payload_exception" redraw only the state of a row.
 */
package com.briretix.student.lib.download.my.course

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.briretix.student.lib.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.briretix.yxt.base.util.download.LocalCacheUtil
import com.green.kinsomy.downloader.DownloadTask

class DownloadCourseListAdapter : BaseQuickAdapter<DownloadBean, BaseViewHolder>(R.layout.download_fragment_course_list_item) {

    interface OnClickListener {
        fun onItemClick(view: View, item: DownloadBean)
        fun onDelete(view: View, item: DownloadBean)
        fun onRetry(view: View, item: DownloadBean)
        fun onSelectChanged(count: Int, total: Int)
        fun onBatchDelete(fileList: List<DownloadBean>)
    }

    private var mListener: OnClickListener? = null
    private var mSelecting = false

    fun setOnClickListener(listener: OnClickListener) {
        mListener = listener
    }

    fun setSelecting(selecting: Boolean) {
        mSelecting = selecting
        data.forEach { it.selected = false }
        notifyDataSetChanged()
    }

    /** Selects or clears every row; answers how many are selected. */
    fun onSelectAll(checked: Boolean): Int {
        data.forEach { it.selected = checked }
        notifyDataSetChanged()
        return if (checked) data.size else 0
    }

    /** Hands the selected rows to the listener for deletion. */
    fun onBatchDelete() {
        mListener?.onBatchDelete(data.filter { it.selected })
    }

    /** Removes deleted rows. */
    fun onBatchDelete(list: List<DownloadBean>) {
        data.removeAll(list.toSet())
        notifyDataSetChanged()
        mListener?.onSelectChanged(0, data.size)
    }

    fun deleteItem(item: DownloadBean) {
        remove(item)
    }

    private fun failed(task: DownloadTask) =
        task.downloadStatus == DownloadTask.STATUS_ERROR || task.downloadStatus == DownloadTask.STATUS_CANCEL

    override fun convert(holder: BaseViewHolder, item: DownloadBean) {
        holder.setText(R.id.tv_file_name, item.downloadCourseBean.fileName)
        val checkBox = holder.getView<CheckBox>(R.id.check_box)
        checkBox.visibility = if (mSelecting) View.VISIBLE else View.GONE
        checkBox.isChecked = item.selected
        showState(holder, item)
        holder.getView<View>(R.id.ll_file_msg).setOnClickListener { view ->
            when {
                mSelecting -> {
                    item.selected = !item.selected
                    checkBox.isChecked = item.selected
                    mListener?.onSelectChanged(data.count { it.selected }, data.size)
                }
                failed(item.downloadTask) -> mListener?.onRetry(view, item)
                else -> mListener?.onItemClick(view, item)
            }
        }
        holder.getView<View>(R.id.tv_file_delete).setOnClickListener { mListener?.onDelete(it, item) }
    }

    override fun convert(holder: BaseViewHolder, item: DownloadBean, payloads: List<Any>) {
        showState(holder, item)
    }

    private fun showState(holder: BaseViewHolder, item: DownloadBean) {
        val task = item.downloadTask
        val context = holder.itemView.context
        val state = holder.getView<TextView>(R.id.tv_download_status)
        state.text = when {
            task.downloadStatus == DownloadTask.STATUS_COMPLETED && !LocalCacheUtil.isZipFileExists(task) ->
                if (item.downloadCourseBean.availWatchTimes >= 0) {
                    context.getString(R.string.download_watch_times_left, item.downloadCourseBean.availWatchTimes)
                } else {
                    context.getString(R.string.commonui_downloaded)
                }
            failed(task) -> context.getString(R.string.download_failed_retry)
            task.totalSize > 0 -> context.getString(R.string.commonui_downloading) + " " + task.completedSize * 100 / task.totalSize + "%"
            else -> context.getString(R.string.commonui_downloading)
        }
    }
}
