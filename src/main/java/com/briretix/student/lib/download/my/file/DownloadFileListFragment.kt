/*
 * Shows the user's downloaded files in a swipeable list and lets the user open, share, delete or
 * batch-delete them. The fragment observes the file list from GetFileListViewModel and requests a
 * refresh on creation and on every resume. Each result goes into DownloadFileListAdapter, after
 * any scroll is stopped and any open swipe menu is closed. Row actions come back through the
 * adapter's click listener and are sent either to intent builders or to per-call delete view
 * models, whose results shrink the adapter and update the empty view. A parent drives selection
 * mode and batch deletes through the MyDownloadSubFragment overrides and gets list sizes and
 * selection counts back through Listener.
 */
package com.briretix.student.lib.download.my.file

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.download.MyDownloadFileStorage
import cn.briretix.yxt.commonui.recycleview.SlideRecyclerView
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.util.logger.YXTLog
import com.briretix.student.lib.R
import com.briretix.student.lib.download.file.viewmodel.BatchDeleteFileViewModel
import com.briretix.student.lib.download.file.viewmodel.DeleteFileViewModel
import com.briretix.student.lib.download.file.viewmodel.GetFileListViewModel
import com.briretix.student.lib.download.my.MyDownloadSubFragment

class DownloadFileListFragment : MyDownloadSubFragment() {
    companion object {
        private var TAG = "DownloadFileListFragment"
    }

    private val mListAdapter by lazy { DownloadFileListAdapter() }
    private lateinit var mRecycleView: SlideRecyclerView
    private lateinit var mEmptyView: View
    private var mListener: Listener? = null

    override fun getName(): String {
        return getString(R.string.my_download)
    }

    /**
     * Selection mode and swipe menus exclude each other: turning selection on disables sliding.
     * Call this only after onCreateView, because mRecycleView is lateinit.
     */
    override fun setStatus(selecting: Boolean) {
        YXTLog.d(TAG, "setStatus: selecting? $selecting")
        mListAdapter.setSelecting(selecting)
        mRecycleView.setSlideEnabled(!selecting)
    }

    override fun onSelectAll(checked: Boolean): Int {
        return mListAdapter.onSelectAll(checked)
    }

    override fun getListSize(): Int {
        return mListAdapter.itemCount
    }

    /**
     * The adapter reports the chosen files through the listener's onBatchDelete, which leads to
     * deleteFileList below.
     */
    override fun onBatchDelete() {
        mListAdapter.onBatchDelete()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflate = inflater.inflate(R.layout.download_fragment_file_list, container, false)
        // initView must run before initData, because the observer set up in initData touches
        // mRecycleView and mEmptyView.
        initView(inflate)
        initData()
        return inflate
    }

    override fun onResume() {
        super.onResume()
        // A refresh runs on every resume, so on first start this is a second request after the one
        // made in initData.
        refreshFileList()
    }

    private fun refreshFileList() {
        ViewModelProvider(this)[GetFileListViewModel::class.java].updateFileList()
    }

    private fun initData() {
        // ViewModelProvider(this) returns the same fragment-scoped instance each time, so
        // refreshFileList and this observer share one GetFileListViewModel. The observer is bound
        // to viewLifecycleOwner, so it stops when the view is destroyed.
        ViewModelProvider(this)[GetFileListViewModel::class.java].fileList
            .observe(viewLifecycleOwner) { fileList ->
                applyFileList(fileList)
            }

        refreshFileList()
    }

    private fun applyFileList(fileList: List<DownloadFileBean>) {
        if (!this::mRecycleView.isInitialized) {
            return
        }
        // The open swipe menu is closed and any fling is stopped, so no row is left half-swiped or
        // moving while its data is replaced.
        mRecycleView.closeMenu()
        if (mRecycleView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            mRecycleView.stopScroll()
        }
        // The update is posted to run after pending view work, and by then the fragment may be
        // detached, so isAdded is checked again.
        mRecycleView.post {
            if (!isAdded) {
                return@post
            }
            mListAdapter.update(fileList)
            showEmpty(fileList.isEmpty())
            mListener?.onListLoaded(mListAdapter.itemCount)
        }
    }

    private fun showEmpty(isEmpty: Boolean) {
        if (isEmpty) {
            mEmptyView.visibility = View.VISIBLE
        } else {
            mEmptyView.visibility = View.GONE
        }
    }

    private fun initView(inflate: View) {
        mRecycleView = inflate.findViewById(R.id.srv_file_list)
        mRecycleView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Open, share and delete are started from a swipe menu, so they close it first. Batch
        // delete and selection changes come from selection mode, where sliding is off.
        mListAdapter.setOnItemClickListener(object : DownloadFileListAdapter.OnItemClickListener {
            override fun onOpen(item: DownloadFileBean) {
                mRecycleView.closeMenu()
                openFile(item)
            }

            override fun onShare(item: DownloadFileBean) {
                mRecycleView.closeMenu()
                shareFile(item)
            }

            override fun onDelete(item: DownloadFileBean) {
                mRecycleView.closeMenu()
                deleteFile(item)
            }

            override fun onBatchDelete(fileList: List<DownloadFileBean>) {
                deleteFileList(fileList)
            }

            override fun onSelectChanged(count: Int, total: Int) {
                mListener?.onSelectChanged(count, total)
            }

        })
        mRecycleView.adapter = mListAdapter
        mEmptyView = inflate.findViewById(R.id.ll_empty)
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    private fun openFile(item: DownloadFileBean) {
        try {
            // The file is handed to other apps as a content URI with a read grant, not as a raw
            // path.
            val fileUri: Uri = MyDownloadFileStorage.resolveContentUri(requireContext(), item.path)
            val mimeType = MyDownloadFileStorage.getMimeType(requireContext(), item.path, item.name)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(fileUri, mimeType)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (startOpenChooser(intent)) {
                return
            }
            intent.setDataAndType(fileUri, "*/*")
            if (startOpenChooser(intent)) {
                return
            }
            YXTLog.e(TAG, "no app can open this file, mimeType=$mimeType")
            ToastUtil.showToastDialog(context, R.string.file_can_not_preview)
        } catch (e: Exception) {
            YXTLog.e(TAG, "openFile: " + e.stackTraceToString())
            ToastUtil.showToastDialog(context, R.string.file_can_not_preview)
        }
    }

    private fun startOpenChooser(intent: Intent): Boolean {
        // resolveActivity returns null when no installed activity matches, so returning false lets
        // the caller fall back instead of opening an empty chooser.
        if (intent.resolveActivity(requireContext().packageManager) == null) {
            return false
        }
        val chooser = Intent.createChooser(intent, getString(R.string.general_open))
        // The chooser also carries the read grant, so the app that is picked can read the URI.
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(chooser)
        return true
    }

    private fun shareFile(item: DownloadFileBean) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_STREAM, MyDownloadFileStorage.resolveContentUri(requireContext(), item.path))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, getString(R.string.share_file)))
    }

    private fun deleteFile(item: DownloadFileBean) {
        // Each deletion builds its own view model directly instead of through ViewModelProvider,
        // so each call gets its own instance and its own observer.
        val deleteFileViewModel = DeleteFileViewModel()
        deleteFileViewModel.fileDeleted.observe(viewLifecycleOwner) { deleted ->
            if (deleted) {
                ToastUtil.showToastDialog(context, R.string.the_file_has_been_deleted, ToastUtil.ICON_LEFT_SUCCESS)
                mRecycleView.closeMenu()
                // After the menu closes, the removal, the empty-view update and the count report
                // to the parent run together in one posted block.
                mRecycleView.post {
                    mListAdapter.deleteItem(item)
                    showEmpty(mListAdapter.itemCount == 0)
                    mListener?.onListLoaded(mListAdapter.itemCount)
                }
            } else {
                ToastUtil.showToastDialog(context, R.string.delete_failed, ToastUtil.ICON_LEFT_ERROR)
            }
        }
        deleteFileViewModel.deleteFile(requireContext(), item)
    }

    private fun deleteFileList(fileList: List<DownloadFileBean>) {
        val batchDeleteFileViewModel = BatchDeleteFileViewModel()
        // deleteMap pairs each file with whether its deletion succeeded. For example, 3 files with
        // 2 true and 1 false give deletedCount 2, failedCount 1 and two beans in removeList.
        batchDeleteFileViewModel.fileDeleted.observe(viewLifecycleOwner) { deleteMap ->
            val removeList = ArrayList<DownloadFileBean>()
            // 成功删除的数量
            var deletedCount = 0
            // 删除失败的数量
            var failedCount = 0
            deleteMap.forEach { entry ->
                val bean = entry.key
                if (entry.value) {
                    deletedCount++
                    removeList.add(bean)
                } else {
                    failedCount++
                }
            }
            // Only files that were deleted leave the list. If none succeeded, nothing is removed,
            // but the empty view and the parent's count are still refreshed.
            if (removeList.isNotEmpty()) {
                mRecycleView.closeMenu()
                mRecycleView.post {
                    mListAdapter.removeItems(removeList)
                    showEmpty(mListAdapter.itemCount == 0)
                    mListener?.onListLoaded(mListAdapter.itemCount)
                }
            } else {
                showEmpty(mListAdapter.itemCount == 0)
                mListener?.onListLoaded(mListAdapter.itemCount)
            }
            // If everything succeeded, including an empty map, the deleted toast is shown. If
            // everything failed, the failed toast is shown. A mixed result gives a message with
            // both counts. The first two branches show their toast inline and return an empty
            // string, so the check below does not show a second toast.
            val message = if (failedCount == 0) {
                ToastUtil.showToastDialog(context, R.string.the_file_has_been_deleted, ToastUtil.ICON_LEFT_SUCCESS)
                ""
            } else if (deletedCount == 0) {
                ToastUtil.showToastDialog(context, R.string.delete_failed, ToastUtil.ICON_LEFT_ERROR)
                ""
            } else {
                "成功删除 $deletedCount 个，失败 $failedCount 个"
            }
            if (message.isNotEmpty()) {
                ToastUtil.showToastDialog(context, message, ToastUtil.ICON_LEFT_ERROR)
            }
        }
        batchDeleteFileViewModel.deleteFiles(requireContext(), fileList)
    }

    /**
     * The host implements this. onListLoaded receives the item count after each load or deletion,
     * and onSelectChanged receives the adapter's selected count and total.
     */
    interface Listener {
        fun onListLoaded(size: Int)
        fun onSelectChanged(count: Int, total: Int)
    }
}
