/*
 * A RecyclerView adapter that lists downloaded files and runs in two modes: normal, where each row
 * offers open, share and delete, and selecting, where a row tap toggles a checkbox. It keeps its
 * own list of beans and stores selection in each bean's selected flag. Every row action is
 * reported to one OnItemClickListener. update replaces the list, setSelecting and onSelectAll
 * change selection, and deleteItem and removeItems shrink the list and report a selected count of
 * zero afterwards.
 */
package com.briretix.student.lib.download.my.file

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.util.file.FileUtils
import cn.briretix.yxt.util.logger.YXTLog

import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.R
import com.briretix.student.lib.download.util.FileResUtil

class DownloadFileListAdapter: RecyclerView.Adapter<DownloadFileListAdapter.ViewHolder>() {
    companion object {
        private const val TAG = "DownloadFileListAdapter"
    }

    /**
     * onSelectChanged receives the number of selected rows and the total row count, so the caller
     * can show something like "2/5".
     */
    interface OnItemClickListener {
        fun onOpen(item: DownloadFileBean)
        fun onDelete(item: DownloadFileBean)
        fun onSelectChanged(count: Int, total: Int)
        fun onShare(item: DownloadFileBean)
        fun onBatchDelete(fileList: List<DownloadFileBean>)
    }

    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * When true, rows show the checkbox and hide the share button, and a tap toggles selection
     * instead of opening the file.
     */
    private var mSelecting = false

    /**
     * The beans are the caller's objects, so setting selected on them changes the caller's beans
     * too.
     */
    private val mFileList = mutableListOf<DownloadFileBean>()

    /**
     * Once the adapter holds items, update cannot empty it: with 5 items kept and an empty list
     * passed in, it logs and keeps all 5. Only removeItems or deleteItem can shrink it.
     */
    fun update(fileList: List<DownloadFileBean>) {
        if (isSameFileList(mFileList, fileList)) {
            return
        }
        if (fileList.isEmpty() && mFileList.isNotEmpty()) {
            YXTLog.w(TAG, "update: ignore transient empty list, keep ${mFileList.size} items")
            return
        }
        mFileList.clear()
        mFileList.addAll(fileList)
        notifyDataSetChanged()
    }

    /**
     * Compares item by item on four fields and ignores selected. A reordered list therefore counts
     * as changed, while a list that differs only in selection counts as the same.
     */
    private fun isSameFileList(
        oldList: List<DownloadFileBean>,
        newList: List<DownloadFileBean>
    ): Boolean {
        if (oldList.size != newList.size) {
            return false
        }
        for (index in oldList.indices) {
            val oldItem = oldList[index]
            val newItem = newList[index]
            if (oldItem.path != newItem.path ||
                oldItem.name != newItem.name ||
                oldItem.size != newItem.size ||
                oldItem.lastModified != newItem.lastModified
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Each mode switch clears every selection, so entering or leaving selecting mode always starts
     * with nothing checked.
     */
    fun setSelecting(selecting: Boolean) {
        mSelecting = selecting
        mFileList.forEach {
            it.selected = false
        }
        if (mFileList.isNotEmpty()) {
            notifyItemRangeChanged(0, mFileList.size)
        }
    }

    /**
     * Returns the resulting selected count, either every row or zero. It does not call
     * onSelectChanged, so the caller must update its own counter.
     */
    fun onSelectAll(checked: Boolean): Int {
        for (i in 0 until mFileList.size) {
            mFileList[i].selected = checked
        }
        notifyItemRangeChanged(0, mFileList.size)
        return if (checked) itemCount else 0
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        mOnItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.download_fragment_file_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows are recycled, so each bind sets checkbox visibility and checked state again instead
        // of relying on what the view showed before.
        holder.checkbox.visibility = if (mSelecting) View.VISIBLE else View.GONE
        holder.checkbox.isChecked = mFileList[position].selected

        if (!TextUtils.isEmpty(mFileList[position].name)) {
            holder.fileNameTv.text = mFileList[position].name
        }
        val sizeText = FileUtils.getSize(mFileList[position].size)
        holder.fileSizeTv.text = sizeText
        holder.fileTypeIv.setImageDrawable(
            AppCompatResources.getDrawable(
                MainApplication.getApplication(),
                FileResUtil.getFileType(mFileList[position].suffix)
            )
        )

        holder.fileMsgLl.setOnClickListener {
            // The position is read at click time through bindingAdapterPosition, not captured at
            // bind time, so clicks still hit the right bean after removals. NO_POSITION or an
            // out-of-range index makes getItemAt return null, and the click is ignored.
            val fileBean = getItemAt(holder.bindingAdapterPosition) ?: return@setOnClickListener
            if (mSelecting) {
                fileBean.selected = !fileBean.selected
                // Only this row's checkbox is updated here; no notify call rebinds the row.
                holder.checkbox.isChecked = fileBean.selected
                mOnItemClickListener?.onSelectChanged(getSelectCount(), mFileList.size)
            } else {
                ViewUtil.disallowClick(it)
                mOnItemClickListener?.onOpen(fileBean)
            }
        }
        holder.fileShareRl.visibility = if (mSelecting) View.GONE else View.VISIBLE
        holder.fileShareRl.setOnClickListener {
            val fileBean = getItemAt(holder.bindingAdapterPosition) ?: return@setOnClickListener
            ViewUtil.disallowClick(it)
            mOnItemClickListener?.onShare(fileBean)
        }
        holder.fileDeleteTv.setOnClickListener {
            val fileBean = getItemAt(holder.bindingAdapterPosition) ?: return@setOnClickListener
            ViewUtil.disallowClick(it)
            mOnItemClickListener?.onDelete(fileBean)
        }
    }

    private fun getItemAt(position: Int): DownloadFileBean? {
        return if (position != RecyclerView.NO_POSITION && position in 0 until mFileList.size) {
            mFileList[position]
        } else {
            null
        }
    }

    private fun getSelectCount(): Int {
        var count = 0
        for (item in mFileList) {
            if (item.selected) {
                count++
            }
        }
        return count
    }

    override fun getItemCount(): Int {
        return mFileList.size
    }

    /**
     * Removes the first bean equal to item. With 5 items and position 1, it removes that row and
     * then rebinds positions 1 to 3, the rows that shifted up in the now 4-item list.
     */
    fun deleteItem(item: DownloadFileBean) {
        val position = mFileList.indexOf(item)
        YXTLog.i(TAG, "deleteItem ${item.name}, $position")
        if (position < 0) return
        mFileList.removeAt(position)
        notifyItemRemoved(position)
        if (position < mFileList.size) {
            notifyItemRangeChanged(position, mFileList.size - position)
        }
        mOnItemClickListener?.onSelectChanged(0, mFileList.size)
    }

    /**
     * Only hands the selected beans to the listener. The list changes only later, through
     * removeItems or deleteItem.
     */
    fun onBatchDelete() {
        val selectedList = mFileList.filter { it.selected }
        mOnItemClickListener?.onBatchDelete(selectedList)
    }

    fun removeItems(items: Collection<DownloadFileBean>) {
        if (items.isEmpty()) return
        // removeAll with a set removes every bean equal to one passed in. The list is refreshed
        // only if something was removed, but the zero-selected report below is sent either way.
        if (mFileList.removeAll(items.toSet())) {
            notifyDataSetChanged()
        }
        mOnItemClickListener?.onSelectChanged(0, mFileList.size)
    }

    /**
     * Looks up the row's child views once, so each bind reuses them.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkbox: CheckBox = itemView.findViewById(R.id.check_box)
        val fileMsgLl: LinearLayout = itemView.findViewById(R.id.ll_file_msg)
        val fileNameTv: TextView = itemView.findViewById(R.id.tv_file_name)
        val fileSizeTv: TextView = itemView.findViewById(R.id.tv_file_size)
        val fileDeleteTv: TextView = itemView.findViewById(R.id.tv_file_delete)
        val fileTypeIv: ImageView = itemView.findViewById(R.id.iv_file_type)
        val fileShareRl: RelativeLayout = itemView.findViewById(R.id.rl_file_share)
    }
}
