/*
 * Loads a course's material tree and keeps it as ExtendedNode rows in courseDetailList, with each
 * folder's contents hung under its row as sons. getContent fetches the top level.
 * processCourseResult then rebuilds the rows, refreshes one folder, or fetches the folder on the
 * last-read path; later fetches mutate existing nodes and repost the same list. Last-read
 * highlighting walks lastReadFileIds one depth per element, and lock states read
 * currentUnlockWatchFileIds by layerLevel, so setLayerLevel must run first. playCourse routes a
 * tapped file to a mini book page, to live class info, or to a progress call followed by
 * playCommonFile, which builds the player playlist.
 */
package com.briretix.student.lib.course.list

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.briretix.yxt.base.base.BaseViewModel
import cn.briretix.yxt.base.event.SyncEvent
import cn.briretix.yxt.base.liveclass.fastlive.util.EnterFastLiveManager
import cn.briretix.yxt.base.liveclass.util.enterclass.EnterClassManager
import cn.briretix.yxt.base.localserver.LocalWebServer
import cn.briretix.yxt.base.model.PlayerOptionBean
import cn.briretix.yxt.base.navigation.NavgationActivity
import cn.briretix.yxt.base.p403.WebWrapperUtil
import cn.briretix.yxt.base.util.FileCommonUtil
import cn.briretix.yxt.base.util.download.LocalCacheUtil
import cn.briretix.yxt.commonui.dialog.TipsDialog
import cn.briretix.yxt.commonui.dialog.middle.TipsDialogFragment
import cn.briretix.yxt.commonui.widget.extend.ExtendedNode
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.CollectRequest
import cn.briretix.yxt.http.api.request.CourseDetailRequest
import cn.briretix.yxt.http.api.request.CourseLiveClassRequest
import cn.briretix.yxt.http.api.request.FavRemoveRequest
import cn.briretix.yxt.http.api.request.GetCourseTaskProgressRequest
import cn.briretix.yxt.http.api.request.ProgressRequest
import cn.briretix.yxt.http.api.request.SIdReq
import cn.briretix.yxt.http.api.request.SetLastFileRequest
import cn.briretix.yxt.http.api.request.WatchProgressRequest
import cn.briretix.yxt.http.api.request.WkProgressRequest
import cn.briretix.yxt.http.api.response.CollectionResponse
import cn.briretix.yxt.http.api.response.LocalCacheInfo
import cn.briretix.yxt.http.api.response.MaterialList
import cn.briretix.yxt.http.api.response.ProgressResponse
import cn.briretix.yxt.http.bean.filecommon.FileCommon
import cn.briretix.yxt.http.model.CourseLiveClassResp
import cn.briretix.yxt.http.model.event.PlayerListEvent
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.util.ObjectUtils
import cn.briretix.yxt.util.app.YxtAppUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.web.url.SingleUrlGetter
import com.google.gson.Gson
import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.R
import com.briretix.student.lib.course.util.CourseLiveClassRespUtil
import com.briretix.student.lib.util.file.FileUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.ArrayList
import kotlin.math.ceil

/**
 * Observers only learn of tree changes when courseDetailList is set or reposted, so every method
 * that mutates nodes in place ends by posting courseDetailList.value again.
 */
class MaterialViewModel : BaseViewModel() {

    /**
     * Query types are compared with equals in getContent, processCourseResult and getAllContent.
     * Any value other than COURSE_REFRESH and COURSE_RECENT_STUDY, including null, takes the full
     * rebuild branch of processCourseResult. COURSE_UNLOCK_WATCH is acted on only by
     * getAllContent.
     */
    companion object {
        val COURSE_INIT = "course_init"
        val COURSE_REFRESH = "course_refresh"
        val COURSE_RECENT_STUDY = "course_recent_study"
        val COURSE_UNLOCK_WATCH = "course_unlock_watch"

        const val WATCH_PROGRESS_NONE = -1
        /**
         * Marker that getNoProgressFiles writes into watchProgress and availWatchTimes for rows
         * whose progress request is in flight.
         */
        const val WATCH_PROGRESS_LOADING = -2

        /**
         * Page size for progress requests: page n covers mCurIndex values (n - 1) * 20 through n *
         * 20, both ends included.
         */
        const val MAX_OBTAINING_PROGRESS_NUM = 20
    }

    private val TAG = "MaterialViewModel"

    /**
     * Set to true only when a COURSE_INIT query returns no entries for a student; other roles get
     * the empty-page message instead.
     */
    val allContentMasteredLiveData = MutableLiveData<Boolean>()

    val packageList = MutableLiveData<List<MaterialList>>()

    /**
     * Raw top-level entries from the last getContent. An empty response to a non-init query leaves
     * the previous value in place.
     */
    val contentList = MutableLiveData<MutableList<FileCommon>>()

    /**
     * Filled by loadProgress; errors leave it unchanged.
     */
    val progressList = MutableLiveData<List<ProgressResponse>>()

    //课程列表
    var courseDetailList = MutableLiveData<List<ExtendedNode<FileCommon>>>()
    /**
     * Id chain to the last-read file, with the outermost folder first and the file last.
     * updateLastReadFile matches element i against rows at depth i, and hasLastReadFile looks only
     * at the last element.
     */
    var lastReadFileIds = MutableLiveData<Array<String>>()
    /**
     * Posted by getLiveClassInfo after its name has been replaced by the tapped file's title.
     */
    var courseLiveClassInfo = MutableLiveData<CourseLiveClassResp>()
    /**
     * Root-first chain of ids for the file being opened, posted by getCurrentReadFileIds.
     */
    var currentReadFileIds = MutableLiveData<MutableList<String>>()
    var lastReadFileIndex = MutableLiveData<Int>()
    /**
     * Flat row position of the last-read file, accumulated by updateLastReadFile and posted
     * through lastReadFileIndex. It is only zeroed in resetCurrentReadFile, so calls made in
     * between add to the same total.
     */
    var currentLastReadFileIndex = 0
    /**
     * Remembered by playCourse so that enterLiveClass can report progress for the live file after
     * the class info arrives.
     */
    var courseDirId: String? = null
    var courseFileId: String? = null

    /**
     * Result holder for queryNode, which assigns it only on a match. A search that finds nothing
     * returns whatever an earlier search left here unless it is nulled first, as
     * updateCourseDetail does.
     */
    var targetNode: ExtendedNode<FileCommon>? = null

    /**
     * Tapped file from the latest playCourse, reused by enterLiveClass to rebuild the read chain.
     */
    var currentPlayFile: FileCommon? = null
    var dirIds: MutableList<String>? = mutableListOf()

    var hasNextNode: Boolean = false
    /**
     * Set by setLastFile when the server accepted a different chain; cleared by
     * resetCurrentReadFile.
     */
    var isNewRead = false

    var mHasLastReadFile = false//是否有上次学到的课件

    /**
     * When true, processCourseResult and insertCourseDataById compute lock states, and
     * playCommonFile puts only the tapped file in the playlist.
     */
    var isLocked = false//是否解锁观看

    /**
     * Scratch list that getCurrentReadFileIds prepends into while climbing to the root; the same
     * list object is then posted to currentReadFileIds.
     */
    var currentReadTempFileIds: MutableList<String>? = mutableListOf()
    /**
     * Holds one id per depth: element k is the id of the row at layerLevel k that lock state is
     * computed around. Filled by getUnlockWatch and processUnlockWatchFiles.
     */
    var currentUnlockWatchFileIds: MutableList<String>? = mutableListOf()
    /**
     * Every local cache record, or null until LocalCacheUtil has answered once.
     */
    var allCacheInfoData: List<LocalCacheInfo>? = null

    /**
     * Turns true once a cached file is found in a listed folder; in this class only
     * serverStartupFailed sets it back to false.
     */
    val isNeedStartServer = MutableLiveData<Boolean>()
    /**
     * Set by the local server callbacks; playCommonFile points entries at cached files only while
     * this is true.
     */
    var isServerStarted = false

    /**
     * Progress page currently requested; getContent resets it to 1 after each successful load.
     */
    var mCurPageNum = MutableLiveData<Int>()
    /**
     * Leaf counter and inclusive window used while collecting rows for one progress page.
     */
    private var mCurIndex = 0
    private var mStartIndexOfNoProgress = 0
    private var mEndIndexOfNoProgress = 0

    /**
     * Teachers and assistants get the staff no-material message; everyone else gets the student
     * one.
     */
    fun getPackEmptyMsg() : String {
        if (LoginRespUtil.isTeacherOrAssistant() || LoginRespUtil.isAssistant()) {
            return MainApplication.getApplication().getApplicationContext().getString(R.string.tips_no_tlm)
        } else {
            return MainApplication.getApplication().getApplicationContext().getString(R.string.tips_stu_no_tlm)
        }
    }

    /**
     * Fetches the entries of course id, narrowed to folder dirId when given, together with
     * progress and favourites, then hands them to processCourseResult. A null id returns without
     * making a request. Only a COURSE_INIT query reacts to failure, by showing the empty page;
     * other query types fail without any visible change.
     */
    fun getContent(queryType: String?, id: String?, dirId: String?, groupId: Int, needMyFav: Boolean) {
        YXTLog.i(TAG, "Get course list.")
        if (id == null) return

        val req = SIdReq()
        req.setId(id)
        if (!TextUtils.isEmpty(dirId)) req.setxFileId(dirId)
        req.setNeedProgress(true)
        req.setGroupId(groupId)
        req.setNeedMyFav(needMyFav)
        req.setSourceWay(1)
        // Follows the user's hide-mastered setting, the same one getAllContent and playCommonFile
        // read, so the server may leave entries out.
        req.hiddenTask = if (SpUtil.isHideCourseMastered()) 1 else 0
        RetrofitHelper.getService().getContent(req)
            .map { it.data }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<FileCommon>> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: List<FileCommon>) {
                    YXTLog.i(TAG, "Get course list success.")

                    // An empty first load ends here: students get the all-mastered flag and an
                    // empty contentList, others get the empty page, and the tree is not built.
                    if (COURSE_INIT.equals(queryType) && t.isEmpty()) {
                        if (LoginRespUtil.isStudent()) {
                            allContentMasteredLiveData.value = true
                            contentList.value = ArrayList<FileCommon>()
                        } else {
                            showEmpty(getPackEmptyMsg())
                        }
                        return
                    }

                    // Copied so contentList holds its own list. Empty responses to later queries
                    // skip this but still reach processCourseResult, so a refreshed empty folder
                    // is still expanded.
                    if (t.size != 0) {
                        var list = mutableListOf<FileCommon>()
                        list.addAll(t)
                        contentList.value = list
                    }

                    // getContent's id becomes processCourseResult's second argument, and dirId
                    // becomes its third.
                    processCourseResult(queryType, id, dirId, t)

                    // Progress paging restarts at page 1 for the new rows.
                    mCurPageNum.postValue(1)
                }

                override fun onError(e: Throwable) {
                    YXTLog.i(TAG, "Get course list failed. $e")
                    if (COURSE_INIT.equals(queryType)) {
                        showEmpty(getPackEmptyMsg())
                    }
                }
            })
    }

    /**
     * Dispatches a fetched list by query type. COURSE_REFRESH rebuilds the sons of the row whose
     * myid equals the second argument. COURSE_RECENT_STUDY ignores t and fetches the second
     * argument as a folder of the third argument's group. Any other type rebuilds the whole row
     * list, highlights the last-read file and, when locked, starts the unlock search.
     */
    private fun processCourseResult(queryType: String?, dirId: String?, xfgId: String?, t: List<FileCommon>?) {
        if (queryType.equals(COURSE_REFRESH)) {
            updateCourseDetail(dirId, t)

            // A refresh reuses the existing currentUnlockWatchFileIds instead of searching again,
            // after renumbering depths so that new sons get their layerLevel.
            if (isLocked) {
                setLayerLevel(0, courseDetailList.value)
                updateUnlockWatchState(courseDetailList.value)
                courseDetailList.postValue(courseDetailList.value)
            }
        } else if (queryType.equals(COURSE_RECENT_STUDY)) {
            getAllContent(COURSE_RECENT_STUDY, dirId, xfgId)
        } else {
            processCourseDetail(t)

            processLastReadFiles(xfgId, t)

            // Depths are set before getUnlockWatch because the lock pass it triggers indexes the
            // id list by layerLevel.
            if (isLocked) {
                setLayerLevel(0, courseDetailList.value)
                getUnlockWatch(xfgId)
            }
        }
    }

    /**
     * Handles the subtree of the first folder on the last-read chain. A chain of one element names
     * a top-level file and needs nothing here. Otherwise, if the chain's last id occurs anywhere
     * in t, t is pruned to the chain path and inserted under the row whose myid equals xfgId.
     * mHasLastReadFile is only ever set to true in this class.
     */
    private fun insertLastReadFiles(xfgId: String?, t: List<FileCommon>?) {
        if (lastReadFileIds.value.isNullOrEmpty() || lastReadFileIds.value!!.size <= 1) {
        } else {
            hasLastReadFile(t)
            if (mHasLastReadFile) {
                // t holds the contents of chain element 0, so matching starts at element 1.
                insertCourseDataById(xfgId, filterLastReadFiles(1, t))
            }
        }
    }

    /**
     * Extends currentUnlockWatchFileIds one depth at a time inside a fetched folder. Entries are
     * checked in order: completed ones are skipped, the first locked one is recorded and ends the
     * search, and the first unfinished type 0 entry is recorded and its children are searched the
     * same way. Example: [done file, unfinished type 0 A with children [locked X]] adds A, then X.
     * Unfinished, unlocked entries of other types are passed over.
     */
    private fun processUnlockWatchFiles(t: List<FileCommon>?) {
        if (t.isNullOrEmpty()) return
        for (bean in t) {
            if (bean.isCompleted) {
                continue
            }
            if (bean.isShowLock) {
                currentUnlockWatchFileIds?.add(bean.myid)
                break
            }
            if (bean.getType() == 0) {
                currentUnlockWatchFileIds?.add(bean.myid)
                processUnlockWatchFiles(bean.getChildren())
                break
            }
        }
    }

    /**
     * Fetches the whole subtree of folder dirId within group xFileGroupId; both must be non-empty.
     * For COURSE_RECENT_STUDY the result goes to insertLastReadFiles. For COURSE_UNLOCK_WATCH it
     * goes to processUnlockWatchFiles and then insertCourseDataById. Other types and errors are
     * dropped.
     */
    fun getAllContent(type: String?, dirId: String?, xFileGroupId: String?) {
        if (TextUtils.isEmpty(dirId) || TextUtils.isEmpty(xFileGroupId)) return

        var request = CourseDetailRequest()
        request.setDirId(dirId)
        request.xFileGroupId = xFileGroupId
        request.setNeedProgress(true)
        request.setNeedMyFav(true)
        request.setSourceWay(1)
        request.hiddenTask = if (SpUtil.isHideCourseMastered()) 1 else 0
        RetrofitHelper.getService().getAllContent(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<FileCommon>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: List<FileCommon>) {
                    if (COURSE_RECENT_STUDY == type) {
                        insertLastReadFiles(dirId, t)
                    } else if (COURSE_UNLOCK_WATCH == type) {
                        processUnlockWatchFiles(t)
                        // Ids are recorded before insertion because insertCourseDataById runs the
                        // lock pass on the new sons right away.
                        insertCourseDataById(dirId, t)
                    }
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
    }

    /**
     * Moves the highlight: every isLastRead flag in the tree is cleared, then the chain is matched
     * again starting at element index. currentLastReadFileIndex is not zeroed here, so the posted
     * index adds onto any earlier total unless the caller reset it first.
     */
    fun updateCourseByLastReadIds(index: Int?, data: List<ExtendedNode<FileCommon>>?) {
        clearLastReadFile(data)
        updateLastReadFile(index, data)
        courseDetailList.postValue(courseDetailList.value)
        lastReadFileIndex.postValue(currentLastReadFileIndex)
    }

    /**
     * Replaces the sons of the top-level row whose myid equals id with nodes built from t. It then
     * re-highlights from chain element 0, reapplies lock state when locked, and reposts. Only
     * top-level rows are searched. An empty id, an empty t or an empty list returns early. When no
     * row matches, insertNode gets null, but the highlight and repost still run.
     */
    private fun insertCourseDataById(id: String?, t: List<FileCommon>?) {
        if (TextUtils.isEmpty(id)) return

        if (t.isNullOrEmpty()) return

        if (courseDetailList.value.isNullOrEmpty()) return
        // Local search result; the targetNode field is left alone.
        var targetNode: ExtendedNode<FileCommon>? = null
        if (courseDetailList.value != null) {
            for (node in courseDetailList.value!!) {
                if (node == null) continue
                if (id == node.data?.myid) {
                    targetNode = node
                    break
                }
            }
        }
        // Old sons are cleared because insertNode appends rather than replaces.
        targetNode?.sons?.clear()
        insertNode(targetNode, t)
        updateLastReadFile(0, courseDetailList.value)
        if (isLocked) {
            setLayerLevel(0, courseDetailList.value)
            updateUnlockWatchState(courseDetailList.value)
        }
        courseDetailList.postValue(courseDetailList.value)
        lastReadFileIndex.postValue(currentLastReadFileIndex)
    }

    /**
     * Sets mHasLastReadFile when the chain's last id equals the myid or originFileCommonId of any
     * non-type-0 entry in data. It searches the record files of such entries and the children of
     * type 0 entries recursively. The break only stops the current level; callers higher up keep
     * looping, but the flag is already set.
     */
    private fun hasLastReadFile(data: List<FileCommon>?) {
        if (lastReadFileIds.value.isNullOrEmpty()) return
        if (data.isNullOrEmpty()) return
        val lastFileId = lastReadFileIds.value?.get(lastReadFileIds.value!!.size - 1)
        for (bean in data) {
            if (bean.getType() != 0) {
                if (lastFileId == bean.myid || lastFileId == bean.originFileCommonId) {
                    mHasLastReadFile = true
                    break
                }
                if (bean.getRecordFiles() != null && bean.getRecordFiles().isNotEmpty()) {
                    hasLastReadFile(bean.getRecordFiles())
                }
            } else {
                hasLastReadFile(bean.children)
            }
        }
    }

    /**
     * Prunes data in place so that only entries on the last-read chain keep their children. At
     * depth index, a type 0 entry matching chain[index] keeps its children and is pruned one level
     * deeper. Every other type 0 entry has its children pruned and then cleared. Example: with
     * chain [A, B, f] and A's contents [B, C], B keeps its children and C loses them. Returns data
     * itself, or null when index is past the chain or data is empty.
     */
    private fun filterLastReadFiles(index: Int, data: List<FileCommon>?): List<FileCommon>? {
        if (ObjectUtils.isOutOfBounds(lastReadFileIds.value, index)) return null
        if (data.isNullOrEmpty()) return null
        val lastFileId = lastReadFileIds.value?.get(index)
        for (bean in data) {
            if (lastFileId == bean.myid || lastFileId == bean.originFileCommonId) {
                if (bean.getType() == 0) {
                    if (bean.children != null && bean.children.isNotEmpty()) {
                        filterLastReadFiles(index + 1, bean.children)
                    }
                }
            } else {
                if (bean.getType() == 0) {
                    if (bean.children != null && bean.children.isNotEmpty()) {
                        filterLastReadFiles(index + 1, bean.children)
                        bean.children.clear()
                    }
                }
            }
        }
        return data
    }

    /**
     * Matches the rows of one depth against chain element index and marks the last-read file.
     * Every row walked here has isLastRead cleared, but only on the levels actually descended. A
     * matching row with sons adds idx + 1 to currentLastReadFileIndex and descends; a matching
     * leaf that is not type 0 is marked and adds idx. Example: chain [A, f], with A at row 3 and
     * sons [g, f], gives 3 + 1 = 4, then 1, for a total of 5. index must not be null.
     */
    private fun updateLastReadFile(index: Int?, data: List<ExtendedNode<FileCommon>>?) {
        if (ObjectUtils.isOutOfBounds(lastReadFileIds.value, index!!)) return
        if (data.isNullOrEmpty()) return
        val lastFileId = lastReadFileIds.value?.get(index)
        if (data != null) {
            for ((idx, value) in data.withIndex()) {
                if (value.data == null) continue
                value.data.isLastRead = false
                if (lastFileId == value.data.myid) {
                    if (value.hasSons()) {
                        currentLastReadFileIndex += idx + 1
                        updateLastReadFile(index + 1, value.sons)
                    } else {
                        if (value.data.type != 0) {
                            value.data.isLastRead = true
                            currentLastReadFileIndex += idx
                        }
                    }
                } else if (lastFileId == value.data.originFileCommonId) {
                    if (value.hasSons()) {
                        currentLastReadFileIndex += idx + 1
                        updateLastReadFile(index + 1, value.sons)
                    } else {
                        if (value.data.type != 0) {
                            value.data.isLastRead = true
                            currentLastReadFileIndex += idx
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears isLastRead at every depth, unlike updateLastReadFile, which only clears the levels it
     * walks.
     */
    private fun clearLastReadFile(data: List<ExtendedNode<FileCommon>>?) {
        if (data.isNullOrEmpty()) return
        for (value in data) {
            if (null != value.data) {
                if (true == value.data?.isLastRead) {
                    value.data?.isLastRead = false
                }
            }
            if (value.hasSons()) {
                clearLastReadFile(value.sons)
            }
        }
    }

    /**
     * 获取课程观看进度
     */
    private fun getCourseProgress(fragment: Fragment?, dirId: String?, xfgId: String?, file: FileCommon?) {

        // The folder sent with the progress request is the file's parentDirId, or the dirId
        // argument when the file sits at top level; that argument must then be non-null for the !!
        // below. Only a successful response opens the file, through playCommonFile with the same
        // folder. On error the tap has no effect.
        val empty = TextUtils.isEmpty(file?.parentDirId)
        val courseDirId = if (empty) dirId else file?.parentDirId

        RetrofitHelper.getService().getWkProgress(WatchProgressRequest(mutableListOf(courseDirId!!)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Any) {
                    if (file != null) {
                        playCommonFile(fragment?.context, if (empty) dirId else file.parentDirId, xfgId, file)
                    }
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
    }

    /**
     * Rebuilds courseDetailList from the top-level entries. Each entry gets a header row with null
     * data and viewType 1, followed by its file row. An entry with record files gets one header
     * followed by one row per record file. The first header has divideType 0, later headers 1,
     * first file rows 1, and the closing footer 2. Example: two plain files give [header, file0,
     * header, file1, footer]. Every row's dataIndex is its entry's position in t, and the footer's
     * is t.size.
     */
    private fun processCourseDetail(t: List<FileCommon>?) {
        val list = mutableListOf<FileCommon>()
        if (t != null) list.addAll(t)
        val rows = mutableListOf<ExtendedNode<FileCommon>>()
        var pos = 0
        for ((index, bean) in list.withIndex()) {
            if (!bean.getRecordFiles().isNullOrEmpty()) {
                for ((currentIdx, node) in bean.getRecordFiles().withIndex()) {
                    if (currentIdx <= 0) {
                        val bottomNode = ExtendedNode<FileCommon>(null, index)
                        bottomNode.viewType = 1
                        bottomNode.divideType = if (pos <= 0) 0 else 1
                        bottomNode.isExtended = true
                        rows.add(bottomNode)
                    }
                    node.needStudy = bean.needStudy
                    // rootId starts at the row's own _id; insertNode and updateCourseDetail copy
                    // it down to descendants.
                    node.rootId = node._id
                    // Only the first record file of an entry shows the plus sign.
                    node.isShowPlus = currentIdx == 0
                    node.validTime = bean.validTime
                    node.studyCount = bean.studyCount
                    val fileNode = ExtendedNode<FileCommon>(node, index)
                    fileNode.isExtended = (node.type != 0)
                    if (currentIdx <= 0) fileNode.divideType = 1
                    rows.add(fileNode)
                    pos++
                }
            } else {
                val bottomNode = ExtendedNode<FileCommon>(null, index)
                bottomNode.viewType = 1
                bottomNode.divideType = if (pos <= 0) 0 else 1
                bottomNode.isExtended = true
                rows.add(bottomNode)
                pos++
                bean.rootId = bean._id
                val fileNode = ExtendedNode<FileCommon>(bean, index)
                fileNode.isExtended = (bean.type != 0)
                fileNode.divideType = 1
                rows.add(fileNode)
            }
        }
        val bottomNode = ExtendedNode<FileCommon>(null, list.size)
        bottomNode.viewType = 1
        bottomNode.isExtended = true
        bottomNode.divideType = 2
        rows.add(bottomNode)
        // setValue is used rather than postValue so the rows are in place before the last-read and
        // lock steps read courseDetailList.value. This runs on the main thread from getContent's
        // observer.
        courseDetailList.setValue(rows)
        showContent()
    }

    /**
     * Without a chain the page simply shows. A one-element chain names a top-level file, so it is
     * highlighted now. A longer chain fetches its first folder, with xfgId passed on as the group
     * id, and highlighting waits for that result.
     */
    private fun processLastReadFiles(xfgId: String?, t: List<FileCommon>?) {
        if (lastReadFileIds.value.isNullOrEmpty()) {
            showContent()
        } else if (lastReadFileIds.value!!.size <= 1) {
            updateLastReadFile(0, courseDetailList.value)
            courseDetailList.postValue(courseDetailList.value)
            lastReadFileIndex.postValue(currentLastReadFileIndex)
            showContent()
        } else {
            processCourseResult(COURSE_RECENT_STUDY, lastReadFileIds.value?.get(0), xfgId, t)
        }
    }

    /**
     * Rebuilds one level of sons from t under the row whose myid equals id, wherever it sits in
     * the tree. Unlike insertNode, it does not descend into children or set isCollect and
     * playbackMark. New rows copy the parent's rootId and take its myid as parentDirId. An empty t
     * leaves the old sons and just expands the row. The highlight is then recomputed from chain
     * element 0 and the list is reposted.
     */
    fun updateCourseDetail(id: String?, t: List<FileCommon>?) {
        if (!TextUtils.isEmpty(id)) {
            if (courseDetailList.value.isNullOrEmpty()) return

            // Cleared because queryNode only writes targetNode on a match.
            targetNode = null
            val queried = queryNode(id, courseDetailList.value)
            if (!t.isNullOrEmpty()) {
                val list = mutableListOf<ExtendedNode<FileCommon>>()
                for ((index, bean) in t.withIndex()) {
                    if (!bean.getRecordFiles().isNullOrEmpty()) {
                        for ((currentIdx, node) in bean.getRecordFiles().withIndex()) {
                            node.needStudy = bean.needStudy
                            node.rootId = queried?.data?.rootId
                            node.parentDirId = queried?.data?.myid
                            node.isShowPlus = currentIdx == 0
                            node.validTime = bean.validTime
                            node.studyCount = bean.studyCount
                            val fileNode = ExtendedNode<FileCommon>(node, index)
                            fileNode.isExtended = (node.type != 0)
                            list.add(fileNode)
                        }
                    } else {
                        bean.rootId = queried?.data?.rootId
                        bean.parentDirId = queried?.data?.myid
                        val fileNode = ExtendedNode<FileCommon>(bean, index)
                        fileNode.isExtended = (bean.type != 0)
                        list.add(fileNode)
                    }
                }
                queried?.sons?.clear()
                queried?.addSons(ArrayList<ExtendedNode<FileCommon>>(list))
                //有数据就展开
                queried?.isExtended = list.isNotEmpty()
            } else {
                queried?.isExtended = true
            }

            updateLastReadFile(0, courseDetailList.value)
            courseDetailList.postValue(courseDetailList.value)
            lastReadFileIndex.postValue(currentLastReadFileIndex)
        }
    }

    /**
     * Depth-first search of rows and their sons for myid == id. The loop continues after a hit, so
     * the last match in traversal order wins. The result is the targetNode field, which is left
     * unchanged when nothing matches. Rows with null data are skipped along with their sons.
     */
    fun queryNode(id: String?, nodes: List<ExtendedNode<FileCommon>>?): ExtendedNode<FileCommon>? {
        if (TextUtils.isEmpty(id)) return null
        if (nodes.isNullOrEmpty()) return null
        for (node in nodes) {
            if (node.data == null) continue
            if (TextUtils.equals(id, node.data?.myid)) {
                targetNode = node
            }
            if (node.hasSons()) {
                val list = mutableListOf<ExtendedNode<FileCommon>>()
                for (item in node.sons) {
                    list.add(item)
                }
                queryNode(id, list)
            }
        }

        return targetNode
    }

    /**
     * Returns the files the player may step through: the top-level rows when the file has no
     * parentDirId, otherwise the sons of its parent. Left out are type 0 entries, type 7 entries,
     * type 3 or 4 mini books and, for students, expired type 3 or 4 entries with genFrom 102.
     * Order is kept. Returns null when the parent is missing or has no sons.
     */
    fun queryPlayerNode(fileCommon: FileCommon?, nodes: List<ExtendedNode<FileCommon>>?): List<FileCommon>? {
        if (fileCommon == null) return null
        if (nodes.isNullOrEmpty()) return null

        val list = ArrayList<FileCommon>()
        var queried: ExtendedNode<FileCommon>?
        if (TextUtils.isEmpty(fileCommon.parentDirId)) {
            nodes.forEach {
                val value: FileCommon? = it.data
                if (value == null || value.type == 0
                    || (3 == value.type || 4 == value.type) && (FileCommonUtil.isMiniBook(value)
                        || 102 == value.genFrom && LoginRespUtil.isStudent() && FileCommonUtil.isExpire(
                        value
                    ))
                    ||
                    7 == value.type  //直播课不加入播放列表
                ) {
                } else {
                    list.add(value)
                }
            }
        } else {
            queried = queryNode(fileCommon.parentDirId, nodes)
            if (queried == null) return null
            if (!queried.hasSons()) return null

            queried.sons.forEach {
                val value: FileCommon = it.data
                if (value.type == 0
                    || (3 == value.type || 4 == value.type) && (FileCommonUtil.isMiniBook(value)
                        || 102 == value.genFrom && LoginRespUtil.isStudent() && FileCommonUtil.isExpire(
                        value
                    ))
                    ||
                    7 == value.type  //直播课不加入播放列表
                ) {
                } else {
                    list.add(value)
                }
            }

        }
        return list
    }

    /**
     * Follows the last son at each depth down to a leaf; a node without sons is returned as is.
     * Example: A with sons [b, c], where c has sons [d, e], gives e.
     */
    fun queryLastNode(node: ExtendedNode<FileCommon>?): ExtendedNode<FileCommon>? {
        if (node == null) return null
        if (node.hasSons()) {
            node.sons.apply {
                return queryLastNode(this[this.size - 1])
            }
        } else {
            return node
        }
    }

    /**
     * Builds node's sons from t, recursing into each entry's children so the whole fetched subtree
     * is attached. An entry with record files becomes one row per record file. Every row takes
     * node's rootId, takes node's myid as parentDirId, and gets isCollect from a non-empty favId.
     * New sons are appended rather than swapped in, so callers clear old ones first. An empty t
     * only expands node. Returns node, or null when node is null.
     */
    private fun insertNode(node: ExtendedNode<FileCommon>?, t: List<FileCommon>?): ExtendedNode<FileCommon>? {
        if (node == null) return null

        if (t.isNullOrEmpty())  {
            node.isExtended = true
            return node
        }

        val list = mutableListOf<ExtendedNode<FileCommon>>()
        for ((index, bean) in t.withIndex()) {
            if (!bean.getRecordFiles().isNullOrEmpty()) {
                for ((currentIdx, recordFile) in bean.getRecordFiles().withIndex()) {
                    val playbackIndex = currentIdx + 1
                    recordFile.needStudy = bean.needStudy
                    recordFile.rootId = node.data.rootId
                    recordFile.parentDirId = node.data.myid
                    recordFile.isShowPlus = currentIdx == 0
                    recordFile.isCollect = !TextUtils.isEmpty(recordFile.favId)
                    recordFile.validTime = bean.validTime
                    // A single record file gets the playback label with an empty number; several
                    // get 1-based numbers, so the second record file shows 2.
                    recordFile.playbackMark = if (bean.recordFiles.size <= 1) String.format(MainApplication.getApplication().getResources().getString(R.string.playback_mark), "") else String.format(MainApplication.getApplication().getResources().getString(R.string.playback_mark), playbackIndex)
                    recordFile.studyCount = bean.studyCount
                    val fileNode = ExtendedNode<FileCommon>(recordFile, index)
                    fileNode.isExtended = (recordFile.type != 0)
                    if (recordFile.children != null && recordFile.children.isNotEmpty()) {
                        list.add(insertNode(fileNode, recordFile.children)!!)
                    } else {
                        list.add(fileNode)
                    }
                }
            } else {
                bean.rootId = node.data.rootId
                bean.parentDirId = node.data.myid
                bean.isCollect = !TextUtils.isEmpty(bean.favId)
                val fileNode = ExtendedNode<FileCommon>(bean, index)
                fileNode.isExtended = (bean.type != 0)
                if (bean.children != null && bean.children.isNotEmpty()) {
                    list.add(insertNode(fileNode, bean.children)!!)
                } else {
                    list.add(fileNode)
                }
            }
        }
        node.addSons(ArrayList<ExtendedNode<FileCommon>>(list))
        node.isExtended = list.isNotEmpty()
        return node
    }

    /**
     * Saves a favourite and returns a new LiveData that receives the server response once. On
     * error it never gets a value, so callers must observe the returned object rather than a
     * field.
     */
    fun collect(xfgId: String?, dirId: String?, fileId: String?, originFileCommonId: String?): MutableLiveData<CollectionResponse> {
        val data = MutableLiveData<CollectionResponse>()
        val req = CollectRequest(xfgId, dirId, fileId, 1, null)
        req.setOriginLCFileCommonId(originFileCommonId)
        RetrofitHelper.getService().saveInfo(req)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<CollectionResponse> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: CollectionResponse) {
                    data.value = t
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
        return data
    }

    /**
     * Removes favourite favId and returns a new LiveData that is set once on success. A null body
     * is mapped to a plain Any because RxJava 3 does not allow null emissions, so success still
     * reaches onNext. Errors leave the LiveData empty.
     */
    fun cancelCollect(favId: String): MutableLiveData<Any> {
        val data = MutableLiveData<Any>()
        RetrofitHelper.getService()
            .removeFav(FavRemoveRequest(favId))
            .map { it.data ?: Any() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Any) {
                    data.value = t
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })

        return data
    }

    /**
     * Requests progress records and publishes them to progressList. The flatMap saves
     * response.data in a local variable, which onNext reads instead of its argument. Errors
     * publish nothing.
     */
    fun loadProgress(groupId: Int, id: String, dirId: String, _id: String) {
        var progressResponses: List<ProgressResponse> = ArrayList()
        RetrofitHelper.getService().getProgressList(ProgressRequest(groupId, id, dirId, _id))
            .flatMap { response ->
                progressResponses = response.data
                Observable.just(progressResponses)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Any) {
                    progressList.value = progressResponses
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
    }

    /**
     * Fetches live class details for a type 7 file. The name is overwritten with the file title
     * because enterLiveClass passes liveinfo.name into the class parameters.
     */
    private fun getLiveClassInfo(liveClassId: String?, title: String?) {
        val courseLiveClassRequest = CourseLiveClassRequest()
        courseLiveClassRequest.setFileId(liveClassId)
        RetrofitHelper.getService().getCourseLiveClass(courseLiveClassRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<CourseLiveClassResp> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: CourseLiveClassResp) {
                    t.name = title
                    courseLiveClassInfo.value = t
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
    }

    /**
     * Stores the last-read chain for group dirId on the server. After success, a chain whose
     * contents differ from lastReadFileIds (compared element by element, nulls allowed) sets
     * isNewRead and is posted. A null chain sets isNewRead but posts nothing. Errors change
     * nothing.
     */
    fun setLastFile(dirId: String?, lastReadFileIdChain: Array<String>?) {
        val setLastFileRequest = SetLastFileRequest()
        setLastFileRequest.xFileGroupId = dirId
        setLastFileRequest.lastReadFileIdChain = lastReadFileIdChain
        RetrofitHelper.getService().setLastFile(setLastFileRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onComplete() {}
                    override fun onError(e: Throwable) {}
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(t: Any) {
                        if (!lastReadFileIds.value.contentEquals(lastReadFileIdChain)) {
                            isNewRead = true
                            lastReadFileIdChain?.let {
                                lastReadFileIds.postValue(it)
                            }
                        }
                    }
                })
    }


    /**
     * Whole days from now until endTime, given in milliseconds. Positive spans get half a day
     * added before rounding up; other spans are rounded up toward zero. Examples: 1.2 days gives
     * ceil(1.7) = 2, 1.6 gives ceil(2.1) = 3, 0.3 gives 1, and -1.5 gives -1.
     */
    fun getExpireDay(endTime: Long): Int {
        var diff = endTime - System.currentTimeMillis()
        // A Long divided by a Float becomes a Float, and the last division by 24.0 makes day a
        // Double for ceil.
        var day = diff / 1000.0f / 60.0f / 60.0f / 24.0
        if (day > 0) {
            day = ceil(day.plus(0.5))
        } else {
            day = ceil(day)
        }
        return day.toInt()
    }

    /**
     * Reports that myid in folder dirId was opened, with isLive marking a live class. The result
     * is ignored, so it is not observed on the main thread. Empty ids skip the call, and isLive
     * must not be null.
     */
    fun setProgress(dirId: String?, myid: String?, isLive: Boolean?) {
        if (TextUtils.isEmpty(dirId) || TextUtils.isEmpty(myid)) return

        RetrofitHelper.getService().setWkProgress(WkProgressRequest(dirId!!, myid!!, isLive!!))
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Any) {}

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
    }

    /**
     * Opens a tapped file. Type 3 or 4 files are checked first: mini books open as a web page,
     * expired genFrom 102 files show students an error, and students are blocked when the
     * organisation's watch limit is 0. Type 7 only fetches live class info into
     * courseLiveClassInfo. Everything else goes through getCourseProgress, with id as the fallback
     * folder. dirId and the file are saved for enterLiveClass before any branch returns.
     */
    fun playCourse(fragment: Fragment?, id: String, dirId: String, xFileId: String?, file: FileCommon) {
        currentPlayFile = file
        courseDirId = dirId
        courseFileId = file.myid
        if ((3 == file.type || 4 == file.type)) {
            if (FileCommonUtil.isMiniBook(file)) {
                playMiniBook(fragment?.getContext(), dirId, file)
                return
            } else if (102 == file.genFrom && LoginRespUtil.isStudent() && FileCommonUtil.isExpire(
                    file
                )
            ) {
                YXTLog.i(TAG, "course expired, validTime:" + file.validTime)
                fragment?.let {
                    val errorMsg: String =
                        MainApplication.getApplication().getApplicationContext()
                            .getString(R.string.history_class_replay_expired)
                    showErrorDialog(it, errorMsg)
                }

                return
            } else if (LoginRespUtil.isStudent()) {
                val limitTimes: Int? =
                    OrgSettingUtil.getInstance()?.getLimitSourceWatchTimes()
                // A missing setting or OrgSettingUtil instance gives null here, which does not
                // block playback.
                if (limitTimes != null && limitTimes == 0) {
                    fragment?.let {
                        val errorMsg: String =
                            MainApplication.getApplication().getApplicationContext()
                                .getString(R.string.exceed_watch_times)
                        showErrorDialog(it, errorMsg)
                    }

                    return
                }
            }
        }

        if (7 == file.type) {
            getLiveClassInfo(file.myid, file.name)
            return
        }

        getCourseProgress(fragment, id, xFileId, file)
    }

    /**
     * Opens the mini book preview page in NavgationActivity's web fragment. If URL encoding fails,
     * the raw untrimmed name goes into the URL. A null context skips startActivity, but students
     * still get their read chain rebuilt and progress reported for dirId.
     */
    fun playMiniBook(context: Context?, dirId: String?, fileCommon: FileCommon) {
        var nameUrlEncode: String = fileCommon.name
        try {
            nameUrlEncode = URLEncoder.encode(nameUrlEncode.trim(), "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        val minibookUrl: String? = SingleUrlGetter.minibookPreview(context, fileCommon.myid, nameUrlEncode)

        val intent: Intent = Intent(context, NavgationActivity::class.java)
        intent.putExtra("NAV_ID", R.id.fragment_web)
        intent.putExtra("url", minibookUrl)
        context?.startActivity(intent)
        if (LoginRespUtil.isStudent()) {
            resetCurrentReadFile()
            getCurrentReadFileIds(fileCommon)
            setProgress(dirId, fileCommon.myid, false)
        }
    }

    /**
     * Builds the player's playlist from the tapped file's siblings and starts the player. For
     * students it first rebuilds the read chain. Each kept sibling becomes one JSON entry; the
     * list is URL-encoded and passed through a sticky EventBus event, while the intent carries
     * only the tapped file's position. Example: siblings [a, homework b, c] with c tapped give
     * entries [a, c] and index 1.
     */
    private fun playCommonFile(
        context: Context?,
        dirId: String?,
        xfgId: String?,
        fileCommon: FileCommon
    ) {
        if (LoginRespUtil.isStudent()) {
            resetCurrentReadFile()
            getCurrentReadFileIds(fileCommon)
        }
        if (fileCommon.isMiniBook && LoginRespUtil.isStudent()) setProgress(
            dirId,
            fileCommon.myid,
            false
        )

        var intent = Intent()
        var param = JSONArray()
        var originParam: MutableList<JSONObject> = mutableListOf()
        var list = queryPlayerNode(fileCommon, courseDetailList.value)
        val hideMastered: Boolean = SpUtil.isHideCourseMastered()
        var currentParam: JSONObject? = null
        if (list != null) {
            for (item in list) {
                var isMiniBook = item.isMini || item.isMiniBook ||item.isHomework
                var user = LoginRespUtil.getUser()
                // Precedence groups this as (normal student and mini-type) or homework, so
                // homework is skipped for every user.
                if (user != null && user.isNormalStudent && isMiniBook || item.isHomework) {
                    continue
                }
                var playerParam: JSONObject? = null
                // When locked, only the tapped file gets an entry; the other siblings stay null
                // and are skipped below.
                if (isLocked) {
                    if (fileCommon.myid == item.myid) {
                        playerParam = JSONObject()
                    }
                } else {
                    playerParam = JSONObject()
                }
                // With the hide-mastered setting on, entries whose needStudy is false are dropped,
                // including the tapped one, in which case index falls back to 0.
                if (playerParam == null || hideMastered && !item.needStudy) {
                    continue
                }
                playerParam.put("fileId", item.myid)
                playerParam.put("fileType", item.type)
                playerParam.put("dirId", dirId)
                playerParam.put("lastProgress", item.lastProgress)
                var localCacheInfo =
                    getCacheInfo(item.myid, dirId)

                // Entries point at the local server only when a cache record matches this file and
                // folder, the server has started, and aiStatus is not 2; otherwise type 1 is used.
                if (localCacheInfo != null && isServerStarted && item.aiStatus != 2) {
                    playerParam.put("type", 7)
                    playerParam.put("rootDir", LocalWebServer.getServerPath())
                    playerParam.put("cacheFileDir", LocalWebServer.getServerPath() + localCacheInfo.filePath)
                } else {
                    playerParam.put("type", 1)
                }

                playerParam.put("title", item.name)
                playerParam.put("progress", item.progress)
                playerParam.put("originLCFileCommonId", item.originFileCommonId)
                playerParam.put("originFileCommonId", item.originFileCommonId)

                // 学生端附加播放器选项与观看记录参数
                if (LoginRespUtil.isStudent()) {
                    playerParam.put("opts", getPlayerOptions(item))
                    playerParam.put(
                        "saveWatch",
                        getSaveWatch(dirId, xfgId, item)
                    )
                }
                param.put(playerParam)
                // originParam receives the same objects in the same order as param, so indexOf
                // gives the tapped entry's playlist position.
                originParam.add(playerParam)
                if (fileCommon.myid == item.myid) {
                    currentParam = playerParam
                }
            }
        }
        val index = if (currentParam != null) originParam.indexOf(currentParam) else 0
        var p403Paramlist = ""
        try {
            // If encoding fails, the event carries an empty string.
            p403Paramlist = URLEncoder.encode(param.toString(), "utf-8")

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // The event is sticky, so a subscriber registered after the player starts still receives
        // the list.
        EventBus.getDefault().postSticky(PlayerListEvent(p403Paramlist))

        intent.putExtra("p403index", index)
        intent.putExtra("P403_LOCAL", true)
        WebWrapperUtil.startP403Player(context, intent)
    }

    /**
     * Enters a live class whose entry check passes, either as a native class or as a fast live
     * page depending on enterWeb, after asking picture-in-picture to close. Students then get
     * their read chain and progress recorded with the file and folder saved by playCourse, so
     * playCourse must have run first. A failed check shows its error message.
     */
    fun enterLiveClass(fragment: Fragment, liveinfo: CourseLiveClassResp) {

        val enterResult = CourseLiveClassRespUtil.checkCanEnterByType(liveinfo)
        if (enterResult.canEnter) {

            EventBus.getDefault().post(SyncEvent.CLOSE_PICTURE_IN_PICTURE_MODE)

            if (!enterResult.enterWeb) {
                var params = EnterClassManager.ClassParams(
                        liveinfo.orgId, liveinfo.liveClassId,
                        liveinfo.name, liveinfo.taskGen,
                        CourseLiveClassRespUtil.isAssistant(liveinfo))
                YXTLog.i(TAG, "enterClass: params=$params")
                EnterClassManager.instance.enterClass(fragment.getContext(), params)
            } else {
                YXTLog.i(TAG, "enterFastLive.")
                EnterFastLiveManager.toFastLiveActivity(fragment.requireContext(), YxtAppUtil.getOem(),
                        liveinfo.liveClassId.toString(), liveinfo.orgId.toString())
            }

            if (LoginRespUtil.isStudent()) {
                resetCurrentReadFile()
                getCurrentReadFileIds(currentPlayFile)
                setProgress(courseDirId, courseFileId, true)
            }
        } else {
            showErrorDialog(fragment, enterResult.errorMsg)
        }
    }

    /**
     * Tablets get a dialog fragment on the fragment's child manager; phones get a TipsDialog that
     * closes on an outside touch.
     */
    fun showErrorDialog(fragment: Fragment, errorMsg: String) {

        if (DeviceUtil.isPad()) {
            TipsDialogFragment.newInstance(errorMsg).show(fragment.getChildFragmentManager(), "errorMsg")
        } else {
            val errorDlg = TipsDialog(fragment.getContext(), R.style.customDialog, errorMsg)
            errorDlg.setCanceledOnTouchOutside(true)
            errorDlg.show()
        }
    }

    /**
     * 是否可以下载课件
     */
    fun isCanDownload(fileCommon: FileCommon): Boolean? {
        // All three conditions are required: the organisation switch, a downloadable file type
        // according to FileUtil, and no per-file download block.
        return (OrgSettingUtil.getInstance().enableTeacherDownload()
                && FileUtil.isCanDownload(fileCommon)
                && !fileCommon.isDisableDownload)
    }

    /**
     * Sharing first needs the organisation switch. After that, types 3 and 4 always qualify, types
     * 2, 20 and 10 qualify only with status 1, and any other type never qualifies.
     */
    fun isShowShare(materialDeatil: FileCommon): Boolean {

        val allow = OrgSettingUtil.getInstance().enableTeacherOrAssistantShareCourse()

        if (!allow) {
            return allow
        }

        return when (materialDeatil.type) {

            3, 4 -> true

            2, 20, 10 -> materialDeatil.status == 1

            else -> false
        }
    }

    /**
     * Tells whether curId has a later sibling under parentId, which queryNode finds anywhere in
     * the tree. Example: sons [a, b, c] give true for b and false for c. Empty arguments, a
     * missing parent, or a curId that is not among its sons all give false.
     */
    fun hasNextNodeById(curId: String?, parentId: String?, sourceData: List<ExtendedNode<FileCommon>>?): Boolean? {
        if (TextUtils.isEmpty(curId)) return false
        if (TextUtils.isEmpty(parentId)) return false

        if (sourceData.isNullOrEmpty()) return false

        queryNode(parentId, sourceData)?.sons?.let { sons ->
            for ((index, item) in sons.withIndex()) {
                if (TextUtils.equals(curId, item.data.myid)) {
                    return index < sons.size - 1
                }
            }
        }

        return false
    }

    /**
     * Clears the temporary chain and, in place without posting, the list held by
     * currentReadFileIds, which may be that same object after getCurrentReadFileIds has posted it.
     * Also zeros the highlight index and isNewRead.
     */
    fun resetCurrentReadFile() {
        currentReadTempFileIds?.clear()
        currentReadFileIds.value?.clear()
        currentLastReadFileIndex = 0
        isNewRead = false
    }

    /**
     * Climbs from curFile to the root through parentDirId, prepending each myid, with any
     * non-empty originFileCommonId prepended ahead of it, so the list ends up root first. Example:
     * file f in folder B inside top-level A gives [A, B, f]. The list is posted when a row without
     * parentDirId is reached; if a parent cannot be found, the recursion receives null and nothing
     * is posted. Call resetCurrentReadFile first, since entries are only ever added.
     */
    fun getCurrentReadFileIds(curFile: FileCommon?) {
        if (curFile == null) return
        if (courseDetailList.value.isNullOrEmpty()) return

        currentReadTempFileIds?.add(0, curFile.myid)
        if (!TextUtils.isEmpty(curFile.originFileCommonId)) {
            currentReadTempFileIds?.add(0, curFile.originFileCommonId)
        }
        if (!TextUtils.isEmpty(curFile.parentDirId)) {
            queryNode(curFile.parentDirId, courseDetailList.value).apply {
                getCurrentReadFileIds(this?.data)
            }
        } else {
            currentReadFileIds.postValue(currentReadTempFileIds)
        }
    }

    /**
     * Starts the lock computation at the top level by finding the first row with data that is
     * neither completed nor at 100 watch progress. A locked row is recorded and states are applied
     * at once. A type 0 row is recorded and fetched through the unlock-watch path, which extends
     * the ids inside it and applies states after insertion. Unfinished rows of other types are
     * passed over; if no such row exists, nothing is applied.
     */
    fun getUnlockWatch(xFileGroupId: String?) {
        if (courseDetailList.value.isNullOrEmpty()) return
        currentUnlockWatchFileIds?.clear()
        if (courseDetailList.value != null) {
            for ((index, item:ExtendedNode<FileCommon>) in courseDetailList.value!!.withIndex()) {
                if (item.data == null) continue
                if (item.data.watchProgress >= 100 || item.data.isCompleted) continue
                if (item.data.isShowLock) {
                    currentUnlockWatchFileIds?.add(item.data.myid)
                    updateUnlockWatchState(courseDetailList.value)
                    courseDetailList.postValue(courseDetailList.value)
                    break
                }
                val type: Int = item.data.getType()
                if (type == 0) {
                    currentUnlockWatchFileIds?.add(item.data.myid)
                    getAllContent(COURSE_UNLOCK_WATCH, item.data.myid, xFileGroupId)
                    break
                }
            }
        }
    }

    /**
     * Applies lock state at every depth. For each row, the id comes from currentUnlockWatchFileIds
     * at the row's layerLevel; when that index is outside the list, the id from the previous row
     * is kept. The single-list pass then runs on the whole list with that id, and the same walk
     * repeats inside each row's sons.
     */
    private fun updateUnlockWatchState(data: List<ExtendedNode<FileCommon>>?) {
        if (data.isNullOrEmpty()) return
        var id: String? = null
        for ((index, value) in data.withIndex()) {
            if (value.data == null) continue
            if (ObjectUtils.isOutOfBounds(currentUnlockWatchFileIds, value.layerLevel)) {
            } else id = currentUnlockWatchFileIds?.get(value.layerLevel)
            updateUnlockWatchState(id, data)
            if (value.hasSons()) {
                updateUnlockWatchState(value.sons)
            }
        }
    }

    /**
     * Sets lockState for one list around the row whose myid equals id. With no such row, lockIndex
     * stays -1 and every row counts as after it. Before that row, locked rows that are completed
     * or at 100 progress get 0; the row itself gets 1. After it, locked rows get 0 if completed
     * and 2 otherwise, without looking at watch progress. Sons of rows before and after get the
     * pass with an empty id. Example: [locked done x, y = id, locked unfinished z] gives x 0, y 1,
     * z 2.
     */
    private fun updateUnlockWatchState(id: String?, data: List<ExtendedNode<FileCommon>>?) {
        if (data.isNullOrEmpty()) return
        var lockIndex = -1
        for ((index, value) in data.withIndex()) {
            if (value.data != null && value.data.myid == id) {
                lockIndex = index
                break
            }
        }
        for ((index, value) in data.withIndex()) {
            if (value.data == null) continue
            if (index < lockIndex) {
                if (value.data.isShowLock && (value.data.isCompleted || value.data.watchProgress >= 100)) {
                    value.data.lockState = 0
                }
                if (value.hasSons()) {
                    updateUnlockWatchState("", value.sons)
                }
            } else if (index == lockIndex) {
                value.data.lockState = 1
            } else {
                if (index > lockIndex) {
                    if (value.data.isShowLock) {
                        if (value.data.isCompleted) {
                            value.data.lockState = 0
                        } else {
                            value.data.lockState = 2
                        }
                    }
                    if (value.hasSons()) {
                        updateUnlockWatchState("", value.sons)
                    }
                }
            }
        }
    }

    /**
     * Numbers depths: rows in data get layerLevel and their sons get one more. Rows with null data
     * are skipped along with their sons.
     */
    fun setLayerLevel(layerLevel: Int?, data: List<ExtendedNode<FileCommon>>?) {
        if (layerLevel == null) return
        if (data.isNullOrEmpty()) return
        for (value in data) {
            if (value.data == null) continue
            value.layerLevel = layerLevel
            if (value.hasSons()) {
                setLayerLevel(layerLevel + 1, value.sons)
            }
        }
    }

    /**
     * Loads every cache record asynchronously, stores it, and re-runs judgeIsNeedStartServer. A
     * null answer stores nothing and is not retried.
     */
    fun getAllCacheInfo(nodeList: List<ExtendedNode<FileCommon>>, id: String?) {
        LocalCacheUtil.getInstance()?.getAllCacheInfo(object : LocalCacheUtil.OnGetCacheInfoListener {

            override fun onGetCacheInfo(list: MutableList<LocalCacheInfo>?) {
                if (list != null) {
                    allCacheInfoData = list
                    judgeIsNeedStartServer(nodeList, id)
                }
            }
        })
    }

    /**
     * Decides whether the local file server is needed for the rows in list, checking only that
     * depth against cache records whose dirId equals id. It returns at once if the flag is already
     * true, and it loads the cache first when none is held yet. It only ever sets the flag to
     * true.
     */
    fun judgeIsNeedStartServer(list: List<ExtendedNode<FileCommon>>, id: String?) {
        if (isNeedStartServer.value == true) return

        // viewModelScope runs on the main dispatcher, so setting value directly inside the
        // coroutine is allowed.
        allCacheInfoData?.let { cacheInfoList ->
            viewModelScope.launch {
                // 当前列表中有已缓存的课件时需要启动本地服务
                val hasCache = list.any { node ->
                    node.data != null && cacheInfoList.any { info ->
                        info.fileId == node.data.myid && info.dirId == id
                    }
                }
                if (hasCache) {
                    isNeedStartServer.value = true
                }
            }
        } ?: run {
            getAllCacheInfo(list, id)
        }
    }

    /**
     * In this class only this callback sets isServerStarted to true, so playlists built before it
     * do not point at cached files.
     */
    fun serverStartupSuccessed() { isServerStarted = true }

    /**
     * Failure also clears isNeedStartServer so that a later judgeIsNeedStartServer call can ask
     * again.
     */
    fun serverStartupFailed() { isServerStarted = false; isNeedStartServer.value = false }

    /**
     * First cache record for this file in this folder, or null when none matches or the cache has
     * not loaded.
     */
    fun getCacheInfo(fileId: String?, dirId: String?): LocalCacheInfo? {
        if (allCacheInfoData == null) return null
        else return allCacheInfoData?.firstOrNull {
            it.fileId == fileId && it.dirId == dirId
        }
    }

    /**
     * 获取当前页课件的学习进度
     */
    @Synchronized fun getCourseTaskProgress(id: String?, groupId: Int?, xFileId: String?) {
        // Starts a progress request for the current page of leaf rows. The window comes from
        // mCurPageNum; if that is null, the previous window is reused. mCurIndex is incremented
        // before each test, so page 1 (window 0..20) takes leaves 1 to 20. The collected rows are
        // marked as loading and sent; an empty page sends nothing. The methods that touch these
        // counters are synchronized on the ViewModel.
        mCurIndex = 0
        mCurPageNum.value?.let{
            mStartIndexOfNoProgress = (it - 1) * MAX_OBTAINING_PROGRESS_NUM
            mEndIndexOfNoProgress = (it) * MAX_OBTAINING_PROGRESS_NUM
        }
        val curNoProgressFilesList: ArrayList<ExtendedNode<FileCommon>> = arrayListOf()
        courseDetailList.value?.let{
            getNoProgressFiles(ArrayList(it), curNoProgressFilesList)
        }
        if (curNoProgressFilesList.isNullOrEmpty()){
            return
        } else {
            getCourseTaskProgress(id, groupId, xFileId, curNoProgressFilesList)
        }
    }

    /**
     * 递归收集当前页待获取进度的课件
     */
    @Synchronized
    private fun getNoProgressFiles(resData: ArrayList<ExtendedNode<FileCommon>>?,
                                   result: ArrayList<ExtendedNode<FileCommon>>): Unit {
        // Walks the tree in display order. An expanded row with sons is descended into and not
        // counted itself; every other row with data is counted, and counted rows inside the window
        // are marked as loading and collected. Rows with null data are neither counted nor
        // descended.
        if (!resData.isNullOrEmpty()) {
            for (item in resData) {
                if (item.data == null) {
                    continue
                }
                if (item.isExtended && item.hasSons()) {
                    getNoProgressFiles(item.sons, result)
                } else {
                    mCurIndex++
                    if (mCurIndex in mStartIndexOfNoProgress..mEndIndexOfNoProgress) {
                        item.data.watchProgress = WATCH_PROGRESS_LOADING
                        item.data.availWatchTimes = WATCH_PROGRESS_LOADING
                        result.add(item)
                    }
                }
            }
        }
    }

    /**
     * Sends one task id per row with a non-empty _id, paired with the row's parentDirId, or with
     * id for top-level rows. On success it reposts the current list so observers redraw the rows;
     * errors are only logged.
     */
    @Synchronized private fun getCourseTaskProgress(id: String?, groupId: Int?,
                                                    xFileId: String?,
                                                    fileNodes: List<ExtendedNode<FileCommon>>?) {
        val taskIdBeans = mutableListOf<GetCourseTaskProgressRequest.TaskIdBean>()
        var parentDirId:String? = ""
        fileNodes?.forEach { it ->
            parentDirId = if (TextUtils.isEmpty(it.data.parentDirId)) id else it.data.parentDirId
            if (it.data != null && !TextUtils.isEmpty(it.data._id)) {
                taskIdBeans.add(GetCourseTaskProgressRequest.TaskIdBean(it.data._id, parentDirId))
            }
        }

        val getCourseTaskProgressRequest = GetCourseTaskProgressRequest(groupId, xFileId, taskIdBeans)
        RetrofitHelper.getService().getXfgTaskProgress(getCourseTaskProgressRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                    courseDetailList.postValue(courseDetailList.value)
                },
                Consumer {
                    YXTLog.e(TAG, "Get course task progress exception. ${it}")
                })
    }

    /**
     * Builds the player option list: a collect option, whose last value is 1 when the file is
     * collected, plus a download option when the file can be downloaded or cached. Each bean goes
     * through Gson and back into a JSONObject so that it fits the org.json array.
     */
    private fun getPlayerOptions(bean: FileCommon): JSONArray {
        val options: MutableList<PlayerOptionBean> = ArrayList()
        val collect =
            PlayerOptionBean.OptionBean("playerCollect", bean.myid, 0, if (bean.isCollect) 1 else 0)
        options.add(PlayerOptionBean("playerCollect", collect))
        if (FileCommonUtil.canDownload(bean) || FileCommonUtil.canCache(bean)) {
            val download = PlayerOptionBean.OptionBean("playerDownload", bean.myid, 0, 0)
            options.add(PlayerOptionBean("playerDownload", download))
        }
        val player = JSONArray()
        for (option in options) {
            val gson = Gson()
            val result = gson.toJson(option)
            player.put(JSONObject(result))
        }
        YXTLog.i(TAG, "Get player options. result: $player")
        return player
    }

    /**
     * Identifiers the player receives under saveWatch for this entry; sourceWay 1 matches the
     * value that getContent and getAllContent send.
     */
    private fun getSaveWatch(dirId: String?, xFileId: String?, bean: FileCommon): JSONObject {
        val saveWatch = JSONObject().run {
            put("fileId", bean.myid)
            put("sourceWay", 1)
            put("dirId", dirId)
            put("xfgId", xFileId)
            put("originLCFileCommonId", bean.originFileCommonId)
            put("originFileCommonId", bean.originFileCommonId)
        }
        YXTLog.i(TAG, "Get save watch. result: $saveWatch")
        return saveWatch
    }

    /**
     * Entry index behind a display row: the row's dataIndex, or (position + 1) / 2 when position
     * is outside the list, so position 5 gives 3.
     */
    fun getCourseDetailRealIndex(position: Int): Int {
        return courseDetailList.value?.getOrNull(position)?.dataIndex ?: (position + 1) / 2
    }

    /**
     * 检测课件有效性
     * @param fileCommon 课件数据
     * @return 是否有效
     */
    fun isFileValidaty(fileCommon: FileCommon): Boolean {
        return true
    }

}
