/*
 * Shows the user's downloaded course files in a swipeable list and lets the user play, retry or
 * delete them, reporting selection, deletion, load and download events to an attached Listener.
 * DownloadCourseListViewModel supplies the list through cacheListLiveData. getData runs when the
 * view is created, on every resume, when a REFRESH_DATA_AFTER_CLOSE_PIP SyncEvent arrives, and for
 * a single item when the player returns a position. Progress from LocalCacheUtil's course download
 * listener goes to updateItem, which swaps the matching item's DownloadTask and redraws that row.
 * Deletes go through short-lived delete ViewModels whose LiveData removes the rows from the
 * adapter.
 */
package com.briretix.student.lib.download.my.course

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import cn.briretix.yxt.base.event.SyncEvent
import cn.briretix.yxt.base.util.download.LocalCacheUtil
import cn.briretix.yxt.base.util.download.OnBatchDownloadListener
import cn.briretix.yxt.commonui.recycleview.SlideRecyclerView
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.time.TimeFormatUtil
import com.green.kinsomy.downloader.DownloadTask
import com.briretix.student.lib.R
import com.briretix.student.lib.download.LocalPlayerActivity
import com.briretix.student.lib.download.my.MyDownloadSubFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The parent screen drives selection mode through setStatus, onSelectAll, getListSize and
 * onBatchDelete, which all go to the shared adapter.
 */
class DownloadCourseListFragment : MyDownloadSubFragment() {

    companion object {
        private val TAG = DownloadCourseListFragment::class.simpleName
    }

    /**
     * Every callback fires after the adapter has been updated, so the size passed to onListLoaded
     * already includes any change.
     */
    interface Listener {

        fun onSelectChanged(count: Int, total: Int)

        fun onDeleteSuccess()

        fun onDownloadComplete()

        fun onDownloadErrorNotEnoughSpace()

        fun onListLoaded(size: Int)
    }

    /**
     * Assigned in initView, so calling setStatus before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mRecyclerView: SlideRecyclerView
    /**
     * Created once per fragment instance, so a recreated view reuses the same adapter and its
     * data.
     */
    private val mListAdapter by lazy { DownloadCourseListAdapter() }
    private lateinit var mEmptyLayout: View
    private lateinit var mViewModel: DownloadCourseListViewModel
    internal var mListener: Listener? = null

    override fun setStatus(selecting: Boolean) {
        YXTLog.d(TAG, "setStatus: selecting? $selecting")
        mListAdapter.setSelecting(selecting)
        // While selecting, the swipe menu is turned off so a row can't open its own delete action
        // during a multi-select.
        mRecyclerView.setSlideEnabled(!selecting)
    }

    override fun onSelectAll(checked: Boolean) = mListAdapter.onSelectAll(checked)

    override fun getListSize(): Int = mListAdapter.itemCount

    override fun onBatchDelete() = mListAdapter.onBatchDelete()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //初始化ViewModel
        mViewModel = ViewModelProvider(this).get(DownloadCourseListViewModel::class.java)
        // The anonymous mEventListener object is registered instead of the fragment, so EventBus
        // looks for @Subscribe methods on that object.
        EventBus.getDefault().register(mEventListener)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.download_fragment_course_list, container, false)
        initView(rootView)
        initObserver()
        // onResume runs right after this, so the first display calls getData twice.
        mViewModel.getData(requireContext())
        return rootView
    }

    override fun onResume() {
        super.onResume()
        mViewModel.getData(requireContext())
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    fun initView(view: View) {
        mRecyclerView = view.findViewById(R.id.slv_cache_list)
        //设置列表的显示方式，这里用ListView的方式显示
        mRecyclerView.layoutManager = LinearLayoutManager(mRecyclerView.context, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.adapter = mListAdapter
        //播放列表的点击事件
        mListAdapter.setOnClickListener(object : DownloadCourseListAdapter.OnClickListener {
            override fun onItemClick(view: View, item: DownloadBean) {
                //播放视频

                mRecyclerView.closeMenu()

                if (item.downloadTask.downloadStatus != 6) {
                    //未下载完成
                    return
                }

                val currentTimeMillis = System.currentTimeMillis()
                // A validTime of today's getZeroClock value plus 2.5 days gives floor(2.5) = 2.
                // Half a day before it gives floor(-0.5) = -1. A negative validTime always gives
                // -1.
                val differTime =
                        if (item.downloadCourseBean.validTime >= 5000000000000L) {
                            //课程永久有效
                            Int.MAX_VALUE
                        } else if (item.downloadCourseBean.validTime >= 0) {
                            //限时有效，获取有效期天数
                            Math.floor(((item.downloadCourseBean.validTime - TimeFormatUtil.getZeroClock(currentTimeMillis)) / 1000.0 / 3600 / 24)).toInt()
                        } else {
                            -1
                        }

                when {
                    //剩余播放次数为空，不能播放
                    item.downloadCourseBean.availWatchTimes == 0 -> {
                        // The checks run in order: a watch count of exactly 0 blocks first, and
                        // any other count, including a negative one, falls through.
                        ToastUtil.showToastDialog(context, R.string.exceed_watch_times)
                    }
                    //课程超过有效期
                    item.downloadCourseBean.validState != 1 && differTime < 0 -> {
                        // validState 1 skips the date check entirely. Otherwise any negative
                        // differTime, including the fixed -1, lands here.
                        ToastUtil.showToastDialog(context, R.string.content_expired)
                    }
                    // Reached only when the watch count isn't 0 and the date check passed. A null
                    // here means the cached file no longer exists.
                    LocalCacheUtil.getDownloadFile(item.downloadTask) != null -> {
                        playVideo(item)
                    }
                    else -> {
                        ToastUtil.showToastDialog(context, R.string.local_cache_deleted)
                    }
                }
            }

            override fun onDelete(view: View, item: DownloadBean) {
                //删除文件
                mRecyclerView.closeMenu()
                // The position is read before deletion and handed to the ViewModel along with the
                // item.
                deleteFile(item, mListAdapter.getItemPosition(item))
            }

            override fun onRetry(view: View, item: DownloadBean) {
                //重试下载文件
                if (item.downloadTask.downloadStatus == 5 ||
                    item.downloadTask.downloadStatus == 7
                ) {
                    // For status 5 or 7, an existing zip whose completedSize equals totalSize goes
                    // to downloadCompleted instead of downloading again. Any other status only
                    // asks getDownloadUrl for a fresh address.
                    if (LocalCacheUtil.isZipFileExists(item.downloadTask) &&
                        item.downloadTask.completedSize == item.downloadTask.totalSize
                    ) {
                        LocalCacheUtil.getInstance().downloadCompleted(item.downloadTask)
                    } else {
                        // The new task keeps the old id, so updateItem's id match still finds this
                        // row when progress arrives.
                        val downloadTask = LocalCacheUtil.getInstance().downloadManager.addDownloadTask(
                            item.downloadTask.saveDirPath,
                            item.downloadTask.fileName,
                            item.downloadTask.url,
                            item.downloadTask.id,
                            item.downloadTask.totalSize,
                            item.downloadTask.extra,
                            item.downloadTask.fileId
                        )
                        // The item must hold the new task before startTask, because later
                        // callbacks compare against and replace this field.
                        item.downloadTask = downloadTask
                        LocalCacheUtil.getInstance().downloadManager.startTask(item.downloadTask)
                    }
                } else {
                    //重新获取下载地址
                    LocalCacheUtil.getInstance().getDownloadUrl(item.downloadTask.id, item.downloadTask.fileId, null)
                }
            }

            override fun onSelectChanged(count: Int, total: Int) {
                // Selection counts come from the adapter and go straight to the host.
                mListener?.onSelectChanged(count, total)
            }

            override fun onBatchDelete(fileList: List<DownloadBean>) {
                deleteFileList(fileList)
            }
        })

        mEmptyLayout = view.findViewById(R.id.ll_empty)

        //下载监听
        LocalCacheUtil.getInstance().setOnCourseDownloadListener(
            object : OnBatchDownloadListener {
                // These callbacks are cleared only in onDestroy, so they can arrive while no view
                // exists. updateItem only touches the fragment-scoped adapter.
                override fun onDownloading(task: DownloadTask?) {
                    YXTLog.i(
                        TAG,
                        "Downloading cache file. id: ${task?.id}, url: ${task?.url}" +
                                ",downloadStatus: ${task?.downloadStatus}"
                    )
                    // The payload lets the adapter do a partial rebind for progress instead of
                    // redrawing the whole row.
                    updateItem(task, "payload_progress")
                }

                override fun onCompleted(task: DownloadTask?) {
                    YXTLog.i(
                        TAG,
                        "Download cache file completed. id: ${task?.id}, url: ${task?.url}" +
                                ",downloadStatus: ${task?.downloadStatus}"
                    )
                    updateItem(task, null)
                    mListener?.onDownloadComplete()
                }

                override fun onError(task: DownloadTask?, code: Int) {
                    YXTLog.i(
                        TAG, "Download cache file failed. id: ${task?.id}, url: ${task?.url}" +
                                ",downloadStatus: ${task?.downloadStatus},code: $code"
                    )

                    // Codes 5 and 6 only redraw with the exception payload. Code 7 also tells the
                    // host, and every other code triggers a full rebind.
                    when (code) {
                        5,
                        6 -> {
                            updateItem(task, "payload_exception")
                        }
                        7 -> {
                            updateItem(task, "payload_exception")
                            mListener?.onDownloadErrorNotEnoughSpace()
                        }
                        else -> {
                            updateItem(task, null)
                        }
                    }
                }
            }
        )
    }

    /**
     * 删除单个缓存文件，删除后移除列表中对应条目
     */
    private fun deleteFile(item: DownloadBean, index: Int) {
        // A fresh instance is built for each delete. Its observer is tied to viewLifecycleOwner
        // and stops when the view is destroyed.
        val deleteFileViewModel: DeleteCourseFileViewModel = DeleteCourseFileViewModel()
        val mFileDeleted = deleteFileViewModel.mFileDeleted
        // The emitted value is ignored: any emission removes the item and refreshes the empty
        // state.
        mFileDeleted.observe(viewLifecycleOwner) { isDelete ->
            mListAdapter.deleteItem(item)
            showEmpty(mListAdapter.data)
            ToastUtil.showToastDialog(context, R.string.the_file_has_been_deleted)

            mListener?.onDeleteSuccess()
            mListener?.onListLoaded(mListAdapter.itemCount)
        }
        deleteFileViewModel.deleteFile(item, index)
    }

    private fun deleteFileList(selectedList: List<DownloadBean>) {
        // Works like deleteFile, but removes every row in selectedList in one adapter call.
        val batchDeleteViewModel = BatchDeleteCourseFileViewModel()
        batchDeleteViewModel.mFileDeleted.observe(viewLifecycleOwner, Observer {
            mListAdapter.onBatchDelete(selectedList)

            showEmpty(mListAdapter.data)
            ToastUtil.showToastDialog(context, R.string.the_file_has_been_deleted)

            mListener?.onDeleteSuccess()
            mListener?.onListLoaded(mListAdapter.itemCount)
        })
        batchDeleteViewModel.deleteFiles(selectedList)
    }

    private fun initObserver() {
        // initObserver runs on each onCreateView, and viewLifecycleOwner drops the observers of
        // the previous view.
        mViewModel.cacheListLiveData.observe(viewLifecycleOwner) {
            mListAdapter.setList(it)
            showEmpty(it)
            mListener?.onListLoaded(mListAdapter.itemCount)
        }
        mViewModel.errorMsg.observe(viewLifecycleOwner) {
            // On error the current rows stay as they are, and only the empty state and host count
            // are refreshed.
            showEmpty(mListAdapter.data)
            //toast错误
            ToastUtil.showToastDialog(context, R.string.network_failed)
            mListener?.onListLoaded(mListAdapter.itemCount)
        }
    }

    fun showEmpty(data: List<DownloadBean>?) {
        // Both a null and an empty list show the empty layout.
        if (data == null || data.size == 0) {
            mEmptyLayout.visibility = View.VISIBLE
        } else {
            mEmptyLayout.visibility = View.GONE
        }
    }

    /**
     * 显示视频播放页面
     */
    fun playVideo(item: DownloadBean) {
        val intent = Intent(context, LocalPlayerActivity::class.java)
        intent.putExtra("cacheId", item.downloadCourseBean.userDownCacheId)
        intent.putExtra("fileId", item.downloadCourseBean.fileId)
        intent.putExtra("dirId", item.downloadCourseBean.dirId)
        intent.putExtra("cacheFileDir", item.downloadTask.fileName)
        intent.putExtra("fileName", item.downloadCourseBean.fileName)
        intent.putExtra("origin_File_common_Id", item.downloadCourseBean.originFileCommonId)
        intent.putExtra("url_source_file", item.downloadTask.url)

        // The adapter position goes to the player and comes back in the result, so only that row
        // is refreshed.
        intent.putExtra("position", mListAdapter.getItemPosition(item))
        // launcherActivity is registered in a property initializer, which runs at construction, as
        // registerForActivityResult requires before the fragment is created.
        launcherActivity.launch(intent)
    }

    /**
     * 播放页面返回后，按返回的位置刷新对应条目
     */
    private val launcherActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val intent = result.data
            intent?.let {
                // When the result has no position, -1 is passed to updateItem unchanged.
                val position = it.getIntExtra("position", -1)
                mViewModel.updateItem(requireContext(), position)
            }
        }
    }

    /**
     * 通过DownloadTask更新view
     */
    fun updateItem(task: DownloadTask?, payload: String?) {
        YXTLog.i(
            TAG, "Update item. id: ${task?.id}, url: ${task?.url}" +
                    ",downloadStatus: ${task?.downloadStatus}, payload: $payload"
        )
        // Every row whose task id matches is updated, not just the first one.
        val data = mListAdapter.data
        task?.let { downloadTask ->
            data.forEachIndexed { index, it ->
                if (it.downloadTask.id == task.id) {
                    // The row takes the incoming task object, so later retries and playback see
                    // its latest status and sizes.
                    it.downloadTask = task
                    if (payload != null) {
                        mListAdapter.notifyItemChanged(index, payload)
                    } else {
                        mListAdapter.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    private val mEventListener = object : Any() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventMainThread(event: SyncEvent) {
            when (event) {
                // Only this SyncEvent value triggers a reload; other values are ignored.
                SyncEvent.REFRESH_DATA_AFTER_CLOSE_PIP -> {
                    mViewModel.getData(requireContext())
                }
                else -> {}
            }
        }
    }

    override fun onDestroyView() {
        // Unregistering here stops events whose handler would call requireContext and getData on a
        // fragment without a view.
        EventBus.getDefault().unregister(mEventListener)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Clearing the listener stops LocalCacheUtil from calling back into this destroyed
        // fragment.
        LocalCacheUtil.getInstance().setOnCourseDownloadListener(null)
        super.onDestroy()
    }
}
