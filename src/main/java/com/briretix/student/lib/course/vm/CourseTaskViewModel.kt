/*
 * Backs a course-package screen: it loads the task list, progress, recent study and statistics
 * through Retrofit calls in viewModelScope, and passes each response to a result function on the
 * main thread. Tasks become ExtendedNode items in two steps. convertTaskToNode fills mTaskNodeMap
 * with one node per task or per playback record. convertTaskToTree then links those nodes into
 * top-level rows with divider rows and nested sons. Later passes look nodes up by privateId in
 * that shared map to apply progress, watch limits, locks, numbering and the recent-study mark.
 * Opening a task builds a JSON playlist of its sibling tasks for the web player or enters a live
 * class, and a main-looper Handler re-queries progress every 30 seconds while auto refresh is on.
 */
package com.briretix.student.lib.course.vm

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.briretix.yxt.base.base.BaseViewModel
import cn.briretix.yxt.base.event.SyncEvent
import cn.briretix.yxt.base.liveclass.fastlive.util.EnterFastLiveManager
import cn.briretix.yxt.base.liveclass.util.CheckClassUtil
import cn.briretix.yxt.base.liveclass.util.enterclass.EnterClassManager
import cn.briretix.yxt.base.localserver.LocalWebServer
import cn.briretix.yxt.base.model.CourseTaskBean
import cn.briretix.yxt.base.model.PlayerCloseBean
import cn.briretix.yxt.base.model.PlayerOptionBean
import cn.briretix.yxt.base.navigation.NavgationActivity
import cn.briretix.yxt.base.p403.WebWrapperUtil
import cn.briretix.yxt.base.util.FileCommonUtil
import cn.briretix.yxt.base.util.download.LocalCacheUtil
import cn.briretix.yxt.commonui.dialog.TipsDialog
import cn.briretix.yxt.commonui.dialog.middle.TipsDialogFragment
import cn.briretix.yxt.commonui.widget.extend.ExtendedNode
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.QueryCourseStatisticRequest
import cn.briretix.yxt.http.api.request.QueryCourseTaskProgressRequest
import cn.briretix.yxt.http.api.request.QueryCourseTaskRequest
import cn.briretix.yxt.http.api.request.QueryLastStudyRequest
import cn.briretix.yxt.http.api.response.LocalCacheInfo
import cn.briretix.yxt.http.api.response.ProgressResponse
import cn.briretix.yxt.http.api.response.UnReadQaNumResp
import cn.briretix.yxt.http.model.ClassDetailBean
import cn.briretix.yxt.http.model.course.CourseStatisticBean
import cn.briretix.yxt.http.model.course.CourseTaskProgressBean
import cn.briretix.yxt.http.model.event.PlayerListEvent
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.app.YxtAppUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.web.url.SingleUrlGetter
import com.google.gson.Gson
import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.R
import com.briretix.student.lib.course.model.CoursePackageBean
import com.briretix.student.lib.course.model.LastStudyBean
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the course tree and its lookup map across several request/convert cycles, so the convert
 * methods depend on mTaskNodeMap already being filled by convertTaskToNode for the same task list;
 * clear empties that state before a reload.
 */
class CourseTaskViewModel : BaseViewModel() {
    internal val TAG = CourseTaskViewModel::class.java.simpleName
    companion object {
        private const val WHAT_REFRESH_PAGE = 0
        /**
         * Interval in milliseconds between periodic progress refreshes, so 30000 means one
         * progress query every 30 seconds while auto refresh runs.
         */
        const val DELAY_DURATION_REFRESH = 30000L
        const val TYPE_COURSE_ITEM = 0 // 课程内容
        const val TYPE_COURSE_ITEM_DIVIDE = 1 // 内容分割线
        const val TYPE_DIVIDE_TOP = 0 // 最上面的分割线
        const val TYPE_DIVIDE_CENTER = 1 // 目录跟目录间的分割线
        const val TYPE_DIVIDE_BOTTOM = 2 // 最下面的分割线
        const val STATUS_COLLECTED = 1  //已收藏
        const val STATUS_COLLECT_CANCEL = 0 //取消收藏
        const val WEB_METHOD_COLLECT = "playerCollect" // 收藏
        const val WEB_METHOD_DOWNLOAD = "playerDownload" // 下载
        const val SERIAL_NUMBER_NO = 0 // 不显示序号
        const val SERIAL_NUMBER_COURSE = 1 // 显示课程序号
        const val SERIAL_NUMBER_DIRECTORY = 2 // 显示目录序号
    }

    /**
     * Each LiveData below is an output for the UI; methods that run on the main thread use value
     * or setValue, while updateRecentStudyNodes and judgeIsNeedStartServer use postValue.
     */
    val mPackageList = MutableLiveData<List<CoursePackageBean>>()
    val mCourseTaskList = MutableLiveData<List<ExtendedNode<CourseTaskBean>>>()
    /**
     * Points at the node last marked as recent study, set directly by setRecentStudy and posted by
     * updateRecentStudyNodes after a server lookup.
     */
    var mRecentStudyNode: MutableLiveData<ExtendedNode<CourseTaskBean>> = MutableLiveData()
    val mNeedStartServer = MutableLiveData<Boolean>()

    val mCurPageNum = MutableLiveData<Int>() // 当前请求的页码

    val mCourseStatistic = MutableLiveData<List<ProgressResponse>>() // 查询课程统计
    val mUnreadData = MutableLiveData<List<UnReadQaNumResp>>() // 未读数字
    /**
     * Holds the custom-learn flag read by isShowMasteredStudy, where only the value 1 turns on the
     * mastered-content view.
     */
    var mCustomLearn : MutableLiveData<Int> = MutableLiveData()

    /**
     * Created on the main looper in initViewModel, so refresh messages and the progress queries
     * they start are always handled on the UI thread.
     */
    private var mTimerHandler: TimerHandler? = null // 定时器
    private var mLocalWebServer: LocalWebServer? = null
    /**
     * Set by unshown progress callers and reset to null at the end of convertProgressToTree, so a
     * non-null value means progress has arrived but has not yet been applied to the tree.
     */
    var mCourseTaskProgress: CourseTaskProgressBean? = null // 课程章节的任务进度
    /**
     * Only serverStartupSuccessed and serverStartupFailed change this flag, and playCommonTask
     * only offers locally cached files to the player while it is true.
     */
    private var mIsServerStarted = false // 服务是否启动
    /**
     * Running counter for SERIAL_NUMBER_COURSE numbering; because it is a field and not a local,
     * numbers continue across directories and recursive calls.
     */
    internal var mTaskIndex = 0 // 任务排序序号
    var mNumType = SERIAL_NUMBER_NO // 序号类型 0:不显示 1:课程序号 2:目录序号
    var mTotal = 0
    var mPageNum = 0 // 最新查询的页码
    var mPageSize = 20 // 每页条数
    var mPackageId = 0 // 包id
    var mGroupId = 0 //课程id
    var treeNode : List<ExtendedNode<CourseTaskBean>>? = null
    /**
     * Keys are privateId strings: a plain task id such as "42", or "taskId_recordFileId" such as
     * "42_f1" for a playback record split into its own node. Being a LinkedHashMap, iteration in
     * convertProgressToTree, queryTaskByLevel and setRecentStudy follows the order
     * convertTaskToNode inserted the nodes.
     */
    internal val mTaskNodeMap: MutableMap<String, ExtendedNode<CourseTaskBean>> =
        LinkedHashMap<String, ExtendedNode<CourseTaskBean>>()//为了方便查找数据,保存每个节点为一个map,注意如果是录播内容,privateId=课程id_子内容id,是一条,录播课程id是根据record计算的多条
    /**
     * Consumed once: the progress passes apply it and then set it to null, and playTask also
     * clears it at its end, so a stale close event is not applied twice.
     */
    var mPlayerCloseBean: PlayerCloseBean? = null // P403返回的最新播放进度
    var mEnableLocked = false // 锁序接口
    var mAllCacheInfoData: List<LocalCacheInfo>? = null // 所有缓存数据
    /**
     * Progress is a percentage, so 100 means a task is finished; updateLockToTree unlocks tasks
     * that reach it.
     */
    private val maxProgress = 100
    /**
     * Ordered task ids used by updateLockToTree; the first unfinished id in this order is the one
     * left open.
     */
    internal val mWatchSort = ArrayList<Int>()
    var mShowAllMastered: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * When true, playCommonTask keeps already-mastered items in the playlist even when the
     * hide-mastered setting is on.
     */
    var mShowAllMasteredTemp = false //是否查看全部掌握内容
    var mIsSettingRecentStudy = false

    init {
        initViewModel()
    }

    private fun initViewModel(){
        val looper = Looper.getMainLooper()
        // The Handler is bound to the main looper so handleMessage can touch LiveData and start
        // coroutines without switching threads.
        mTimerHandler = TimerHandler(looper)
        mLocalWebServer = LocalWebServer()
    }

    /**
     * Combines two per-record remaining watch counts. For example (3, 5) gives 5, (-1, 5) gives
     * -1, and (0, 4) gives 4. That last case matters because convertProgressToTree starts its
     * running value at 0.
     */
    private fun mergeWatchLimit(temp : Int, curData : Int) : Int{
        // -1 表示无限制，否则取较大的次数
        if(temp==-1||curData==-1){
            return -1
        }else{
            return Math.max(temp,curData)
        }
    }

    /**
     * Starts queryCoursePackageJob in viewModelScope, so the work is cancelled when this ViewModel
     * is cleared.
     */
    fun queryCoursePackage(searchKey : String, searchQuitCourse : Boolean?){
        viewModelScope.launch {
            queryCoursePackageJob(searchQuitCourse, this@CourseTaskViewModel, searchKey)
        }
    }

    //查询课程任务
    fun queryCourseTask() {
        YXTLog.i(TAG, "Start query course task success.")
        // The network call runs in viewModelScope; only the result handling switches to
        // Dispatchers.Main, where the result function can update LiveData with value.
        viewModelScope.launch {
            try {
                YXTLog.i(TAG, "Open coroutine for query course task.")
                val request = QueryCourseTaskRequest(mGroupId, mPackageId)
                val service = RetrofitHelper.getHttpService()
                val courseTaskResponse = service.getCourseTask(request)
                withContext(Dispatchers.Main){
                    queryCourseTaskResult(
                        this@CourseTaskViewModel,
                        courseTaskResponse
                    )
                }
            } catch (e: Exception) {
                // Any exception, whether network, parsing or from the result handler itself, ends
                // in the empty-package tip for the current role.
                showEmpty(getPackageEmptyTip())
                YXTLog.e(TAG, "Query course task failed. $e")
            }
        }
    }

    //查询课程任务进度
    fun queryCourseTaskProgress(ids : ArrayList<Int>?) {
        viewModelScope.launch {
            try {
                val request = QueryCourseTaskProgressRequest(mGroupId, mPackageId, ids)
                val service = RetrofitHelper.getHttpService()
                val courseTaskProgressResponse = service.getCourseTaskProgress(request)
                withContext(Dispatchers.Main){
                    // The ids are passed along with the response so the result handler knows
                    // whether this was a full or a partial refresh.
                    queryCourseTaskProgressResult(
                            courseTaskProgressResponse,
                            ids,
                            this@CourseTaskViewModel
                    )
                }
            } catch (e: Exception) {
                YXTLog.e(TAG, "Query course task progress failed. $e")
            }
        }
    }

    //查询近期学习
    internal fun queryRecentStudy() {
        viewModelScope.launch {
            try {
                val request = QueryLastStudyRequest(mPackageId)
                val service = RetrofitHelper.getHttpService()
                val lastStudyResponse = service.getLastStudy(request)
                withContext(Dispatchers.Main){
                    queryRecentStudyResult(
                        lastStudyResponse,
                        this@CourseTaskViewModel
                    )
                }
            } catch (e: Exception) {
                YXTLog.e(TAG, "Query course task progress failed. $e")
            }
        }
    }

    //设置浏览进度
    fun setProgress(fileId: String?, isLive: Boolean){
        // Runs setProgressJob in the ViewModel scope; playTask and enterLiveClass call this only
        // for students, right before setRecentStudy.
        viewModelScope.launch {
            setProgressJob(fileId, isLive, this@CourseTaskViewModel)
        }
    }

    //查询课程详情
    private fun queryClassDetail(activity: FragmentActivity?, liveclassId: Int, node: ExtendedNode<CourseTaskBean>) {
        // Looks up the live class and then hands the node and activity to queryClassDetailJob,
        // which leads to enterLiveClass.
        viewModelScope.launch {
            queryClassDetailJob(liveclassId, this@CourseTaskViewModel, node, activity)
        }
    }

    //查询课程统计信息
    fun queryCourseStatistic(
            taskId: Int = 0,
            recordFileId: String = "",
            pageNum: Int,
            pageSize: Int
    ) {
        viewModelScope.launch {
            try {
                val request = QueryCourseStatisticRequest(
                    mGroupId, mPackageId, taskId, recordFileId, pageNum, pageSize)
                val service = RetrofitHelper.getHttpService()
                val queryCourseStatisticResponse = service.queryCourseStatistic(request)
                withContext(Dispatchers.Main){
                    queryCourseStatisticResult(this@CourseTaskViewModel, queryCourseStatisticResponse)
                }
            } catch (e: Exception) {
                YXTLog.e(TAG, "Query course statistic failed. $e")
            }
        }
    }

    // 转换课程列表为节点
    internal fun convertTaskToNode(
            t: List<CourseTaskBean>
    ): List<ExtendedNode<CourseTaskBean>> {
        val tasks = ArrayList<ExtendedNode<CourseTaskBean>>()
        for ((taskIndex, bean) in t.withIndex()) {
            // Live tasks of type 2 and 3 keep their records inside the bean, because playTask
            // later picks a record from them with applySelectedRecord; other task types are split
            // into one node per record below.
            if (bean.getRecords().isNullOrEmpty() || bean.getType() == 2 || bean.getType() == 3) {
                // 类型2、3且有回放记录时作为单个节点
                if (!bean.getRecords().isNullOrEmpty()) {
                    bean.setPrivateId(bean.getId().toString())
                    // For a live task with records, the task's own fileId is copied into
                    // liveClassFileId before the node is stored.
                    bean.setLiveClassFileId(bean.getFileId())
                    bean.setTypeMark(
                        bean.getFileType(
                            MainApplication.getApplication(),
                            bean.getType()
                        )
                    )
                    val node = ExtendedNode(bean, taskIndex)
                    tasks.add(node)
                    mTaskNodeMap.put(bean.getPrivateId(), node)
                    continue
                }

                bean.setPrivateId(bean.getId().toString())
                bean.setTypeMark(
                    bean.getFileType(
                        MainApplication.getApplication(),
                        bean.getType()
                    )
                )
                val node = ExtendedNode(bean, taskIndex)
                tasks.add(node)
                mTaskNodeMap.put(bean.getPrivateId(), node)
                continue
            }

            // From here each record becomes its own CourseTaskBean. It keeps the parent task's id,
            // parentId, times and study flags, and takes the record's fileId, permission, file
            // info and type.
            val records = bean.getRecords()
            val size = records?.size ?: 0
            records?.forEachIndexed { index, record ->
                val recordSize = index + 1
                // 保存每个回放的父节点和序号
                val recordTitle = StringBuilder()
                //录播回放
                if (size <= 1) {
                    recordTitle.append(MainApplication.getApplication().getResources()
                        .getString(R.string.watch_back)).append("-")
                } else {
                    recordTitle.append(MainApplication.getApplication().getResources()
                        .getString(R.string.watch_back)).append("-").append(recordSize).append("-")
                }
                val recordBean = CourseTaskBean(
                    bean.getId(),
                    recordTitle.append(record.getTitle()).toString(),
                    record.getFileId(),
                    0,
                    bean.getOrgId(),
                    bean.getPackageId(),
                    bean.getParentId(),
                    record.getPermission(),
                    bean.getStartTime(),
                    bean.getEndTime(),
                    bean.getType(),
                    FileCommonUtil.toTaskValidTime(bean.getValidTime()),
                    record.getFileCommon(),
                    arrayListOf(record),
                    0,
                    0,
                    bean.getNeedStudy(),
                    bean.getStudyCount(),
                    bean.isViewForbidden(),
                    0,
                    "${bean.getId()}_${record.getFileId()}",
                    recordRecordType = record.getType(),
                    recordIndex = index
                )
                recordBean.setTypeMark(
                    recordBean.getFileType(
                        MainApplication.getApplication(),
                        record.getType()
                    )
                )
                val node = ExtendedNode(recordBean, taskIndex)
                tasks.add(node)
                mTaskNodeMap.put(recordBean.getPrivateId(), node)
            }
        }

        return tasks
    }

    // 转换节点列表为树结构
    internal fun convertTaskToTree(
            t: List<ExtendedNode<CourseTaskBean>>
    ): List<ExtendedNode<CourseTaskBean>> {
        val tasks = ArrayList<ExtendedNode<CourseTaskBean>>()
        var groupIndex = -1
        var groupId = 0
        var currentGroup: ExtendedNode<CourseTaskBean>? = null

        t.forEachIndexed { index, element ->
            if (element.data.getParentId() <= 0) {
                // Reusing the stored node keeps the instance shared with mTaskNodeMap, so later
                // progress and lock updates done through the map show up in the tree.
                mTaskNodeMap[element.data.getPrivateId()]?.let { currentGroup = it }
                currentGroup?.data?.let { groupIndex = it.getRecordIndex() }
                // groupIndex is the record index of the top-level node, so a record node with
                // index 1 or more continues the previous record's group without a new divider;
                // plain tasks have index 0 and always get one.
                if (groupIndex <= 0) {
                    currentGroup = ExtendedNode<CourseTaskBean>(null, index).also {
                        it.viewType = TYPE_COURSE_ITEM_DIVIDE
                        // Only the divider before the first top-level group (groupId still 0) is
                        // the top style; later ones are center dividers between directories.
                        if (groupId <= 0) {
                            it.divideType = TYPE_DIVIDE_TOP
                        } else {
                            it.divideType = TYPE_DIVIDE_CENTER
                        }
                        it.isExtended = true
                        it.layerLevel = 0
                    }
                    tasks.add(currentGroup!!)
                }

                mTaskNodeMap[element.data.getPrivateId()]?.let { currentGroup = it }
                val treeIds = queryTreeIds(element.data.getPrivateId())
                currentGroup?.data?.setTreeIds(treeIds)
                // Directories (task type 1) start collapsed and every other node starts expanded;
                // updateRecentStudyNodes later expands the directories on the recent-study path.
                currentGroup?.isExtended = !element.data.isTaskType(1)
                if (groupIndex <= 0) currentGroup?.divideType = TYPE_DIVIDE_CENTER
                currentGroup?.layerLevel = 0
                currentGroup?.let { tasks.add(it) }
                groupId += 1
            } else {
                val temp = mTaskNodeMap[element.data.getParentId().toString()]
                val treeIds = queryTreeIds(element.data.getPrivateId())
                element.data.setTreeIds(treeIds)

                // The node added to the parent is the instance from the map, not element. The list
                // from convertTaskToNode holds those same instances, so both refer to one object.
                currentGroup = mTaskNodeMap[element.data.getPrivateId()]
                currentGroup?.isExtended = !element.data.isTaskType(1)
                if (treeIds != null && currentGroup != null) {
                    // Depth follows the ancestor path: treeIds ["3", "7"] for node 7 under
                    // top-level directory 3 gives layerLevel 1.
                    currentGroup!!.layerLevel = treeIds.size - 1
                }

                // A missing parent leaves the node out of the tree entirely, because only
                // top-level nodes are added to tasks directly.
                temp?.getSons()?.add(currentGroup)
            }
        }

        ExtendedNode<CourseTaskBean>(null, t.size).also {
            it.viewType = TYPE_COURSE_ITEM_DIVIDE
            it.isExtended = true
            it.divideType = TYPE_DIVIDE_BOTTOM
            tasks.add(it)
        }

        return tasks
    }

    //根据设置的类型 给每个视频和文档增加序号
     internal fun sortTaskByType(data: ArrayList<ExtendedNode<CourseTaskBean>>?) {
         when(mNumType) {
             SERIAL_NUMBER_COURSE -> {
                 data?.forEach {
                     // 分割线不用加序号
                     if (TYPE_COURSE_ITEM_DIVIDE == it.viewType) {
                         return@forEach
                     }
                     if (it.hasSons()) {
                         sortTaskByType(it.getSons())
                     } else {
                         if (!it.data.isTaskType(1)) {
                             mTaskIndex += 1
                             val title = "$mTaskIndex. ${it.data.getTitle()}"
                             it.data.setTitle(title)
                         }
                     }
                 }
             }
             SERIAL_NUMBER_DIRECTORY -> {
                 var index = 0
                 data?.forEach {
                     // 分割线不用加序号
                     if (TYPE_COURSE_ITEM_DIVIDE == it.viewType) {
                         return@forEach
                     }
                     if (it.hasSons()) {
                         sortTaskByType(it.getSons())
                     } else {
                         if (!it.data.isTaskType(1)) {
                             // The local index restarts at 0 for every list passed in, including
                             // each recursive call, so every directory numbers its own children
                             // from 1.
                             val title = "${++index}. ${it.data.getTitle()}"
                             it.data.setTitle(title)
                         }
                     }
                 }
             }
         }
    }

    //查询上级目录树 包含打开录播目录的fileId格式
    private fun queryTreeIds(privateId: String): List<String>? {
        if(TextUtils.isEmpty(privateId)||mTaskNodeMap.isNullOrEmpty()) return null
        val treeIds = ArrayList<String>()
        var treeId = privateId
        do{
            val node = mTaskNodeMap[treeId]
            node?.data?.let{
                treeIds.add(it.getPrivateId())
                treeId = it.getParentId().toString()
            }
        } while (node != null && node.data.getPackageId() > 0)
        return treeIds.reversed()
    }

    //对课程进度分目录计算课程进度
    internal fun convertProgressToTree(isFirstTime:Boolean, bean: CourseTaskProgressBean?) {
        if (mTaskNodeMap.isNullOrEmpty() || bean == null) {
            return
        }
        val taskProgress = bean.getTaskProgress()
        val progressMap = HashMap<String, CourseTaskProgressBean.ProgressBean?>()
        taskProgress?.forEach {
            // Tasks with per-record progress (rp) also get a fresh record-progress map keyed by
            // record id, which applyPlayerCloseProgress later updates by record fileId.
            if(it.getRp()!=null&&it.getRp()!!.isNotEmpty()){
                progressMap[it.getId().toString()] = it
                val item =  mTaskNodeMap[it.getId().toString()]
                item?.data?.setRecordProgressMap(LinkedHashMap())
                it.getRp()?.forEach{ progressBean ->
                    val id = progressBean.getId()
                    if(id!=null){
                        item?.data?.let{
                            //补充下录播progress
                            it.getRecordProgressMap()?.put(id,progressBean)
                        }
                    }
                }
            }else{
                progressMap[it.getId().toString()] = it
            }
        }
        mTaskNodeMap.forEach {
            val key = it.key
            val node = it.value
            val item = progressMap[key]
            if(item == null){
                if (isFirstTime) {
                    node.data.setProgress(0)
                }
            }else{
                // lp is stored as the last watch position, p as the maximum watched duration and
                // pr as the percentage shown in the list.
                node.data.setLastWatchDuration(item.getLp())
                node.data.setMaxWatchDuration(item.getP())
                node.data.setProgress(item.getPr())
            }
            // p403关闭进度，直接先更新界面
            mPlayerCloseBean?.let { playerBean ->
                if(TextUtils.equals(playerBean.getId(),key)){
                    // 时长为0时进度直接设为100
                    val duration = node.data.getFileCommon()?.getDuration()?:0
                    // Items with no duration, such as documents, count as fully done once opened:
                    // the directories above are updated first and then the node is set to 100.
                    if ( duration <= 0) {
                        updateDirectoryProgress(node.data,maxProgress)
                        node.data.setProgress(maxProgress)
                        mPlayerCloseBean = null
                        return@let
                    }
                    if(playerBean.getProgressParams()==null){
                        return@let
                    }
                    val lastProgress = playerBean.getProgressParams()?.getLastProgress() ?: 0
                    // The watched maximum is capped at the file duration, so a reported 700 on a
                    // 600-second file counts as 600.
                    val maxProgress = playerBean.getProgressParams()?.let { params ->
                        if (params.getProgress() > duration) duration else params.getProgress()
                    } ?: 0
                    node.data.setLastWatchDuration(lastProgress)
                    node.data.setMaxWatchDuration(maxProgress)
                    // Rounds up to whole percent: 450 of 600 seconds gives exactly 75, while 451
                    // gives 75.17 and becomes 76.
                    val progress = Math.ceil(maxProgress * 100.0 / duration).toInt()
                    // This must come before setProgress on the node, because
                    // updateDirectoryProgress reads the node's old progress to work out how much
                    // each parent changes.
                    updateDirectoryProgress(node.data,progress)
                    node.data.setProgress(progress)
                    YXTLog.i(TAG, "Progress of server. ${Gson().toJson(item)}")
                    YXTLog.i(TAG, "Watch time of web player. ${Gson().toJson(mPlayerCloseBean)}")
                    YXTLog.i(TAG, "Progress of web player. ${Gson().toJson(node.data)}")
                    mPlayerCloseBean = null
                }
            }
        }

        // Covers a close event whose id did not match any node key above, such as a playback
        // record found only in its task's record-progress map.
        if(applyPlayerCloseProgress()){
            mPlayerCloseBean = null
        }

        val taskWatchLimit = bean.getTaskWatchLimit()
        val watchLimitMap = HashMap<String, CourseTaskProgressBean.TaskWatchLimit?>()
        // For tasks split into records, the task's limit is merged from its records using
        // mergeWatchLimit: limits 3 and 5 give 5, and any -1 gives -1 (unlimited). Each record's
        // own count is also kept in the node's record watch-limit map keyed by record fileId.
        taskWatchLimit?.forEach {
            val records = it.getRecords()
            if(!records.isNullOrEmpty()){
                var tempWatch = 0
                val item =  mTaskNodeMap[it.getId().toString()]
                item?.data?.setRecordWatchLimitMap(LinkedHashMap())
                it.getRecords()?.forEach { recordsBean ->
                    item?.data?.getRecordWatchLimitMap()?.put(recordsBean.getFileId(), recordsBean.getAvailWatchTimes())
                    tempWatch = mergeWatchLimit(tempWatch,recordsBean.getAvailWatchTimes())
                }
                val limitBean = CourseTaskProgressBean.TaskWatchLimit(it.getId(),it.getFileId(),tempWatch)
                watchLimitMap[it.getId().toString()] = limitBean
            }else{
                watchLimitMap[it.getId().toString()] = it
            }
        }
        mTaskNodeMap.forEach{
            val key = it.key
            val node = it.value
            val limitBean = watchLimitMap[key]
            if(limitBean != null){
                node.data.setAvailWatchTimes(limitBean.getAvailWatchTimes())
            }
        }
        // 最后将课程进度恢复成初始状态
        mCourseTaskProgress = null
    }

    /**
     * Runs only when lock ordering is enabled. It marks every listed task as lockable, gives the
     * first one lock state 1 and all later ones state 2, so initially only the first task in the
     * order is open.
     */
    internal fun convertLockToTree(watchSort: ArrayList<Int>?) {
        if(!mEnableLocked || watchSort.isNullOrEmpty()) return
        watchSort.forEachIndexed{ index, it ->
            val node = mTaskNodeMap[it.toString()]
            node?.data?.let{
                it.setShowLock(true)
            }
            if (index <= 0) {
                node?.data?.setLockState(1)
            } else {
                node?.data?.setLockState(2)
            }
        }
    }

    /**
     * Recomputes locks from current progress. Finished tasks get state 0, the first unfinished one
     * gets 1, and the rest get 2. For progress [100, 40, 0] the states are 0, 1, 2, so finishing a
     * task opens the next one.
     */
    internal fun updateLockToTree(){
        if(mWatchSort.isEmpty()){return}
        var order = 0
        var progress = 0
        mWatchSort.forEach{
            val node = mTaskNodeMap[it.toString()]
            // A task id missing from the map keeps the progress of the previous task in the order
            // when deciding its lock state.
            node?.data?.getProgress()?.let{
                progress = it
            }
            if(progress>=maxProgress){
                node?.data?.setLockState(0)
            }else{
                if (order <= 0) {
                    node?.data?.setLockState(1)
                } else {
                    node?.data?.setLockState(2)
                }
                order += 1
            }
        }
    }

    /**
     * Resolves the server's last-studied entry to a node. It first tries the plain task id, and if
     * that fails it tries the record key "taskId_recordFileId". A plain task hit also selects the
     * matching record inside the task, which matters for live tasks that keep their records. In
     * both cases the node's ancestor path is marked and expanded.
     */
    internal fun updateRecentStudyToTree(bean: LastStudyBean?) {
        var nodeId = bean?.getTaskId().toString()
        var node = mTaskNodeMap[nodeId]
        if (node == null) {
            nodeId = if(!TextUtils.isEmpty(bean?.getRecordFileId())){"${bean?.getTaskId()}_${bean?.getRecordFileId()}"}else{nodeId}
            node = mTaskNodeMap[nodeId]
            val treeIds = node?.data?.getTreeIds()
            if(node != null && treeIds!=null){
                updateRecentStudyNodes(treeIds,node)
            }
            return
        }
        node.data.updateSelectedRecordByFileId(bean?.getRecordFileId())
        val treeIds = node.data.getTreeIds()
        if(treeIds!=null){
            updateRecentStudyNodes(treeIds,node)
        }
    }

    /**
     * Marks and expands every node on the path from the top directory down to curNode, then
     * reposts the same list so observers redraw with the new expansion state. postValue lets this
     * run from any thread.
     */
    private fun updateRecentStudyNodes(treeIds: List<String>, curNode: ExtendedNode<CourseTaskBean>){
        treeIds.forEach{ treeNodeId ->
            val treeNode = mTaskNodeMap[treeNodeId]
            treeNode?.data?.setRecentStudy(true)
            treeNode?.isExtended = true
        }

        mCourseTaskList.postValue(mCourseTaskList.value)
        mRecentStudyNode.postValue(curNode)
    }

    /**
     * 删除不需要学习的节点
     * @param data 树父节点
     * @return 返回删除后的树
     */
    fun deleteNoNeedStudy(data: MutableList<ExtendedNode<CourseTaskBean>>): MutableList<ExtendedNode<CourseTaskBean>> {
        val iterator = data.iterator()

        while (iterator.hasNext()) {
            val node = iterator.next()
            val taskBean = node.data
            // 非分割线节点
            if (taskBean != null) {
                var sons: MutableList<ExtendedNode<CourseTaskBean>>? = null
                if (node.getSons().also { sons = it } != null && !sons.isNullOrEmpty()) {
                    val new = deleteNoNeedStudy(node.getSons())
                    node.setSons(ArrayList(new))
                } else {
                    if (!taskBean.getNeedStudy()) {
                        iterator.remove()
                    }
                }

            }
        }
        return data
    }

    /**
     * Pushes a leaf's progress change up through its ancestors. Each parent's average is rebuilt
     * as (parent% × taskNum − old child% + new child%) / taskNum and rounded up. With a parent at
     * 50% over 4 tasks and a child going from 20 to 100, the parent becomes (200 − 20 + 100) / 4 =
     * 70.
     */
    private fun updateDirectoryProgress(data:CourseTaskBean?,childProgress:Int){
        var originProgress = data?.getProgress()?:0
        var parentTaskId:String? = data?.getParentId()?.toString()
        YXTLog.i(TAG, "Update directory progress. current task progress: $childProgress")
        do{
            val node = parentTaskId?.let {
                mTaskNodeMap.get(it)
            }
            node?.let{
                val item = node.data
                item?.let{bean ->
                    val taskNum = bean.getTaskNum()
                    // The same leaf delta is used at every level, each time divided by that
                    // ancestor's own taskNum.
                    val progress = (bean.getProgress() * taskNum - originProgress + childProgress) * 1.0f / taskNum

                    bean.setProgress(Math.ceil(progress.toDouble()).toInt())
                    parentTaskId = bean.getParentId().toString()

                    YXTLog.i(TAG, "Update directory progress. fileId: ${bean.getFileId()}, name: ${bean.getTitle()}, progress: ${bean.getProgress()}")
                }

            }
        } while (node != null && node.data.getPackageId() > 0)
    }

    /**
     * Writes only the last watch position from the closing player and returns whether a target was
     * found. It first tries the id as a node key; otherwise an id like "42_f1" is split at the
     * first "_" and "f1" is looked up in task 42's record-progress map.
     */
    fun applyPlayerCloseProgress():Boolean{
        mPlayerCloseBean?.let { playerBean ->
            playerBean.getProgressParams()?.let {
                val item = mTaskNodeMap[playerBean.getId()]
                if (item != null && item.data != null) {
                    item.data.setLastWatchDuration(it.getLastProgress())
                    return true
                }
                val taskRecordNodeSeparateIndex = playerBean.getId().indexOf("_")
                if (taskRecordNodeSeparateIndex > 0) {
                    val taskItem = mTaskNodeMap[playerBean.getId().substring(0, taskRecordNodeSeparateIndex)]
                    if (taskItem != null) {
                        val recordNode = taskItem.data?.getRecordProgressMap()
                        if (recordNode != null) {
                            val searchKey = playerBean.getId().substring(taskRecordNodeSeparateIndex + 1)
                            val recordNode = recordNode[searchKey]
                            if (recordNode != null) {
                                recordNode.setLp(it.getLastProgress())
                                return true
                            }

                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Chooses how much progress to re-query after a player closes. With no close data, or when the
     * played task is top-level, everything is refetched. Otherwise only the task's parent
     * directory is refetched, and the result keeps other branches as they were. An unknown id
     * sends an empty id list.
     */
    fun updateCourseTaskProgress(){
        if(mPlayerCloseBean==null || mPlayerCloseBean?.getProgressParams() == null){
            queryCourseTaskProgress(null)
        }else{
            val taskBean = mPlayerCloseBean?.getId()?.let { getCourseTaskById(it) }
            if(taskBean != null && taskBean.getParentId() <= 0){
                queryCourseTaskProgress(null)
            }else{
                val parentIds = ArrayList<Int>()
                taskBean?.let{
                    parentIds.add(it.getParentId())
                }
                queryCourseTaskProgress(parentIds)
            }
        }
    }

    /**
     * Makes node the only recent-study node, both locally and on the server. The reported fileId
     * is the selected record's fileId for a task with ended playback, an empty string when the
     * task has no records, and otherwise the task's own fileId.
     */
    fun setRecentStudy(node: ExtendedNode<CourseTaskBean>){
        for (entry in mTaskNodeMap) {
            entry.value.data.setRecentStudy(false)
        }
        node.data.setRecentStudy(true)
        mIsSettingRecentStudy = true
        mRecentStudyNode.setValue(node)

        val fileId = if(node.data.hasEndedPlayback()){
            node.data.getSelectedRecord()?.getFileId()?:""
        } else {
            val records = node.data.getRecords()
            if(records.isNullOrEmpty()){
                ""
            }else{
                node.data.getFileId()?:""
            }
        }
        // A separate LastStudyViewModel instance is created just to send this update; it is not
        // tied to this ViewModel's scope.
        LastStudyViewModel().setNewCourseRecentStudy(mPackageId, node.data.getId(), fileId)
    }

    //添加收藏
    fun addCollect(privateId: String?, fileId: String?, packageId: Int?): MutableLiveData<Boolean> {
        val liveData = MutableLiveData<Boolean>()
        viewModelScope.launch {
            addCollectJob(fileId, packageId, this@CourseTaskViewModel, privateId, liveData)
        }
        return liveData
    }

    //删除收藏
    fun uncollect(privateId: String?, favId: String?): MutableLiveData<Boolean> {
        val liveData = MutableLiveData<Boolean>()
        viewModelScope.launch {
            uncollectJob(favId, this@CourseTaskViewModel, privateId, liveData)
        }
        return liveData
    }

    //获取未读消息数量
    fun getUnreadNumber(groupIds : List<Int>){
        viewModelScope.launch {
            getUnreadNumberJob(groupIds,this@CourseTaskViewModel)
        }
    }

    /**
     * Opens a task by type. Live tasks (2, 3) play a selected ended-playback record, play their
     * own recorded content, or else look up the live class for entry. Type 6 opens homework, type
     * 5 opens a micro lesson book, and all other types use the common player. Only students have
     * their progress and recent study updated.
     */
    fun playTask(activity: FragmentActivity?, node: ExtendedNode<CourseTaskBean>) {
        when (node.data.getType()) {
            2, 3 -> {
                // For a live task with ended playback, the chosen record is applied first and then
                // turned into a playable bean by its index, so the player gets that record and not
                // the live class.
                if(node.data.hasEndedPlayback()){//有录播
                    node.data.applySelectedRecord()
                    playCommonTask(activity, node.data.getRecordPlayBean(activity?: MainApplication.getApplication(),node.data.getSelectedRecordIndex()))
                    if (LoginRespUtil.isStudent()) {
                        setProgress(node.data.getFileId(),false)
                        setRecentStudy(node)
                    }
                    return
                }else if(node.data.getRecordType()>0){//有录播内容
                    playCommonTask(activity, node.data)
                    if (LoginRespUtil.isStudent()) {
                        setProgress(node.data.getFileId(),false)
                        setRecentStudy(node)
                    }
                    return
                }else{
                    if(TextUtils.isEmpty(node.data.getFileId())){
                        return
                    }
                    //请求直播详情
                    node.data.getFileId()?.let {fileId ->
                        queryClassDetail(activity, fileId.toInt(), node)
                    }
                }
            }
            7 -> {
                playCommonTask(activity, node.data)
                if (LoginRespUtil.isStudent()) {
                    setProgress(node.data.getFileId(), false)
                    setRecentStudy(node)
                }
            }
            6 -> {
                val intent = Intent(activity, NavgationActivity::class.java)
                intent.putExtra("NAV_ID", R.id.fragment_homework)
                // The homework page is opened inside NavgationActivity through a URL built from
                // the group id and the task's fileId, and no view progress is sent for homework.
                intent.putExtra("url_homework",
                    SingleUrlGetter.getHomeworkDetail(activity, mGroupId, null, node.data.getFileId()))
                activity?.startActivity(intent)
                if (LoginRespUtil.isStudent()) {
                    setRecentStudy(node)
                }
            }
            5 -> {//微课本
                playMicroLessonBook(activity, node.data)
                if (LoginRespUtil.isStudent()) {
                    setProgress(node.data.getFileId(), false)
                    setRecentStudy(node)
                }
            }
            else -> {
                playCommonTask(activity, node.data)
                if (LoginRespUtil.isStudent()) {
                    setProgress(node.data.getFileId(), false)
                    setRecentStudy(node)
                }
            }
        }

        mPlayerCloseBean = null
    }

    /**
     * The title is trimmed and URL-encoded before it goes into the preview URL, so spaces and
     * non-ASCII titles survive as a query value; if encoding fails, the raw title is used.
     */
    private fun playMicroLessonBook(activity: FragmentActivity?, bean: CourseTaskBean) {
        var title = bean.getTitle()
        try {
            title = URLEncoder.encode(title?.trim(), "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        val url =
            SingleUrlGetter.minibookPreview(activity, bean.getFileId(), title)
        val intent = Intent(activity, NavgationActivity::class.java)
        intent.putExtra("NAV_ID", R.id.fragment_web)
        intent.putExtra("url", url)
        activity?.startActivity(intent)
    }

    /**
     * Builds the web player's playlist from tasks on the same level as curBean. Each entry is a
     * JSON object with id, title, file and progress fields, plus student-only options. The whole
     * array is URL-encoded and posted as a sticky event, and the index of the current item is sent
     * in the intent.
     */
    private fun playCommonTask(activity: FragmentActivity?, curBean: CourseTaskBean) {
        val intent = Intent()
        val array = JSONArray()
        val temp = ArrayList<JSONObject>()
        var jsonObject: JSONObject? = null
        val taskList = queryTaskByLevel(curBean.getParentId())
        val isStudent = LoginRespUtil.isStudent()
        taskList?.forEachIndexed { _, item ->
            if (item.getStartTime() > System.currentTimeMillis() && isStudent) {
                return@forEachIndexed
            }
            val isQuizOrPaperWork = item.isTaskType(4) || item.isTaskType(5) || item.isTaskType(6)
            val isStudent = LoginRespUtil.getUser()?.isNormalStudent()
            // Items of type 4, 5 or 6 are left out of the playlist for normal students.
            if (isStudent == true && isQuizOrPaperWork) {
                return@forEachIndexed
            }
            var playItem: JSONObject? = null
            // With lock ordering on, only the item being opened is included, so the player cannot
            // move on to tasks that may still be locked.
            if (mEnableLocked) {
                if (curBean.getFileId() == item.getFileId()) {
                    playItem = JSONObject()
                }
            } else {
                 playItem = JSONObject()
            }
            // Reads as playItem == null || (hiding mastered && not showing all && item not needing
            // study), so mastered items are dropped only while the hide setting is on.
            if(playItem == null || SpUtil.isHideCourseMastered() && !mShowAllMasteredTemp && !item.getNeedStudy()){
                return@forEachIndexed
            }
            val cacheInfo = getCacheInfo(item.getFileId())
            // Type 7 tells the player to load from the local server using rootDir and
            // cacheFileDir, and is used only if the file is cached and the server has started.
            // Files with aiStatus 2, and everything else, use type 1.
            if (cacheInfo != null && mIsServerStarted) {
                if (item.getFileCommon()?.getAiStatus() == 2) {
                    playItem.put("type", 1)
                } else {
                    playItem.put("type", 7)
                    playItem.put("rootDir", LocalWebServer.getServerPath())
                    playItem.put("cacheFileDir", LocalWebServer.getServerPath() + cacheInfo.getFilePath())
                }
            } else {
                playItem.put("type", 1)
            }
            // The id is the privateId, so record entries carry "taskId_recordFileId". This is the
            // same key that comes back in a player-close event and is resolved by
            // applyPlayerCloseProgress and getCourseTaskById.
            playItem.put("id", item.getPrivateId()) // 针对录播目录私有ID
            playItem.put("title", item.getTitle())
            playItem.put("fileId", item.getFileId())
            playItem.put("fileType", item.getFileCommon()?.getType())
            playItem.put("lastProgress", item.getLastWatchDuration())
            playItem.put("progress", item.getMaxWatchDuration())
            playItem.put("packageId", item.getPackageId())
            if (LoginRespUtil.isStudent()) {
                playItem.put("opts", getPlayerOptions(item))
                playItem.put("saveWatch", getSaveWatch(item))
                playItem.put("playerOptions", getPlayerOption(item))
            }
            array.put(playItem)
            temp.add(playItem)

            // The current item is matched by fileId; if several entries share it, the last one
            // wins.
            if (curBean.getFileId() == item.getFileId()) {
                jsonObject = playItem
            }

        }
        var selectedPosition = 0
        if (jsonObject != null) {
            // indexOf on temp gives the position of the selected object in the final array,
            // because temp and array receive the same entries in the same order.
            selectedPosition = temp.indexOf(jsonObject!!)
        }
        val playList = try {
            URLEncoder.encode(array.toString(), "utf-8")
        } catch (exception: UnsupportedEncodingException) {
            exception.printStackTrace()
            ""
        }
        // Being sticky, the event stays available until the player screen started next picks it
        // up.
        EventBus.getDefault().postSticky(PlayerListEvent(playList))
        intent.putExtra("p403index", selectedPosition)
        intent.putExtra("P403_LOCAL", true)
        WebWrapperUtil.startP403Player(activity, intent)
    }

    /**
     * Enters a live class after CheckClassUtil allows it. The web path starts the fast-live
     * activity with the task id and the org id, and the native path builds ClassParams including
     * whether the role is an assistant. Picture-in-picture is closed first. When entry is refused,
     * or no detail is available, an error dialog shows the check's message.
     */
    internal fun enterLiveClass(activity: FragmentActivity?, liveinfo: ClassDetailBean?, node: ExtendedNode<CourseTaskBean>) {
        val result = liveinfo?.let { CheckClassUtil.getInstance()?.checkCanEnterByType(activity, it) }
        val timeTable = liveinfo?.getTimeTable()
        var taskId = 0
        // Task id, generation and role type stay 0 when the detail has no timetable.
        var taskGen : Int = 0
        var roleType = 0
        timeTable?.let {
            taskId = it.getTaskId()
            taskGen = it.getTaskGen()?:0
            roleType = it.getRoleType()?:0
        }
        if (result != null && result.getCanEnter()) {
            EventBus.getDefault().post(SyncEvent.CLOSE_PICTURE_IN_PICTURE_MODE)
            if(result.getEnterWeb()){
                activity?.let {
                    //网页直播间
                    YXTLog.i(TAG, "enterFastLive.")
                    EnterFastLiveManager.toFastLiveActivity(it,
                        YxtAppUtil.getOem(),
                        taskId.toString(),
                        liveinfo!!.getOrgId().toString())
                }
            }else{
                val classParams = EnterClassManager.ClassParams( LoginRespUtil.getUserOrgId(), taskId, liveinfo!!.getTopic(), taskGen, CheckClassUtil.getInstance()?.isAssistant(roleType) ?: false)
                YXTLog.i(TAG, "enterClass: params=$classParams")
                EnterClassManager.instance.enterClass(activity, classParams)
            }
            if (LoginRespUtil.isStudent()) {
                setProgress(node.data.getFileId(), false)
                setRecentStudy(node)
            }
        } else {
            showErrorDialog(activity, result?.getErrorMsg())
        }
    }

    //查询同层的课程列表
    private fun queryTaskByLevel(parentId: Int): List<CourseTaskBean>? {
        if(mTaskNodeMap.isNullOrEmpty()) return null
        val allNode = ArrayList<CourseTaskBean>()
        for ((key, value) in mTaskNodeMap) {
            if(parentId == value.data.getParentId()) {
                if(value.data.hasEndedPlayback()){//打开录播文件夹
                    val application = MainApplication.getApplication()
                    value.data.getRecords()?.forEachIndexed { index, _ ->
                        allNode.add(value.data.getRecordPlayBean(application ,index))
                    }
                }else{
                    val checkTask =  value.data.isTaskType(4) || value.data.isTaskType(7) ||
                            value.data.isTaskType(8) ||value.data.isTaskType(9) ||
                            value.data.isTaskType(10)
                    val checkTime = (value.data.getEndTime() <= 0)|| (value.data.getEndTime() > System.currentTimeMillis()) || value.data.isPlayback()
                    if (checkTask && checkTime) {
                        allNode.add(value.data)
                    }
                }
            }
        }
        return allNode
    }

    /**
     * The hasMessages check stops repeated calls from starting several timer loops.
     */
    fun startAutoRefresh() {
        if (mTimerHandler?.hasMessages(WHAT_REFRESH_PAGE) == true) return
        mTimerHandler?.sendEmptyMessageDelayed(WHAT_REFRESH_PAGE, DELAY_DURATION_REFRESH)
    }

    fun stopAutoRefresh() {
        // Removing all callbacks and messages ends the loop, because the next refresh is only
        // scheduled from inside handleMessage.
        mTimerHandler?.removeCallbacksAndMessages(null)
    }

    private inner class TimerHandler constructor(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // Skips the query until both a group and a package are chosen, but keeps the timer
            // running so refresh starts once they are set.
            if (mGroupId > 0 && mPackageId > 0) {
                queryCourseTaskProgress(null)
            }
            // Reschedules itself, so a refresh runs every DELAY_DURATION_REFRESH until
            // stopAutoRefresh removes the pending message.
            mTimerHandler?.sendEmptyMessageDelayed(WHAT_REFRESH_PAGE, DELAY_DURATION_REFRESH)
            YXTLog.i(TAG, "Refresh the page periodically.")
        }
    }

    // 启动本地服务器
    fun startServer() {
        // The server is started only when it reports that it is not running; the outcome arrives
        // later through the listener, not as a return value.
        if (mLocalWebServer?.isRunning() == false) {
            mLocalWebServer?.startServer(MainApplication.getApplication(),
                object :
                    LocalWebServer.onServerStartListener {
                    override fun onStart() {
                        serverStartupSuccessed()
                    }

                    override fun onFailed() {
                        serverStartupFailed()
                    }
                })
        }
    }

    // 停止本地服务器
    fun stopServer() {
        mLocalWebServer?.stopServer()
    }

    // 服务器启动成功
    fun serverStartupSuccessed() {
        mIsServerStarted = true
    }

    // 服务器启动失败
    fun serverStartupFailed() {
        // Reporting false lets the screen stop waiting for the server, and clearing the flag makes
        // playCommonTask fall back to online playback.
        mNeedStartServer.setValue(false)
        mIsServerStarted = false
    }

    /**
     * Linear search of the cached-file list by fileId; it returns null before the cache list has
     * loaded or when nothing matches.
     */
    internal fun getCacheInfo(fileId: String?): LocalCacheInfo? {
        return mAllCacheInfoData?.let {
            it.find { info -> info.getFileId() == fileId }
        }
    }

    fun getPackageEmptyTip(): String {
        // Teachers and assistants see the teaching-material empty tip, and everyone else sees the
        // student version.
        return if (LoginRespUtil.isTeacherOrAssistant() || LoginRespUtil.isAssistant()) {
            MainApplication.getApplication().applicationContext.getString(R.string.tips_no_tlm)
        } else {
            MainApplication.getApplication().applicationContext.getString(R.string.tips_stu_no_tlm)
        }
    }

    /**
     * A package needs a refresh when it would show either the new label or the updated label.
     */
    fun needRefresh(bean: CoursePackageBean): Boolean {
        return showNewLabel(bean) || showUpdateLabel(bean)
    }

    fun showNewLabel(bean: CoursePackageBean):Boolean{
        // For students, a negative last-learn time marks a package as new.
        return (!LoginRespUtil.isTeacherOrAssistant() && !LoginRespUtil.isAssistant()
                && bean.getLastLearnTime() < 0)
    }

    private fun showUpdateLabel(bean: CoursePackageBean):Boolean{
        // For students, a package counts as updated when it has been learned (last-learn time
        // above 0) and its last-learn time is later than its first-learn time.
        return (!LoginRespUtil.isTeacherOrAssistant() && !LoginRespUtil.isAssistant()
                && bean.getLastLearnTime() > 0 && (bean.getLastLearnTime() - bean.getFirstLearnTime()) > 0)
    }

    /**
     * Decides whether the local server is needed. An empty or missing cache list posts false. A
     * missing list is then loaded asynchronously and this method runs again with the result, and a
     * loaded list hands the check to judgeIsNeedStartServerJob. Once the value is true, later
     * calls return at once.
     */
    fun judgeIsNeedStartServer(list:List<ExtendedNode<CourseTaskBean>>,id:Int) {
        if (mNeedStartServer.value == true) return//已确定需要启动服务

        if(mAllCacheInfoData.isNullOrEmpty()){
            mNeedStartServer.postValue(false)
        }

        if (mAllCacheInfoData == null) {
            getAllCacheInfo(list, id)
        } else {
            viewModelScope.launch {
                judgeIsNeedStartServerJob(list,this@CourseTaskViewModel)
            }
        }
    }

    private fun getAllCacheInfo(nodeList: List<ExtendedNode<CourseTaskBean>>, id: Int) {
        LocalCacheUtil.getInstance().getAllCacheInfo(object : LocalCacheUtil.OnGetCacheInfoListener {
            // A null list leaves mAllCacheInfoData null, so the next judgeIsNeedStartServer call
            // will try to load it again.
            override fun onGetCacheInfo(list: List<LocalCacheInfo>?) {
                if (list != null) {
                    mAllCacheInfoData = list
                    judgeIsNeedStartServer(nodeList,id)
                }
            }
        })
    }

    fun showErrorDialog(activity: FragmentActivity?, errorMsg: String?) {
        // Tablets get a TipsDialogFragment shown through the activity's fragment manager, with the
        // message as its tag. Phones get a TipsDialog that closes on an outside touch.
        if (DeviceUtil.isPad()) {
            activity?.supportFragmentManager?.let {
                TipsDialogFragment.newInstance(errorMsg).show(it, errorMsg)
            }
        } else {
            TipsDialog(
                activity,
                R.style.customDialog,
                errorMsg
            ).apply {
                setCanceledOnTouchOutside(true)
                show()
            }
        }
    }

    /**
     * Builds the per-student progress list for the statistics view. Page 0 starts a new list,
     * while later pages start from the current list. Students already in it have their progress
     * replaced, and new ones are added with name and avatar, so loading page 2 extends page 1
     * without duplicating students.
     */
    internal fun convertCourseStatistic(detailBean: CourseStatisticBean?) {
        val progressList = ArrayList<ProgressResponse>()
        if ((mCurPageNum.value ?: 0) > 0) {
            mCourseStatistic.value?.let {
                progressList.addAll(it)
            }
        }

        detailBean?.let { bean ->
            var userId = 0
            var progress = 0.0
            bean.getList()?.forEach {
                var isExist = false

                // A null entry keeps the previous entry's student id and rate.
                it?.let {
                    userId = it.getStudentId()
                    progress = it.getProgressRate()
                }

                for (data in progressList) {
                    if (userId == data.getUserId()) {
                        isExist = true
                        data.setWatchProgress(progress)
                        break
                    }
                }

                if (!isExist) {
                    val progressResponse = ProgressResponse(userId, mGroupId, 0, progress)
                    progressResponse.setName(it?.getStudentName())
                    progressResponse.setCover(it?.getAvatarUrl())
                    progressList.add(progressResponse)
                }
            }
        }
        mCourseStatistic.value = progressList
    }

    /**
     * Builds the player's action buttons. Collect is always present, with status 1 when the file
     * has a favId and 0 otherwise. Download is added when the task can be downloaded or cached.
     * Each option is serialized with Gson and parsed back into a JSONObject so it fits the
     * org.json array.
     */
    private fun getPlayerOptions(bean: CourseTaskBean): JSONArray {
        val playerOptions = ArrayList<PlayerOptionBean>()

        var obtainFavId = 0
        if (!TextUtils.isEmpty(bean.getFileCommon()?.getFavId())) {
            obtainFavId = STATUS_COLLECTED
        }
        //收藏
        playerOptions.add(PlayerOptionBean(WEB_METHOD_COLLECT,
                PlayerOptionBean.OptionBean(WEB_METHOD_COLLECT, bean.getPrivateId(), 0, obtainFavId)))

        //缓存和下载
        if (bean.canDownload() || bean.canCache()) {
            playerOptions.add(
                PlayerOptionBean(WEB_METHOD_DOWNLOAD,
                    PlayerOptionBean.OptionBean(WEB_METHOD_DOWNLOAD, bean.getPrivateId(), 0, 0))
            )
        }

        val options = JSONArray()
        playerOptions.forEach { option ->
            val optionObject = JSONObject(Gson().toJson(option))
            options.put(optionObject)
        }

        YXTLog.i(TAG, "Get player options. result: $options")
        return options
    }

    /**
     * sourceWay 4 is sent with every save-watch object built here, together with the item's fileId
     * and packageId.
     */
    private fun getSaveWatch(bean: CourseTaskBean): JSONObject {
        val saveWatch = JSONObject()
        saveWatch.put("fileId", bean.getFileId())
        saveWatch.put("packageId", bean.getPackageId())
        saveWatch.put("sourceWay", 4)

        YXTLog.i(TAG, "Get save watch. result: $saveWatch")
        return saveWatch
    }

    /**
     * Maps the permission list to player switches: permission 1 turns on fastForward and
     * permission 2 turns on timesSpeed. A task with permissions [2] gets fastForward 0 and
     * timesSpeed 1.
     */
    private fun getPlayerOption(bean: CourseTaskBean): JSONObject {
        val playerOption = JSONObject()
        playerOption.put("fastForward", if (bean.getPermission()?.contains(1) == true) 1 else 0)
        playerOption.put("timesSpeed", if (bean.getPermission()?.contains(2) == true) 1 else 0)

        YXTLog.i(TAG, "Get player option. result: $playerOption")
        return playerOption
    }

    /**
     * Resolves a privateId to a bean. "42" returns task 42 directly. "42_f1" finds task 42 and
     * returns the playable bean for its record f1. Ids such as "_f1" or "42_", or ids whose task
     * is missing, return null.
     */
    fun getCourseTaskById(id:String): CourseTaskBean? {
        //如果本身是(非录播)或者(录播目录),则privateid是独立的,可以直接查到
        mTaskNodeMap[id]?.data?.let{
            return it
        }
        // privateId的分隔符
        val indexOf = id.indexOf("_")
        // 如果不含有有效分隔符，返回null
        if (indexOf <= 0 || indexOf >= id.length - 1) {
            YXTLog.d(TAG, "getCourseTaskById: not a record id, id=$id")
            return null
        }

        // 获取taskId、recordFileId
        val taskId = id.substring(0, indexOf)
        val recordFileId = id.substring(indexOf + 1)
        val taskNode = mTaskNodeMap[taskId]
        val courseTaskBean = taskNode?.data
        if (courseTaskBean == null) {
            YXTLog.w(TAG, "getCourseTaskById: task not found, taskId=$taskId, id=$id")
            return null
        }

        // find recordIndex from task records
        var targetRecordIndex = -1
        // Only the first record with a matching fileId sets the index; the returned lambda result
        // only skips to the next record.
        courseTaskBean.getRecords()?.forEachIndexed { index, record ->
            if (targetRecordIndex < 0 && record.getFileId() == recordFileId) {
                targetRecordIndex = index
                return@forEachIndexed
            }
        }

        // returned CourseTask is not record.
        if (!courseTaskBean.hasEndedPlayback() || targetRecordIndex < 0) {
            YXTLog.w(TAG, "getCourseTaskById: record not available, ended=${courseTaskBean.hasEndedPlayback()}, recordIndex=$targetRecordIndex, id=$id")
            return courseTaskBean
        }

        return courseTaskBean.getRecordPlayBean(MainApplication.getApplication(), targetRecordIndex)
    }

    fun clear() {
        (mCourseTaskList.value as? MutableList<ExtendedNode<CourseTaskBean>>)?.clear()
        mTaskNodeMap?.clear()
        mWatchSort?.clear()
        mPlayerCloseBean = null
    }

    /**
     * Returns the value already cached in mCustomLearn, not the result of this request; the
     * launched job updates mCustomLearn later, so callers that need the fresh value must observe
     * it.
     */
    fun getCustomLearn(packageId: Int): Int{
        viewModelScope.launch {
            getCustomLearnJob(packageId,this@CourseTaskViewModel)
        }
        return mCustomLearn.value?: 0
    }

    /**
     * Removes tasks that need no study and then tidies the dividers left behind. A divider right
     * after another divider is dropped, unless it is the first row of the list. A list holding
     * only one divider is emptied, and the last row is marked as the bottom divider.
     */
    fun convertNoNeedStudyTree(data: MutableList<ExtendedNode<CourseTaskBean>>):MutableList<ExtendedNode<CourseTaskBean>> {
        val tree = deleteNoNeedStudy(data)
        var perNode: ExtendedNode<CourseTaskBean>? = null
        var isTitle = true
        val iterator = tree.iterator()
        //去掉多余的分割线
        while (iterator.hasNext()) {
            val node = iterator.next()
            // Trace for [D, A, D, D, B, D] with D a divider: the first D is kept, A resets the
            // state, the next D is kept, the D after it is removed, B resets, and the last D is
            // kept, giving [D, A, D, B, D].
            if (node.data == null) {//是分割线
                if (perNode?.data == null && !isTitle) {//前个也是分割线
                    iterator.remove()//删除当前分割线
                } else {
                    isTitle = false
                }
            } else {
                isTitle = true
            }
            perNode = node
        }

        // A tree that shrank to a single divider holds no tasks, so it is emptied and the screen
        // can show its empty state.
        if(tree.size==1&&tree[0].data == null){
            tree.clear()
        }

        //最后一个是底部分割线
        if(tree.isNotEmpty()){
            tree[tree.size-1].divideType = TYPE_DIVIDE_BOTTOM
        }
        YXTLog.i(TAG, "convert no need study tree success.")
        return tree
    }

    internal fun isShowMasteredStudy():Boolean{
        // Teachers and assistants never get the mastered-content view; others get it only when the
        // hide-mastered setting is on and custom learn equals 1.
        return if (LoginRespUtil.isTeacherOrAssistant()) {
             false
        }else{
            if(SpUtil.isHideCourseMastered() &&
                mCustomLearn.value !=null && mCustomLearn.value == 1){//定制是否免学是否开启
                true
            }else{
                false
            }
        }
    }

    /**
     * Also writes mShowAllMastered through value, so it has to be called on the main thread. The
     * result is true when the list is empty or holds no non-directory task, and
     * isShowMasteredStudy is true.
     */
    internal fun isShowAllMastered():Boolean{
        return if (LoginRespUtil.isTeacherOrAssistant()) {//老师和助教没有免学
            false
        }else{
            val haveTask = mCourseTaskList.value?.let { checkIsHaveStudyTask(it) }
            mShowAllMastered.value = (mCourseTaskList.value.isNullOrEmpty() || haveTask == false) && isShowMasteredStudy()//获取掌握内容是否开启
            mShowAllMastered.value == true
        }
    }

    /**
     * Depth-first search that stops at the first node whose data is not a directory; dividers with
     * null data are skipped, and a tree of directories only returns false.
     */
    private fun checkIsHaveStudyTask(courseTaskList : List<ExtendedNode<CourseTaskBean>>):Boolean{
        courseTaskList.forEach{
            it.data?.let { node ->
                //找到一个不为目录的就算是有课程任务的
                if (!node.isTaskType(1)) {
                    return true
                }
            }
            if(it.getSons()!=null && !it.getSons().isNullOrEmpty()){
                if(checkIsHaveStudyTask(it.getSons())){
                    return true
                }
            }
        }
        return false
    }
}
