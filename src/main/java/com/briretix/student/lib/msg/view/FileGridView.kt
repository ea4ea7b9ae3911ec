/*
 * Wraps a RecyclerView of file rows, backed by FileGridViewAdapter, inside a LinearLayout. Callers
 * toggle the remove and download controls through properties that forward to the adapter. They
 * append files with addData and read the adapter's current list, including removals made from the
 * rows, through data. Download taps travel from the adapter up to this view's onDownloadClick.
 */
package com.briretix.student.lib.msg.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.briretix.yxt.http.bean.filecommon.FileCommon
import cn.briretix.yxt.util.system.DeviceUtil

import com.briretix.student.lib.R

class FileGridView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private lateinit var rootView: View
    private lateinit var rvFile: RecyclerView
    /**
     * Passed to the adapter as its starting list.
     */
    private var fileList: MutableList<FileCommon> = arrayListOf()
    private lateinit var fileGridViewAdapter: FileGridViewAdapter
    var onDownloadClick: ((pos: Int, item: FileCommon) -> Unit)? = null

    var enableRemove: Boolean = false
        set(value) {
            // Only a changed value is forwarded to the adapter, which then rebinds its rows to
            // show or hide the delete buttons.
            if (field != value) {
                field = value
                fileGridViewAdapter.enableRemove = value
            }
        }

    var enableDownload: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                fileGridViewAdapter.enableDownload = value
            }
        }

    val data: List<FileCommon>
        get() {
            return fileGridViewAdapter.data
        }

    init {
        rootView = LayoutInflater.from(context).inflate(R.layout.msg_view_file_gridview, this)
        rvFile = rootView.findViewById(R.id.rv_file)
        // Two columns on tablets, one on phones
        val total = if(DeviceUtil.isPad()) 2 else 1
        rvFile.layoutManager = GridLayoutManager(context, total)
        fileGridViewAdapter = FileGridViewAdapter(fileList)
        // Syncs the adapter with this view's flags, which are still false at this point. Assigning
        // them directly skips the custom setters.
        fileGridViewAdapter.enableRemove = enableRemove
        fileGridViewAdapter.enableDownload = enableDownload
        rvFile.adapter = fileGridViewAdapter
        // The lambda reads onDownloadClick only when a download happens, so a handler assigned
        // after construction is still called.
        fileGridViewAdapter.onDownloadClick = { p, item ->
            onDownloadClick?.invoke(p, item)
        }
    }

    fun addData(list: List<FileCommon>) {
        fileGridViewAdapter.addData(list)
    }

}
