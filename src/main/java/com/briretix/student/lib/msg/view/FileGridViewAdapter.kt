/*
 * Binds FileCommon items into file rows that show a type icon, the name and the size. Each row can
 * have an optional delete button and an optional more button that opens a download popup. Both
 * options are toggled through properties whose setters request a full rebind when the value
 * changes. Deleting edits the backing list directly. A chosen download is reported through
 * onDownloadClick with the row's position and item.
 */
package com.briretix.student.lib.msg.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.briretix.yxt.commonui.popup.DownloadPopupWindow
import cn.briretix.yxt.http.bean.filecommon.FileCommon
import cn.briretix.yxt.util.file.FileSuffix
import cn.briretix.yxt.util.file.FileUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briretix.student.lib.R

class FileGridViewAdapter(data: MutableList<FileCommon>) :
    BaseQuickAdapter<FileCommon, BaseViewHolder>(R.layout.msg_view_file_gridview_item, data) {

    /**
     * These fields are reassigned on every convert call, so they hold only the views of the row
     * bound last. The click handlers capture item instead of relying on them.
     */
    private lateinit var ivType: ImageView
    private lateinit var ivMore: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvSize: TextView
    private lateinit var ivDel: ImageView
    /**
     * Position of the row whose more button was tapped last. It is read when the popup reports a
     * download.
     */
    var selectDownloadItemPos: Int? = null
    private var popWindow: DownloadPopupWindow? = null
    var onDownloadClick: ((pos: Int, item: FileCommon) -> Unit)? = null

    var enableRemove: Boolean = false
        set(value) {
            if (field != value) {
                notifyDataSetChanged()
            }
            field = value
        }

    var enableDownload: Boolean = false
        set(value) {
            if (field != value) {
                notifyDataSetChanged()
            }
            field = value
        }

    override fun convert(holder: BaseViewHolder, item: FileCommon) {
        ivType = holder.getView(R.id.iv_type)
        tvName = holder.getView(R.id.tv_name)
        tvName.text = item.name
        tvSize = holder.getView(R.id.tv_size)
        tvSize.text = FileUtils.getSize(item.size)
        ivDel = holder.getView(R.id.iv_del)
        ivDel.visibility = if (enableRemove) View.VISIBLE else View.GONE
        ivDel.setOnClickListener {
            // The position is looked up at tap time because earlier removals may have shifted this
            // row.
            val position = getItemPosition(item)
            data.remove(item)
            notifyItemRemoved(position)
        }

        renderIvType(item)

        ivMore = holder.getView(R.id.iv_more)
        // INVISIBLE, unlike GONE, keeps the button's space, so the row layout does not shift.
        ivMore.visibility = if (enableDownload) View.VISIBLE else View.INVISIBLE
        ivMore.setOnClickListener {
            selectDownloadItemPos = getItemPosition(item)
            // A single popup is created on first use and shared by all rows. Its listener is
            // replaced on each tap, so it always reports the row tapped last.
            if (popWindow == null) {
                popWindow = DownloadPopupWindow(context)
            }
            popWindow?.setListener(object : DownloadPopupWindow.Listener {
                override fun onDownload() {
                    selectDownloadItemPos?.let { pos ->
                        onDownloadClick?.invoke(pos, data[pos])
                    }
                }
            })
            popWindow?.showLocation(it)
        }
    }

    /**
     * The checks run in this order and the first match wins. A location that matches none of them
     * shows the layout's unknown-type icon.
     */
    private fun renderIvType(item: FileCommon) {
        if (FileSuffix.isAudio(item.location)) {
            ivType.setImageResource(R.drawable.file_suffix_mp3)
        } else if (FileSuffix.isVideo(item.location)) {
            ivType.setImageResource(R.drawable.file_suffix_mp4)
        } else if (FileSuffix.isDoc(item.location)) {
            ivType.setImageResource(R.drawable.file_suffix_word)
        } else if (FileSuffix.isPdf(item.location)) {
            ivType.setImageResource(R.drawable.file_suffix_pdf)
        } else if (FileSuffix.isImage(item.location)) {
            ivType.setImageResource(R.drawable.file_suffix_png)
        } else if (FileSuffix.isExcel(item.location)) {
            ivType.setImageResource(R.drawable.file_suffix_excel)
        } else if (FileSuffix.isPpt(item.location)) {
            ivType.setImageResource(R.drawable.file_suffix_ppt)
        } else {
            ivType.setImageResource(R.drawable.file_suffix_unknow)
        }
    }

}
