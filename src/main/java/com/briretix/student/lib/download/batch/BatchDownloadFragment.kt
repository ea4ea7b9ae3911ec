/*
 * Lists a course package's tasks that can be kept offline and lets the user select and download
 * them in batch. Each task becomes a row in one of two kinds: a plain file fetched through a
 * download view model, or a course cache handled by the LocalCacheUtil singleton and its task
 * database. initData loads and classifies the tasks and feeds the adapter. The adapter's callbacks
 * and the bottom bar route selection, retry and batch actions back into this class. Cache progress
 * arrives through one listener set on LocalCacheUtil, which is registered in initView and on every
 * resume and cleared in onDestroy.
 */
package com.briretix.student.lib.download.batch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.base.download.MyDownloadFileStorage
import cn.briretix.yxt.base.model.CourseTaskBean
import cn.briretix.yxt.base.util.ScreenUtil
import cn.briretix.yxt.base.util.download.LocalCacheUtil
import cn.briretix.yxt.base.util.download.OnBatchDownloadListener
import cn.briretix.yxt.commonui.dialog.DialogUtil
import cn.briretix.yxt.commonui.dialog.VerticalActionItem
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.http.api.request.LocalCacheRequest
import cn.briretix.yxt.util.file.FileUtils
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.NetworkUtils
import com.green.kinsomy.downloader.DownloadTask
import com.green.kinsomy.downloader.db.DbHelper
import com.briretix.student.lib.R
import com.briretix.student.lib.course.vm.QueryCourseTaskViewModel
import com.briretix.student.lib.download.file.viewmodel.DownloadFileViewModel
import com.briretix.student.lib.download.my.MyDownloadFragment
import com.briretix.student.lib.util.file.FileUtil

/**
 * 批量下载fragment
 */
class BatchDownloadFragment : BaseWebViewFragment() {

    /**
     * Assigned in initBottomBar, which runs last in initView, so it is only usable once the view
     * has been built.
     */
    private lateinit var mBottomBar: BatchDownloadBottomBar
    private lateinit var mEmptyLl: LinearLayout
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Created once per fragment instance and attached to the RecyclerView in initView; every
     * reload replaces its list through setList.
     */
    private val mAdapter by lazy {
        BatchDownloadAdapter()
    }

    companion object {
        private val TAG = BatchDownloadFragment::class.simpleName

        /**
         * 批量缓存上限为10门
         */
        const val BATCH_DOWNLOAD_MAX_SIZE = 10
    }

    /**
     * Registered as a field because the Activity Result API requires registration before the
     * fragment is created. The result code is ignored: any return from the launched screen reloads
     * the list so row statuses are rebuilt.
     */
    private val launcherActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        YXTLog.i(TAG, "ActivityResultContracts.StartActivityForResult")
        initData()
    }

    /**
     * initView must run before initData, because initData's observers write to mEmptyLl and
     * mAdapter.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.download_fragment_batch_download, container, false)
        ScreenUtil.setStatusBarColor(activity, requireContext().getColor(R.color.color_bg_normal))
        initView(view)
        initData()
        return view
    }

    private fun initData() {
        // A missing key yields -1, and a missing arguments bundle yields null. In either case
        // nothing is queried and the empty view is never shown.
        val groupId = arguments?.getInt("extra_group_id", -1)
        val packageId = arguments?.getInt("extra_package_id", -1)
        if (groupId != null && packageId != null) {
            if (groupId != -1 && packageId != -1) {
                // A fresh view model is made on every call, so each reload (empty-view tap, return
                // from My Download) attaches new observers scoped to viewLifecycleOwner.
                val queryCourseTaskViewModel = QueryCourseTaskViewModel()

                queryCourseTaskViewModel.successLiveData.observe(viewLifecycleOwner) { courseTaskBeanList: List<CourseTaskBean> ->
                    YXTLog.i(TAG, "successLiveData $courseTaskBeanList")
                    val batchDownloadBeanList: MutableList<BatchDownloadBean> = ArrayList()
                    //查询本地缓存
                    val downloadManager = DbHelper.getInstance(context, LocalCacheUtil.getInstance().TABLE_ID)
                    // Cache records are read once per result and matched to tasks by fileId in
                    // getDownloadTask.
                    val downloadTasks: ArrayList<DownloadTask> = downloadManager.allRecordTasks
                    for (resp in courseTaskBeanList) {
                        if (resp.isLocked() ||
                            !resp.isStarted() ||
                            resp.isExpiredForDownload() ||
                            resp.isViewForbidden()
                        ) {
                            //未解锁/未开课/已过期/禁止学习: 不展示
                            continue
                        }
                        // Built the same way as getDownloadFileName, so the on-disk check here
                        // agrees with the duplicate check done at batch time.
                        val fileNameWithExt = FileUtil.buildDownloadFileName(
                            resp.getTitle() ?: "",
                            resp.getFileCommon()?.getLocation(),
                            null
                        )
                        // Falls back to the built name when the task has no location, so the image
                        // check still has an extension to inspect.
                        val fileLocation = resp.getFileCommon()?.getLocation() ?: fileNameWithExt
                        // Images never become file rows. Example: a downloadable PDF becomes a
                        // file row, and a downloadable JPG with canCache true becomes a cache row.
                        // A task that is neither a showable file nor cacheable is dropped.
                        var showFile = resp.canDownload() && !FileUtils.isImageFile(fileLocation)
                        if (showFile) {
                            val isDownloaded = MyDownloadFileStorage.isFileDownloaded(requireContext(), fileNameWithExt)
                            // File rows carry no DownloadTask. Their status is 2 when a file of
                            // that name already exists, otherwise 0.
                            val status = if (isDownloaded) BatchDownloadBean.STATUS_DOWNLOADED else BatchDownloadBean.STATUS_NORMAL
                            batchDownloadBeanList.add(BatchDownloadBean(null, resp, false, status))
                        } else if (resp.canCache()) {
                            //查找本地缓存记录
                            val downloadTask = getDownloadTask(downloadTasks, resp)
                            // downloadTask is null when no cache record matches; refreshStatus
                            // then derives the row status from the task or its absence.
                            val bean = BatchDownloadBean(downloadTask, resp)
                            bean.refreshStatus()
                            batchDownloadBeanList.add(bean)
                        }
                    }
                    // Called on every result, so an all-filtered list also shows the empty view.
                    showEmpty(batchDownloadBeanList)
                    mAdapter.setList(batchDownloadBeanList)
                }

                queryCourseTaskViewModel.failureLiveData.observe(viewLifecycleOwner) { msg: String? ->
                    YXTLog.i(TAG, "failureLiveData $msg")
                    ToastUtil.showToastDialog(context, R.string.network_failed)
                    // On failure the list is cleared, which shows the empty view; tapping it
                    // retries the query.
                    val batchDownloadBeanList: MutableList<BatchDownloadBean> = ArrayList()
                    showEmpty(batchDownloadBeanList)
                    mAdapter.setList(batchDownloadBeanList)
                }
                queryCourseTaskViewModel.queryCourseTask(groupId, packageId)
            }
        }
    }

    /**
     * Linear scan where the first record with the same fileId wins. Returns null when no record
     * exists, which later makes a retry start a brand-new cache download.
     */
    private fun getDownloadTask(downloadTaskList: ArrayList<DownloadTask>, resp: CourseTaskBean): DownloadTask? {
        for (task in downloadTaskList) {
            if (task.getFileId() == resp.getFileId()) {
                return task
            }
        }
        return null
    }

    fun initView(view: View) {
        initBackBtn(view)
        initMyDownload(view)
        mRecyclerView = view.findViewById(R.id.slv_cache_list)
        mRecyclerView.layoutManager = LinearLayoutManager(mRecyclerView.context, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.adapter = mAdapter
        mAdapter.setOnClickListener(object : BatchDownloadAdapter.OnClickListener {
            // The adapter asks this before acting on a row; the dialog appears only when the
            // bottom bar reports no room, and the returned flag decides whether the adapter goes
            // on.
            override fun checkStorageAvailable(view: View, item: BatchDownloadBean): Boolean {
                val available = mBottomBar.storageAvailable()
                if (!available) {
                    StorageUnavailableDialog(requireContext()).apply {
                        setTitle(R.string.insufficient_available_space)
                        setContent(R.string.download_no_available_storage_dialog_content)
                        show()
                    }
                }
                return available
            }

            override fun onRetry(view: View, item: BatchDownloadBean) {
                // When offline, the row is marked failed (3) and no download is attempted.
                if (!NetworkUtils.isNetworkConnected(requireContext())) {
                    ToastUtil.showToastDialog(activity, R.string.network_failed)
                    item.status = BatchDownloadBean.STATUS_DOWNLOAD_ERROR
                    mAdapter.notifyItemChanged(mAdapter.getItemPosition(item))
                    return
                } else {
                    ToastUtil.showShort(context, R.string.download_toast_file_added)
                }
                // The file path is taken for file rows, before canCache is considered.
                if (isFileRow(item)) {
                    downloadFile(item)
                } else if (item.downloadCourseBean.canCache()) {
                    // A cache row without a record has never been requested, so a new cache
                    // request is made instead of resuming.
                    if (item.downloadTask == null) {
                        downloadCourse(item)
                    } else {
                        val downloadTask: DownloadTask? = item.downloadTask
                        downloadTask?.let {
                            // Status 1 is shown before any of the resume branches run.
                            item.status = BatchDownloadBean.STATUS_DOWNLOADING
                            mAdapter.notifyItemChanged(mAdapter.getItemPosition(item))
                            // For download statuses 5 and 7, a zip that exists with completedSize
                            // equal to totalSize is finished without re-downloading. Otherwise the
                            // task is re-added with its stored path, name, URL, id, size, extra
                            // and fileId, and then started. Any other status requests a new
                            // download URL for the task's id.
                            if (downloadTask.downloadStatus == 5 ||
                                downloadTask.downloadStatus == 7
                            ) {
                                if (LocalCacheUtil.isZipFileExists(downloadTask) && (downloadTask.getCompletedSize() == downloadTask.getTotalSize())) {
                                    LocalCacheUtil.getInstance().downloadCompleted(downloadTask)
                                } else {
                                    // The row keeps the task returned by addDownloadTask, so later
                                    // listener updates are matched against it.
                                    item.downloadTask = LocalCacheUtil.getInstance().downloadManager.addDownloadTask(
                                        downloadTask.getSaveDirPath(), downloadTask.getFileName(),
                                        downloadTask.getUrl(), downloadTask.getId(), downloadTask.getTotalSize(), downloadTask.getExtra(), downloadTask.fileId
                                    )
                                    LocalCacheUtil.getInstance().downloadManager.startTask(downloadTask)
                                }
                            } else {
                                LocalCacheUtil.getInstance().getDownloadUrl(downloadTask.getId(), downloadTask.fileId, null)
                            }
                        }
                    }
                }
            }

            override fun onSelectChanged(selectedSize: Int, maxSize: Int) {
                mBottomBar.onSelectCoursesChanged(selectedSize, maxSize)
            }

            override fun onBatchDownload(list: List<BatchDownloadBean>) {
                handleBatchDownload(list)
            }
        })
        mEmptyLl = view.findViewById(R.id.ll_empty)
        // Registered here so cache events reach the adapter as soon as the list exists.
        registerLocalCacheListener()
        initBottomBar(view)
    }

    override fun onResume() {
        super.onResume()
        YXTLog.i(TAG, "onResume")
        // Registering again on each resume makes this fragment's listener current even if another
        // was set while it was in the background.
        registerLocalCacheListener()
    }

    override fun onDestroy() {
        // Cleared before super so the singleton stops calling back into this fragment and its
        // views.
        LocalCacheUtil.getInstance().setOnBatchDownloadListener(null)
        super.onDestroy()
    }

    private fun registerLocalCacheListener() {
        LocalCacheUtil.getInstance().setOnBatchDownloadListener(object : OnBatchDownloadListener {
            override fun onDownloading(task: DownloadTask?) {
                YXTLog.i(TAG, "Downloading cache file. id: " + task?.getId() + ", url: " + task?.getUrl() + ",downloadStatus: " + task?.downloadStatus)
            }

            override fun onCompleted(task: DownloadTask?) {
                YXTLog.i(TAG, "Download cache file completed. id: " + task?.getId() + ", url: " + task?.getUrl() + ",downloadStatus: " + task?.downloadStatus)
                // A finished cache uses disk space, so the bottom bar's free-space figure is
                // refreshed along with the row.
                mAdapter.updateItem(task)
                mBottomBar.refreshAvailableStorageSpace()
            }

            override fun onError(task: DownloadTask?, code: Int) {
                YXTLog.i(TAG, "Download cache file failed. id: " + task?.getId() + ", url: " + task?.getUrl() + ",downloadStatus: " + task?.downloadStatus + ",code: " + code)
                // Every code updates the row. Code 7 also switches the bottom bar into its
                // insufficient-storage state; 5 and 6 are handled the same as the default.
                when (code) {
                    5, 6 -> {
                        mAdapter.updateItem(task)
                    }

                    7 -> {
                        //可用存储不足
                        mAdapter.updateItem(task)
                        mBottomBar.setStorageInsufficient()
                    }

                    else -> {
                        mAdapter.updateItem(task)
                    }
                }
            }
        })
    }
    /**
     * Counts only file rows whose file already exists on disk. If there are any, the user chooses:
     * continue (download everything, with new names generated for clashes), skip, or cancel (reset
     * selection). Example: 5 selected with 2 files present gives a message carrying 2, and skip
     * downloads the other 3.
     */
    private fun handleBatchDownload(selectedItems: List<BatchDownloadBean>) {
        if (selectedItems.isEmpty()) {
            return
        }
        val downloadedCount = countDownloadedFileItems(selectedItems)
        if (downloadedCount > 0) {
            DialogUtil.showVerticalActionsDialog(
                requireContext(),
                getString(R.string.download_batch_duplicate_message, downloadedCount),
                listOf(
                    VerticalActionItem(getString(R.string.download_batch_duplicate_continue), true) {
                        startBatchDownload(selectedItems)
                    },
                    VerticalActionItem(getString(R.string.download_batch_duplicate_skip)) {
                        // Skip removes only file rows already on disk; cache rows always stay.
                        val filteredItems = selectedItems.filterNot { item ->
                            item.downloadCourseBean.canDownload() && isFileAlreadyDownloaded(item)
                        }.toMutableList()
                        startBatchDownload(filteredItems)
                    },
                    VerticalActionItem(getString(R.string.commonui_cancel)) {
                        mAdapter.refreshSelectionState()
                    }
                )
            )
        } else {
            startBatchDownload(selectedItems)
        }
    }

    /**
     * If skip removed every item, the selection is reset and nothing is downloaded.
     */
    private fun startBatchDownload(selectedItems: List<BatchDownloadBean>) {
        if (selectedItems.isEmpty()) {
            mAdapter.refreshSelectionState()
            return
        }
        ToastUtil.showShort(context, R.string.download_toast_file_added)
        // Rows are marked downloading before any download starts, so the list updates at once.
        mAdapter.markItemsDownloading(selectedItems)
        // Shared across the whole loop so that two rows building the same name in one batch can be
        // given distinct target names.
        val reservedFileNames = linkedSetOf<String>()
        selectedItems.forEach { bean ->
            if (isFileRow(bean)) {
                val targetFileName = resolveTargetFileName(bean, reservedFileNames)
                downloadFile(bean, targetFileName)
            } else {
                // This is not a file row, so only the cache branch of downloadItem can run.
                // Rows that cannot be cached are left as marked.
                downloadItem(bean)
            }
        }
    }

    /**
     * The set is passed so that names picked earlier in the same batch are taken into account when
     * choosing this one.
     */
    private fun resolveTargetFileName(item: BatchDownloadBean, reservedNames: MutableSet<String>): String {
        return MyDownloadFileStorage.generateAvailableFileName(
            requireContext(),
            getDownloadFileName(item),
            reservedNames
        )
    }

    private fun getDownloadFileName(item: BatchDownloadBean): String {
        val downloadCourseBean = item.downloadCourseBean
        return FileUtil.buildDownloadFileName(
            downloadCourseBean.getTitle() ?: "",
            downloadCourseBean.getFileCommon()?.getLocation(),
            null
        )
    }

    /**
     * Cache rows return false, so they are never counted or skipped as duplicates.
     */
    private fun isFileAlreadyDownloaded(item: BatchDownloadBean): Boolean {
        if (!isFileRow(item)) {
            return false
        }
        return MyDownloadFileStorage.isFileDownloaded(requireContext(), getDownloadFileName(item))
    }

    private fun countDownloadedFileItems(selectedItems: List<BatchDownloadBean>): Int {
        return selectedItems.count { isFileAlreadyDownloaded(it) }
    }

    private fun isFileRow(item: BatchDownloadBean): Boolean {
        val bean = item.downloadCourseBean
        val fileLocation = bean.getFileCommon()?.getLocation() ?: getDownloadFileName(item)
        return bean.canDownload() && !FileUtils.isImageFile(fileLocation)
    }

    private fun downloadItem(item: BatchDownloadBean) {
        if (isFileRow(item)) {
            downloadFile(item)
        } else if (item.downloadCourseBean.canCache()) {
            downloadCourse(item)
        }
    }

    /**
     * targetFileName is null on the retry and downloadItem paths, and set only from
     * startBatchDownload. Each call makes its own view model, and the observer is attached before
     * the download starts so the result is not missed. Example: a result of true marks the row 2,
     * and false marks it 3.
     */
    private fun downloadFile(item: BatchDownloadBean, targetFileName: String? = null) {
        YXTLog.i(TAG, "start download file: " + item.downloadCourseBean.getTitle() + ", target: " + targetFileName)
        DownloadFileViewModel().run {
            result.observe(viewLifecycleOwner) { downloaded: Boolean ->
                YXTLog.i(TAG, "file download result: $downloaded")
                if (downloaded) {
                    item.status = BatchDownloadBean.STATUS_DOWNLOADED
                } else {
                    item.status = BatchDownloadBean.STATUS_DOWNLOAD_ERROR
                }
                mAdapter.notifyItemChanged(mAdapter.getItemPosition(item))
            }
            downloadFile(
                item.downloadCourseBean.getTitle(),
                item.downloadCourseBean.getFileCommon()?.getLocation(),
                item.downloadCourseBean.getFileCommon()?.getLocationPath(),
                targetFileName
            )
        }
    }


    /**
     * The request carries only the task's fileId, the type value 4 and the packageId. Every other
     * field is null.
     */
    private fun downloadCourse(item: BatchDownloadBean) {
        YXTLog.i(TAG, "start download course: " + item.downloadCourseBean.getTitle())
        LocalCacheUtil.getInstance().download(
            LocalCacheRequest(
                null,
                null,
                item.downloadCourseBean.getFileId(),
                4,
                null,
                null,
                null,
                item.downloadCourseBean.packageId
            ), object : LocalCacheUtil.OnStartDownloadListener {
                override fun onTaskCreated(task: DownloadTask?) {
                    // Storing the created task lets later listener events and retries find this
                    // row's cache record.
                    item.downloadTask = task
                }

                override fun onStartSuccess() {
                    YXTLog.i(TAG, "start download course success")
                }

                override fun onStartFailed(msg: String?) {
                    YXTLog.i(TAG, "start download course failed")
                    ToastUtil.showToastDialog(activity, R.string.network_failed)
                    // A failure to start is shown on the row as status 3, the same state an
                    // offline retry produces.
                    item.status = BatchDownloadBean.STATUS_DOWNLOAD_ERROR
                    mAdapter.notifyItemChanged(mAdapter.getItemPosition(item))
                }
            }
        )
    }

    private fun initBackBtn(view: View) {
        val backBtn = view.findViewById<View>(R.id.batch_download_fragment_back)
        // Back closes the whole host activity, not just this fragment.
        backBtn.setOnClickListener {
            activity?.finish()
        }
    }

    private fun initMyDownload(view: View) {
        // Launched through launcherActivity so that returning from My Download reloads this list.
        view.findViewById<View>(R.id.batch_download_fragment_my_download).setOnClickListener {
            MyDownloadFragment.launchActivityFrom(requireActivity(), launcherActivity, true)
        }
    }

    private fun initBottomBar(view: View) {
        mBottomBar = view.findViewById(R.id.batch_download_bottom_bar)
        mBottomBar.setListener(object :
            BatchDownloadBottomBar.Listener {
            // Select-all is decided by the adapter, and its result is handed back to the bottom
            // bar to display.
            override fun onSelectAll(isAllSelected: Boolean): BatchDownloadBottomBar.SelectAllResult {
                return mAdapter.onSelectAll(isAllSelected)
            }

            override fun onBatchDownload() {
                // The adapter collects the selected rows and calls back through onBatchDownload
                // into handleBatchDownload.
                mAdapter.onBatchDownload()
            }
        })
    }

    /**
     * The reload click listener is set each time the list is empty. A non-empty list only hides
     * the view, leaving the old listener attached but unreachable.
     */
    fun showEmpty(data: List<BatchDownloadBean?>) {
        val dataSize = data.size
        if (dataSize == 0) {
            mEmptyLl.visibility = View.VISIBLE
            mEmptyLl.setOnClickListener {
                //重新加载
                initData()
            }
        } else {
            mEmptyLl.visibility = View.GONE
        }
    }
}
