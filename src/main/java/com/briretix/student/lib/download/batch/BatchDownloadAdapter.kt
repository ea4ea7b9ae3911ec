/*
 * Binds course files into rows for batch downloading and keeps each row's selection and download
 * status in step with its views. Each bind first works out the row status from its download task,
 * then the refresh helpers set the layout, checkbox, icon, title and tip text from that status.
 * Tapping a row either retries a failed download or toggles its selection, with at most 10 rows
 * selected; select-all keeps the same cap. Selection counts only include rows that
 * isSelectableItem accepts. The listener gets those counts after a list is set, after a tap, after
 * rows are marked downloading and on request, while select-all returns its counts instead.
 */
package com.briretix.student.lib.download.batch

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.time.TimeFormatUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.green.kinsomy.downloader.DownloadTask
import com.briretix.student.lib.R

/**
 * Rows are driven by the BatchDownloadBean objects in data, which the adapter changes in place
 * (selected, status, downloadTask) rather than copying.
 */
class BatchDownloadAdapter(
    data: MutableList<BatchDownloadBean> = mutableListOf()
) : BaseQuickAdapter<BatchDownloadBean, BatchDownloadAdapter.ViewHolder>(
    R.layout.download_fragment_batch_download_item, data
) {

    /**
     * The single receiver for all callbacks; it is null until setOnClickListener runs, and while
     * it is null row taps do nothing and counts are never reported.
     */
    private var mOnClickListener: OnClickListener? = null
    override fun convert(holder: ViewHolder, item: BatchDownloadBean) {
        holder.mTypeIcon.setImageDrawable(item.downloadCourseBean.getDrawableFromType(context))
        holder.mFileTitle.text = item.downloadCourseBean.title
        // Status is recomputed from the task on every bind, so updateItem only has to swap the
        // task and notify the row.
        dealCacheStatus(holder, item)
        holder.mFileMsgRl.setOnClickListener {
            YXTLog.i(TAG, "${getItemPosition(item)} clicked: ${item.selected}, ${item.downloadCourseBean.title}")
            mOnClickListener?.let { listener ->
                if (!listener.checkStorageAvailable(holder.mFileMsgRl, item)) {
                    YXTLog.i(TAG, "checkStorageAvailable: unavailable")
                    return@setOnClickListener
                }

                // An errored row is retried, not toggled: it is refreshed from its task, then
                // marked downloading before onRetry, so the adapter no longer treats it as
                // selectable.
                when (item.status) {
                    BatchDownloadBean.STATUS_DOWNLOAD_ERROR -> {
                        dealCacheStatus(holder, item)
                        item.status = BatchDownloadBean.STATUS_DOWNLOADING
                        listener.onRetry(holder.mFileMsgRl, item)
                    }

                    else -> {
                        // 只有可选中的条目才允许点击
                        if (isSelectableItem(item)) {
                            // 检查选中数量是否已达上限
                            if (!item.selected) {
                                // 当前条目未选中，点击后要选中
                                val currentSelectCount = getSelectCount()
                                // The cap applies only when selecting: with 10 rows already
                                // selected, tapping an eleventh shows the tip and leaves it
                                // unselected, while tapping a selected row always deselects it.
                                if (currentSelectCount >= BatchDownloadFragment.BATCH_DOWNLOAD_MAX_SIZE) {
                                    // 已达上限，提示用户
                                    ToastUtil.showShort(
                                        context,
                                        context.getString(R.string.download_batch_download_has_max_size_tip, BatchDownloadFragment.BATCH_DOWNLOAD_MAX_SIZE)
                                    )
                                    return@setOnClickListener
                                }
                            }

                            // 执行选中/取消选中操作
                            item.selected = !item.selected
                            // The views are set directly instead of rebinding the row, then the
                            // new counts are sent to the listener.
                            holder.mFileMsgRl.isSelected = item.selected
                            holder.mCheckbox.isChecked = item.selected
                            listener.onSelectChanged(getSelectCount(), getTotalCanSelect())
                        }
                    }
                }
            }
        }
        // The last row hides its divider but keeps its space, since an INVISIBLE view still takes
        // part in layout.
        holder.mDividerLine.visibility = if (getItemPosition(item) == itemCount - 1) View.INVISIBLE else View.VISIBLE

        // A missing fileCommon or a duration that is not positive hides the duration label
        // entirely.
        val playTimeMillis = item.downloadCourseBean.fileCommon?.duration ?: 0
        if (playTimeMillis > 0) {
            holder.mFileDurationTv.visibility = View.VISIBLE
            holder.mFileDurationTv.text = TimeFormatUtil.formatMillisecondsToDuration(context, playTimeMillis)
        } else {
            holder.mFileDurationTv.visibility = View.GONE
        }
    }

    /**
     * Reports counts for the new data so the bottom bar starts out in line with it; an empty list
     * gives 0 for both counts.
     */
    override fun setList(list: Collection<BatchDownloadBean>?) {
        super.setList(list)
        // 数据设置完成后初始化底部工具栏状态
        mOnClickListener?.onSelectChanged(getSelectCount(), getTotalCanSelect())
    }

    private fun dealCacheStatus(holder: ViewHolder, item: BatchDownloadBean) {
        // This must run first: every helper below reads item.status, and it also clears selection
        // on rows that are no longer normal.
        item.refreshStatus()
        refreshLayout(holder, item)
        refreshCheckbox(holder, item)
        refreshStatusIcon(holder, item)
        refreshTitle(holder, item)
        refreshDownloadTip(holder, item)
    }

    /**
     * 判断当前条目是否可以被选中
     * 仅 STATUS_NORMAL 或 STATUS_DOWNLOADED 的条目可能被选中：
     * 可缓存的条目仅在未下载时可选，否则取决于是否可下载
     */
    private fun isSelectableItem(item: BatchDownloadBean): Boolean {
        // Example: a downloaded row whose course can be cached is not selectable, while a
        // downloaded row that cannot be cached but can be downloaded is. A normal row that cannot
        // be cached also depends on canDownload. Downloading and errored rows are never
        // selectable.
        if (item.status != BatchDownloadBean.STATUS_NORMAL &&
                item.status != BatchDownloadBean.STATUS_DOWNLOADED) {
            return false
        }
        return if (item.downloadCourseBean.canCache()) {
            item.status == BatchDownloadBean.STATUS_NORMAL
        } else {
            item.downloadCourseBean.canDownload()
        }
    }

    private fun refreshLayout(holder: ViewHolder, item: BatchDownloadBean) {
        when (item.status) {
            BatchDownloadBean.STATUS_NORMAL -> {
                holder.mFileMsgRl.isEnabled = true
                holder.mFileMsgRl.isSelected = item.selected
            }
            BatchDownloadBean.STATUS_DOWNLOADED -> {
                // Downloaded rows that pass isSelectableItem act like normal rows; the rest are
                // disabled and shown as unselected.
                if (isSelectableItem(item)) {
                    // 可以重新下载的已下载条目
                    holder.mFileMsgRl.isEnabled = true
                    holder.mFileMsgRl.isSelected = item.selected
                } else {
                    holder.mFileMsgRl.isEnabled = false
                    holder.mFileMsgRl.isSelected = false
                }
            }
            BatchDownloadBean.STATUS_DOWNLOADING -> {
                // 下载中的条目禁用点击
                holder.mFileMsgRl.isEnabled = false
                holder.mFileMsgRl.isSelected = false
            }
            BatchDownloadBean.STATUS_DOWNLOAD_ERROR -> {
                holder.mFileMsgRl.isEnabled = true
                holder.mFileMsgRl.isSelected = false
            }
        }
    }

    /**
     * 刷新 Checkbox 状态
     */
    private fun refreshCheckbox(holder: ViewHolder, item: BatchDownloadBean) {
        // Hidden checkboxes are also unchecked because holders are recycled, and a box checked for
        // an earlier row would otherwise carry over.
        when (item.status) {
            BatchDownloadBean.STATUS_NORMAL -> {
                holder.mCheckbox.isChecked = item.selected
                holder.mCheckbox.visibility = View.VISIBLE
            }
            BatchDownloadBean.STATUS_DOWNLOADED -> {
                if (isSelectableItem(item)) {
                    // 可以重新下载的已下载条目，显示 checkbox
                    holder.mCheckbox.isChecked = item.selected
                    holder.mCheckbox.visibility = View.VISIBLE
                } else {
                    holder.mCheckbox.isChecked = false
                    holder.mCheckbox.visibility = View.GONE
                }
            }
            BatchDownloadBean.STATUS_DOWNLOADING -> {
                // 下载中不显示 checkbox
                holder.mCheckbox.isChecked = false
                holder.mCheckbox.visibility = View.GONE
            }
            BatchDownloadBean.STATUS_DOWNLOAD_ERROR -> {
                // 错误状态不显示 checkbox
                holder.mCheckbox.isChecked = false
                holder.mCheckbox.visibility = View.GONE
            }
        }
    }

    /**
     * 刷新下载状态图标
     */
    private fun refreshStatusIcon(holder: ViewHolder, item: BatchDownloadBean) {
        when (item.status) {
            BatchDownloadBean.STATUS_NORMAL -> {
                holder.mDownloadStatusIcon.visibility = View.GONE
            }
            BatchDownloadBean.STATUS_DOWNLOADED -> {
                if (isSelectableItem(item)) {
                    // 可以重新下载的已下载条目，不显示图标
                    holder.mDownloadStatusIcon.visibility = View.GONE
                } else {
                    holder.mDownloadStatusIcon.visibility = View.VISIBLE
                    holder.mDownloadStatusIcon.setImageResource(R.drawable.commonui_icon_downloaded)
                }
            }
            BatchDownloadBean.STATUS_DOWNLOADING -> {
                // 下载中显示动画
                holder.mDownloadStatusIcon.visibility = View.VISIBLE
                // The drawable is cast to AnimationDrawable and started right after it is set, so
                // this resource must stay an animation drawable or the cast throws.
                holder.mDownloadStatusIcon.setImageResource(R.drawable.commonui_anim_downloading)
                (holder.mDownloadStatusIcon.drawable as AnimationDrawable).start()
            }
            BatchDownloadBean.STATUS_DOWNLOAD_ERROR -> {
                holder.mDownloadStatusIcon.visibility = View.VISIBLE
                // The refresh icon goes with the row click handler, which retries errored rows
                // when they are tapped.
                holder.mDownloadStatusIcon.setImageResource(R.drawable.ic_refresh)
            }
        }
    }

    /**
     * 刷新标题状态
     */
    private fun refreshTitle(holder: ViewHolder, item: BatchDownloadBean) {
        when (item.status) {
            BatchDownloadBean.STATUS_DOWNLOADING, BatchDownloadBean.STATUS_DOWNLOADED -> {
                holder.mFileTitle.isEnabled = false
            }
            BatchDownloadBean.STATUS_NORMAL, BatchDownloadBean.STATUS_DOWNLOAD_ERROR -> {
                holder.mFileTitle.isEnabled = true
            }
        }
    }

    private fun refreshDownloadTip(holder: ViewHolder, item: BatchDownloadBean) {
        when (item.status) {
            BatchDownloadBean.STATUS_NORMAL -> {
                // 未下载状态，清空文字
                holder.mDownloadStatusTv.text = null
            }
            BatchDownloadBean.STATUS_DOWNLOADED -> {
                holder.mDownloadStatusTv.text = context.getString(R.string.commonui_downloaded)
                holder.mDownloadStatusTv.setTextColor(context.getColor(R.color.neutral_colortext_quaternary))
            }
            BatchDownloadBean.STATUS_DOWNLOADING -> {
                holder.mDownloadStatusTv.text = context.getString(R.string.commonui_downloading)
                holder.mDownloadStatusTv.setTextColor(context.getColor(R.color.neutral_colortext_quaternary))
            }
            BatchDownloadBean.STATUS_DOWNLOAD_ERROR -> {
                // Error text uses the error color; downloaded and downloading rows share the
                // quaternary text color.
                holder.mDownloadStatusTv.text = context.getString(R.string.updata_error)
                holder.mDownloadStatusTv.setTextColor(context.getColor(R.color.functional_colorerror_default))
            }
        }
    }

    /**
     * Replaces any earlier listener, so only one receives callbacks.
     */
    fun setOnClickListener(onClickListener: OnClickListener) {
        mOnClickListener = onClickListener

    }

    /**
     * 主动刷新选中状态
     */
    fun refreshSelectionState() {
        // Sends the current counts again, for callers that change items outside the adapter's own
        // methods.
        mOnClickListener?.onSelectChanged(getSelectCount(), getTotalCanSelect())
    }

    /**
     * 全选/取消全选
     * @param checked true=全选, false=取消全选
     * @return SelectAllResult 包含实际选中数量和总数
     */
    fun onSelectAll(checked: Boolean): BatchDownloadBottomBar.SelectAllResult {
        // Unlike a tap, this never calls the listener; the caller gets the counts from the
        // returned SelectAllResult.
        if (checked) {
            // 全选：在已选中数量的基础上继续选择
            var count = getSelectCount()
            val totalSelectable = getTotalCanSelect()
            data.forEachIndexed { index, item ->
                // 已选中数量达到上限，停止继续选择
                if (count >= BatchDownloadFragment.BATCH_DOWNLOAD_MAX_SIZE) {
                    return@forEachIndexed
                }
                // 只选择可以被选中的条目（未下载或已下载可重新下载）
                if (item.status == BatchDownloadBean.STATUS_NORMAL && !item.selected) {
                    item.selected = true
                    count++
                    notifyItemChanged(index)
                } else if (item.status == BatchDownloadBean.STATUS_DOWNLOADED && isSelectableItem(item) && !item.selected) {
                    item.selected = true
                    count++
                    notifyItemChanged(index)
                }
            }
            return BatchDownloadBottomBar.SelectAllResult(count, totalSelectable)
        } else {
            // 取消全选：清空所有选中状态
            val totalSelectable = getTotalCanSelect()
            // Deselection ignores the cap and only touches rows isSelectableItem accepts; rows it
            // rejects keep their flag but getSelectCount never counts them, so returning 0 matches
            // it.
            data.forEachIndexed { index, item ->
                if (isSelectableItem(item)) {
                    item.selected = false
                    notifyItemChanged(index)
                }
            }
            return BatchDownloadBottomBar.SelectAllResult(0, totalSelectable)
        }
    }

    /**
     * 获取可以被选中的总条目数
     */
    private fun getTotalCanSelect(): Int {
        // Both counts scan the whole data list on every call.
        return data.count { isSelectableItem(it) }
    }

    /**
     * 获取已选中的条目数
     */
    private fun getSelectCount(): Int {
        // Selected rows that isSelectableItem rejects, such as downloading ones, are left out of
        // the count.
        return data.count { isSelectableItem(it) && it.selected }
    }

    /**
     * 标记条目为下载中状态
     */
    fun markItemsDownloading(items: List<BatchDownloadBean>) {
        // Items not in this adapter's data get position -1 and are skipped unchanged. Marked rows
        // fail isSelectableItem, so the counts sent afterwards leave them out even if their
        // selected flag is still set.
        items.forEach { item ->
            val position = getItemPosition(item)
            if (position >= 0) {
                item.status = BatchDownloadBean.STATUS_DOWNLOADING
                notifyItemChanged(position)
            }
        }
        // 通知选中状态变化
        mOnClickListener?.onSelectChanged(getSelectCount(), getTotalCanSelect())
    }

    /**
     * 处理批量下载
     */
    fun onBatchDownload() {
        // Takes every row whose selected flag is set, whatever its status, in list order; when
        // nothing is selected the listener gets an empty list.
        val selectedItems = data.filter { it.selected }
        mOnClickListener?.onBatchDownload(selectedItems)
    }

    fun updateItem(task: DownloadTask?) {
        YXTLog.i(TAG, "Update item. id: ${task?.id}, url: ${task?.url}," +
                "downloadStatus: ${task?.downloadStatus}")
        // A null task is only logged. Rows are matched by task id, and only the first match is
        // updated: the return exits updateItem itself because forEachIndexed is inline.
        task?.let {
            data.forEachIndexed { index, item ->
                if (item.downloadTask?.id == task.id) {
                    item.downloadTask = task
                    // Rebinding runs refreshStatus on the new task, which moves the row to its new
                    // status.
                    notifyItemChanged(index)
                    return
                }
            }
        }
    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val mFileMsgRl: ViewGroup = view.findViewById(R.id.rl_file_msg)
        val mCheckbox: CheckBox = view.findViewById(R.id.batch_download_fragment_item_check_box)
        val mDownloadStatusIcon: ImageView = view.findViewById(R.id.batch_download_fragment_item_download_status_icon)

        val mTypeIcon: ImageView = view.findViewById(R.id.batch_download_fragment_item_type_icon)
        val mFileTitle: TextView = view.findViewById(R.id.tv_file_name)
        val mDownloadStatusTv: TextView = view.findViewById(R.id.tv_download_status)

        val mFileDurationTv: TextView = view.findViewById(R.id.tv_file_duration)
        val mDividerLine: View = view.findViewById(R.id.batch_download_item_divide_line)
    }

    interface OnClickListener {
        /**
         * 选中状态变化回调
         * @param selectedCount 已选中数量
         * @param totalCount 总数（可选中的条目数）
         */
        fun onSelectChanged(selectedCount: Int, totalCount: Int)

        /**
         * Called after the row has already been marked downloading.
         */
        fun onRetry(view: View, item: BatchDownloadBean)

        /**
         * 批量下载回调
         */
        fun onBatchDownload(items: List<BatchDownloadBean>)

        /**
         * 检查存储空间是否可用
         */
        fun checkStorageAvailable(view: View, item: BatchDownloadBean): Boolean
    }

    companion object {
        private const val TAG = "BatchDownloadAdapter"
    }
}
