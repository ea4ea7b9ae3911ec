/*
 * Holds the state of the history-class screen and loads its data. A chosen period type or a
 * manually picked start/end day sets the date range, and a request built from that range, the
 * group filter and the search keyword drives a paged record list. A separate Rx request fetches
 * the class groups, which are then split into active and expired sections with optional keyword
 * filtering. Favourite toggling, single-record refresh, evaluation and live-info loading run as
 * coroutines in viewModelScope and hand results back on the main thread.
 */
package cn.briretix.yxt.live.record.vm

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import androidx.paging.toLiveData
import cn.briretix.yxt.base.base.BaseViewModel
import cn.briretix.yxt.base.util.download.LocalCacheUtil
import cn.briretix.yxt.commonui.util.time.LiveClassTimeUtils
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.AddFavRequest
import cn.briretix.yxt.http.api.request.ClassListRequest
import cn.briretix.yxt.http.api.request.RemoveDirFileRequest
import cn.briretix.yxt.http.api.response.ErrorResp
import cn.briretix.yxt.http.api.response.LocalCacheInfo
import cn.briretix.yxt.http.bean.clazz.AddFavReq
import cn.briretix.yxt.http.bean.clazz.RecordReq
import cn.briretix.yxt.http.bean.clazz.RemoveFavReq
import cn.briretix.yxt.http.model.HistoryClassEntity
import cn.briretix.yxt.http.model.LiveInfoEntity
import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.live.R
import cn.briretix.yxt.live.record.model.HistoryClassBean
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.time.TimeFormatUtil
import cn.briretix.yxt.web.url.LocationPathHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 历史课程ViewModel
 */
class AHistoryViewModel : BaseViewModel() {

    /**
     * Period and search modes accepted by selectType; the observer below maps each one to a date
     * range and a reload.
     */
    companion object {
        const val TODAY = 0
        const val WEEK = 1
        const val MONTH = 2
        const val THREE_MONTH = 3
        const val HALF_YEAR = 4
        const val YEAR = 5
        const val CUSTOM = 6
        const val SEARCH_CLASS = 7
        const val SEARCH_KEYWORD = 8

        private const val TAG = "HistoryViewModel"
        private const val ONE_DAY = 86400000L
        private const val ONE_MONTH = 2592000000L
        const val ONE_WEEK = 604800000L

        /**
         * Page size shared by the paged list and by refreshRecord, which needs the same value to
         * turn a list position into a page index.
         */
        const val PAGE_SIZE = 50
    }

    /**
     * Values outside the nine known modes are ignored, so the observer never sees them; a known
     * value is posted even if it equals the current one, which reloads again.
     */
    fun selectType(selectedDuration: Int) {
        if (setOf(TODAY, WEEK, MONTH, THREE_MONTH, HALF_YEAR, YEAR, CUSTOM, SEARCH_CLASS, SEARCH_KEYWORD).contains(selectedDuration)) {
            _selectType.value = selectedDuration
        }
    }

    val selectType: LiveData<Int>
        get() {
            return _selectType
        }

    private val _selectType = MutableLiveData<Int>()

    /**
     * groupId and searchKeyword are read only when refresh(true) builds a request, so changing
     * them has no effect until the next such refresh.
     */
    var groupId = MutableLiveData<Int>()
    var classKeyword = MutableLiveData<String>()
    var searchKeyword = MutableLiveData<String>()

    var isLoading = MutableLiveData<Boolean>()

    val mHistoryClassData = MutableLiveData<HistoryClassEntity>()

    /**
     * The date range; null means the range is not chosen yet, and refresh(true) and getGroups both
     * do nothing while either bound is null.
     */
    private val _startTime = MutableLiveData<Long>()
    private val _endTime = MutableLiveData<Long>()

    /**
     * Stores the raw value with no day rounding, validation, clamping or reload, unlike the
     * overload below.
     */
    fun setStartTime(time: Long) {
        _startTime.value = time
    }

    /**
     * Rounds the picked time down to 00:00:00.000 of its day, so a pick at 15:30 becomes that
     * day's midnight; the callback fires only when the rounded start is not before the current
     * end.
     */
    fun setStartTime(time: Long, onSetFail: (() -> Unit)?) {
        val adjustedStart = getStart(time)
        if (!isTimeValid(adjustedStart, _endTime.value)) {
            onSetFail?.invoke()
            return
        }

        // Nothing happens when the rounded value equals the current start, which avoids a reload
        // for the same day.
        if (_startTime.value == null || adjustedStart != _startTime.value) {
            _startTime.value = adjustedStart
            // After a new start, the end may be moved by getMaxIntervalTime to keep the span
            // inside its limit, and only then is the list reloaded.
            if (_startTime.value != null && _endTime.value != null) {
                _endTime.value = getMaxIntervalTime(true, _startTime.value!!, _endTime.value!!)
            }
            checkAndRefresh()
        }
    }

    fun setEndTime(time: Long) {
        _endTime.value = time
    }

    /**
     * Rounds up to 23:59:59.999 of the picked day, then checks it against the current start in the
     * same way as setStartTime.
     */
    fun setEndTime(time: Long, onSetFail: (() -> Unit)?) {
        val adjustedEnd = getEnd(time)
        if (!isTimeValid(_startTime.value, adjustedEnd)) {
            onSetFail?.invoke()
            return
        }

        if (_endTime.value == null || adjustedEnd != _endTime.value) {
            _endTime.value = adjustedEnd
            // Mirror of the start case: a new end may move the start instead of the end.
            if (_startTime.value != null && _endTime.value != null) {
                _startTime.value = getMaxIntervalTime(false, _startTime.value!!, _endTime.value!!)
            }
            checkAndRefresh()
        }
    }

    /**
     * Reloads only when both bounds exist and start is strictly before end.
     */
    private fun checkAndRefresh() {
        if (_startTime.value != null && _endTime.value != null && _startTime.value!! < _endTime.value!!) {
            refresh(true)
        }
    }

    /**
     * A missing bound counts as valid, so the first bound can always be set; equal bounds are
     * rejected.
     */
    private fun isTimeValid(start: Long?, end: Long?): Boolean {
        return start == null || end == null || start < end
    }

    val startTime: LiveData<Long>
        get() = _startTime

    val endTime: LiveData<Long>
        get() = _endTime

    var sourceClassList = MutableLiveData<List<TeacherGroupEntity>>()
    var mHistoryClassList = MutableLiveData<List<HistoryClassBean>>()

    /**
     * These three are handed to the data source factory below, which supplies their values; the
     * public getters only expose them.
     */
    private val _total = MutableLiveData<Int>()

    private val _recordList = MutableLiveData<List<HistoryClassEntity.RsBean>>()

    private val _loadState = MutableLiveData<LoadState>()

    private val _isRefreshing = MutableLiveData<Boolean>()

    /**
     * Built without a request; recordReq is filled by refresh(true), and refreshRecord reads it
     * back to reuse the same filters.
     */
    private val dataSourceFactory: HistoryInfoDataSourceFactory =
        HistoryInfoDataSourceFactory(null, _loadState, _total, _isRefreshing)

    /**
     * Each invalidate of the factory's latest source makes this LiveData emit a new list loaded
     * with the current recordReq.
     */
    val recordPagedList: LiveData<PagedList<HistoryClassEntity.RsBean>> =
        dataSourceFactory.toLiveData(pageSize = PAGE_SIZE)

    /**
     * Cached file info from LocalCacheUtil; stays null until the first callback delivers a
     * non-null list, and getCacheInfo returns null until then.
     */
    var allCacheInfoData: MutableList<LocalCacheInfo>? = null

    val isNeedStartServer = MutableLiveData<Boolean>()

    val total: LiveData<Int>
        get() = _total

    val recordList: LiveData<List<HistoryClassEntity.RsBean>>
        get() = _recordList

    val loadState: LiveData<LoadState>
        get() = _loadState

    val refreshing: LiveData<Boolean>
        get() = _isRefreshing

    /**
     * The fetch result arrives through the listener; a null list leaves the cache unset and ends
     * the check without a result.
     */
    fun getAllCacheInfo(rsList: List<HistoryClassEntity.RsBean>) {
        LocalCacheUtil.getInstance().getAllCacheInfo(object : LocalCacheUtil.OnGetCacheInfoListener {
            override fun onGetCacheInfo(list: MutableList<LocalCacheInfo>?) {
                if (list != null) {
                    allCacheInfoData = list
                    judgeIsNeedStartServer(rsList)
                }
            }
        })
    }

    /**
     * Stops at once when the server flag is already true; otherwise it runs the check with the
     * loaded cache, or loads the cache first and comes back here through getAllCacheInfo's
     * callback, which by then finds the cache set.
     */
    fun judgeIsNeedStartServer(rsList: List<HistoryClassEntity.RsBean>) {
        if (isNeedStartServer.value == true) return
        allCacheInfoData?.apply {
            viewModelScope.launch {
                judgeNeedStartServer(this@apply, this@AHistoryViewModel, rsList)
            }
        } ?: apply {
            getAllCacheInfo(rsList)
        }
    }

    /**
     * Clears the flag so a later judgeIsNeedStartServer call can run the check again.
     */
    fun serverStartupFailed() {
        isNeedStartServer.value = false
    }

    /**
     * Returns the first cache entry whose fileId matches, or null when none matches or the cache
     * is not loaded.
     */
    fun getCacheInfo(fileId: String): LocalCacheInfo? {
        return allCacheInfoData?.firstOrNull { it.fileId == fileId }
    }

    /**
     * Runs on every value posted to _selectType; preset periods set a range ending at today's end
     * and reload at once.
     */
    private val selectObserver = Observer<Int> { selectedDuration ->
        when (selectedDuration) {
            TODAY -> {
                _startTime.value = LiveClassTimeUtils.getStartTime(TODAY)
                _endTime.value = TimeFormatUtil.getTodayEndTime()
                refresh(true)
            }
            WEEK -> {
                _startTime.value = LiveClassTimeUtils.getStartTime(WEEK)
                _endTime.value = TimeFormatUtil.getTodayEndTime()
                refresh(true)
            }
            MONTH -> {
                _startTime.value = LiveClassTimeUtils.getStartTime(MONTH)
                _endTime.value = TimeFormatUtil.getTodayEndTime()
                refresh(true)
            }
            HALF_YEAR -> {
                _startTime.value = LiveClassTimeUtils.getStartTime(HALF_YEAR)
                _endTime.value = TimeFormatUtil.getTodayEndTime()
                refresh(true)
            }
            YEAR -> {
                _startTime.value = LiveClassTimeUtils.getStartTime(YEAR)
                _endTime.value = TimeFormatUtil.getTodayEndTime()
                refresh(true)
            }
            // Custom mode clears both bounds and does not reload; the list changes only after both
            // days are picked through the setters.
            CUSTOM -> {
                _startTime.value = null
                _endTime.value = null
            }
            // Search modes keep the current range and rebuild the request, picking up the latest
            // keyword and group.
            SEARCH_CLASS -> {
                refresh(true)
            }
            SEARCH_KEYWORD -> {
                refresh(true)
            }
            else -> {
                // THREE_MONTH has no branch of its own and reaches this default.
                _startTime.value = LiveClassTimeUtils.getStartTime(THREE_MONTH)
                _endTime.value = TimeFormatUtil.getTodayEndTime()
                refresh(true)
            }
        }
    }

    /**
     * observeForever has no lifecycle owner, so the observer stays attached until onCleared
     * removes it.
     */
    init {
        _selectType.observeForever(selectObserver)
    }

    private val groupsDisposables = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        groupsDisposables.dispose()
        _selectType.removeObserver(selectObserver)
        LocationPathHelper.clear()
    }

    /**
     * With dataChanged, a new request for page 0 is built from the current range and filters, and
     * it returns silently when either bound is null; without it, the existing request is reloaded
     * unchanged.
     */
    fun refresh(dataChanged: Boolean = false) {
        if (dataChanged) {
            val dateFrom = _startTime.value ?: return
            val dateTo = _endTime.value ?: return
            val currentUser = LoginRespUtil.getUser()

            val recordReq = RecordReq(
                pageNum = 0,
                dateFrom = dateFrom,
                dateTo = dateTo,
                id = currentUser?.id ?: 0,
                tag = LoginRespUtil.getUserType()
            )
            // A group id of zero or less leaves the request's groupId unset, which means no group
            // filter.
            groupId.value?.let {
                if (it > 0) {
                    recordReq.groupId = it
                }
            }
            recordReq.xx = searchKeyword.value
            dataSourceFactory.recordReq = recordReq
        }
        // Invalidating is what triggers the paged list to reload; with no source created yet, this
        // does nothing.
        dataSourceFactory.latestSource?.invalidate()
    }

    /**
     * 根据时间戳获取当天的结束时间戳
     *
     * @param timeInMillis 时间戳
     * @return 当天结束时间戳
     */
    private fun getEnd(timeInMillis: Long): Long {
        // Uses the default time zone, so the day boundary depends on the device's local time.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 999
        return calendar.timeInMillis
    }

    /**
     * 根据时间戳获取当天开始时间戳
     *
     * @param timeInMillis 时间戳
     * @return 当天开始时间戳
     */
    private fun getStart(timeInMillis: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }

    /**
     * 获取最大间隔时间，当起始时间和结束时间间隔一年时，需要限制长度
     * @param isStartTime 是否设置起始时间，true为设置起始时间，false为设置结束时间
     * @return 最大间隔时间
     */
    private fun getMaxIntervalTime(isStartTime: Boolean, startTime: Long, endTime: Long): Long {
        // When isOverYear reports the span is too long, the other bound is replaced: setting the
        // start moves the end to getIntervalTime(start, 1, 1), setting the end moves the start to
        // getIntervalTime(end, 1, -1); otherwise the bound is returned as given.
        val maxIntervalTime = if (isStartTime) {
            if (TimeFormatUtil.isOverYear(startTime, endTime, true))
                TimeFormatUtil.getIntervalTime(startTime, 1, 1)
            else
                endTime
        } else {
            if (TimeFormatUtil.isOverYear(startTime, endTime, false))
                TimeFormatUtil.getIntervalTime(endTime, 1, -1)
            else
                startTime
        }

        YXTLog.i(TAG, "Get max interval time. isStartTime = $isStartTime，time = $maxIntervalTime")
        return maxIntervalTime
    }

    /**
     * 收藏/取消收藏历史课程
     *
     * @param record 历史课程
     */
    fun toggleFavorite(record: HistoryClassEntity.RsBean?, onFinish: (() -> Unit)?) {
        // A null record is ignored and onFinish is not called.
        if (record == null) return

        if (record.isCollection) {
            removeFavorite(record, onFinish)
        } else {
            addFavorite(record, onFinish)
        }
    }

    /**
     * Teachers and assistants add the file into their own favourites directory; other users go
     * through the addFav endpoint, whose returned id is kept as collectionId for later removal.
     */
    private fun addFavorite(record: HistoryClassEntity.RsBean, onFinish: (() -> Unit)? = null) {
        viewModelScope.launch {
            try {
                if (useMiniFav()) {
                    val dirId = LoginRespUtil.getUser()?.myFav
                    val fileId = record.fileId
                    // Both ids are needed by the directory request; the coroutine ends without
                    // changing the record or calling onFinish.
                    if (dirId.isNullOrEmpty() || fileId.isNullOrEmpty()) {
                        YXTLog.e(TAG, "addFavorite mini fav missing dirId or fileId")
                        return@launch
                    }

                    RetrofitHelper.getClassService()
                        .addDirFav(AddFavRequest(dirId, record.fileId))

                    // The record is marked only after the request returns, and on the main thread
                    // because list items read it.
                    withContext(Dispatchers.Main) {
                        record.isCollection = true
                        onFinish?.invoke()
                    }
                } else {
                    val addFavResponse = RetrofitHelper.getClassService().addFav(
                        AddFavReq(
                            fileId = record.fileId,
                            liveClass = record.liveclass.toString()
                        )
                    )

                    withContext(Dispatchers.Main) {
                        record.isCollection = true
                        record.collectionId = addFavResponse._id
                        onFinish?.invoke()
                    }
                }
            } catch (e: Exception) {
                // On any failure the record keeps its old state and onFinish is not called.
                YXTLog.e(TAG, "addFavorite: ", e)
            }
        }
    }

    /**
     * Uses the same user-type split as addFavorite; the non-directory path needs the collectionId
     * stored when the favourite was added.
     */
    private fun removeFavorite(record: HistoryClassEntity.RsBean, onFinish: (() -> Unit)? = null) {
        viewModelScope.launch {
            try {
                if (useMiniFav()) {
                    val dirId = LoginRespUtil.getUser()?.myFav
                    val fileId = record.fileId
                    if (dirId.isNullOrEmpty() || fileId.isNullOrEmpty()) {
                        YXTLog.e(TAG, "removeFavorite mini fav missing dirId or fileId")
                        return@launch
                    }

                    RetrofitHelper.getClassService().removeDirFile(
                        RemoveDirFileRequest(dirId, record.fileId)
                    )
                } else {
                    RetrofitHelper.getClassService().removeFav(
                        RemoveFavReq(collectionId = record.collectionId))
                }

                // Shared by both paths, so the record is unmarked only when the chosen removal
                // request did not throw.
                withContext(Dispatchers.Main) {
                    record.isCollection = false
                    onFinish?.invoke()
                }
            } catch (e: Exception) {
                YXTLog.e(TAG, "removeFavorite: $e")
            }
        }
    }

    /**
     * Decides which favourite API pair is used, per the current login.
     */
    private fun useMiniFav(): Boolean = LoginRespUtil.isTeacherOrAssistant()

    /**
     * 加载评价
     *
     * @param record 课程记录
     */
    fun getEvaluate(record: HistoryClassEntity.RsBean, onFinish: (() -> Unit)? = null) {
        // loadEvaluate runs inside viewModelScope, so it is cancelled when the view model is
        // cleared.
        viewModelScope.launch {
            loadEvaluate(record, onFinish)
        }
    }

    /**
     * 刷新指定位置的课程记录
     *
     * @param position 课程在列表中的位置
     */
    fun refreshRecord(
        position: Int,
        localRecord: HistoryClassEntity.RsBean,
        onFinish: ((HistoryClassEntity.RsBean) -> Unit)? = null
    ) {
        // Finds the page that held the item, e.g. position 120 with a page size of 50 gives page
        // 2.
        val pageNum = position / PAGE_SIZE
        viewModelScope.launch {
            // Requires an earlier refresh(true); without a stored request nothing is fetched.
            val recordReq = dataSourceFactory.recordReq ?: return@launch
            val currentUser = LoginRespUtil.getUser()
            // Copies range, group and keyword from the stored request so the fetched page matches
            // the one shown, while user id and type are read fresh.
            val refreshReq = RecordReq(
                pageNum = pageNum,
                dateFrom = recordReq.dateFrom,
                dateTo = recordReq.dateTo,
                id = currentUser?.id ?: 0,
                tag = LoginRespUtil.getUserType(),
            ).apply {
                if (recordReq.groupId > 0) {
                    groupId = recordReq.groupId
                }
                xx = recordReq.xx
            }

            try {
                val response = RetrofitHelper.getClassService().getRecord(refreshReq)
                // Matches by _id only; onFinish runs on the main thread with the server's copy,
                // and is not called when the record is absent or the request fails.
                val remoteRecord = response?.list?.firstOrNull {
                    TextUtils.equals(localRecord._id, it._id)
                }

                if (remoteRecord != null) {
                    YXTLog.i(
                        TAG,
                        "refreshRecord: found from remote for record: ${localRecord._id}, ${localRecord.shortDesc}"
                    )
                    withContext(Dispatchers.Main) {
                        onFinish?.invoke(remoteRecord)
                    }
                } else {
                    YXTLog.i(
                        TAG,
                        "refreshRecord: not found from remote for record: ${localRecord._id}, ${localRecord.shortDesc}"
                    )
                }
            } catch (e: Exception) {
                YXTLog.e(TAG, "refreshRecord: $e")
            }
        }
    }

    /**
     * 历史回放课程
     *
     * @param context   Context
     */
    fun queryHistoryClass(
        context: Context,
        groupId: Int,
        startTime: Long,
        endTime: Long,
        searchKey: String?,
        pageNum: Int
    ) {
        // Group ids of zero or less are passed on as -1.
        val gid = if (groupId > 0) groupId else -1
        viewModelScope.launch {
            loadHistoryClass(
                pageNum,
                startTime,
                endTime,
                gid,
                searchKey,
                this@AHistoryViewModel,
                context
            )
        }
    }

    /**
     * 获取课程直播信息
     *
     * @param record 历史回放课程
     */
    fun getLiveInfo(record: HistoryClassEntity.RsBean, onFinish: ((List<LiveInfoEntity>) -> Unit)? = null) {
        // The callback receives whatever loadLiveInfo produces; this method only starts it in
        // viewModelScope.
        viewModelScope.launch {
            loadLiveInfo(record, onFinish)
        }
    }

    /**
     * 获取班级集合
     *
     * @param isDivide 是否按未过期/已过期分组显示
     */
    fun getGroups(context: Context?, isDivide: Boolean?) {
        //判断开始、结束时间是否选择
        if (_startTime.value == null || _endTime.value == null) {
            // Both bounds are needed, since the request sends them as dateFrom and dateTo.
            return
        }
        //网络请求Bean
        val classListRequest = ClassListRequest().apply {
            dateFrom = _startTime.value!!
            dateTo = _endTime.value!!
        }

        // Requested on the io scheduler and observed on the main thread, so the LiveData updates
        // below can use value directly.
        RetrofitHelper.getService().getClassList(classListRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.rxjava3.core.Observer<List<TeacherGroupEntity>> {
                override fun onSubscribe(d: Disposable) {
                    groupsDisposables.add(d)
                }

                // Stores the raw groups, then rebuilds the display list with no keyword filter.
                override fun onNext(list: List<TeacherGroupEntity>) {
                    isLoading.value = false
                    sourceClassList.value = list
                    processGroups(context, isDivide, null)
                }

                // Server errors of type ErrorResp are shown with their code; anything else goes to
                // the base class handler.
                override fun onError(e: Throwable) {
                    isLoading.value = false
                    if (e is ErrorResp) {
                        showNetError(e.code, "网络异常")
                    } else {
                        showError(e)
                    }
                }

                override fun onComplete() {
                    isLoading.value = false
                }
            })
    }

    fun processGroups(context: Context?, isDivide: Boolean?, keyword: String?) {
        // An empty or missing source clears the display list to null rather than to an empty list.
        if (sourceClassList.value.isNullOrEmpty()) {
            mHistoryClassList.value = null
            return
        }

        val tempHistoryClassBeans = mutableListOf<HistoryClassBean>()
        val activeHistoryClassBeans = mutableListOf<HistoryClassBean>()
        val inActiveHistoryClassBeans = mutableListOf<HistoryClassBean>()
        sourceClassList.value?.forEach { sourceClass ->
            if (sourceClass == null) return@forEach

            //关键字匹配
            val isKeywordMatch = keyword?.let {
                // Matching is case-insensitive and succeeds if either the full name or the alias
                // contains the keyword; a null keyword matches every group.
                val fullName = sourceClass.groupName?.lowercase(Locale.ROOT)
                val customName = sourceClass.groupAlias?.lowercase(Locale.ROOT)
                fullName?.contains(it.lowercase(Locale.ROOT)) ?: false || customName?.contains(it.lowercase(Locale.ROOT)) ?: false
            } ?: true

            if (isKeywordMatch) {
                val historyClassBean = HistoryClassBean().apply {
                    id = sourceClass.id
                    orgId = sourceClass.orgId
                    groupName = sourceClass.groupName
                    groupAlias = sourceClass.groupAlias
                    // A group counts as expired once its activeEndMs is not later than the current
                    // time.
                    if (sourceClass.activeEndMs > System.currentTimeMillis()) {
                        isExpired = false
                        activeHistoryClassBeans.add(this)
                    } else {
                        isExpired = true
                        inActiveHistoryClassBeans.add(this)
                    }
                }
            }
        }
        if (activeHistoryClassBeans.isNotEmpty()) {
            // isDivide must be non-null whenever a section has groups, as it is dereferenced here;
            // with true, each non-empty section gets a title item first.
            if (isDivide!!) {
                val activeDivider = HistoryClassBean().apply {
                    isExpired = false
                    groupName = context?.getString(R.string.not_overdue)
                }
                tempHistoryClassBeans.add(activeDivider)
            }
            // Inserting at the current size appends, so the active section always comes before the
            // expired one.
            tempHistoryClassBeans.addAll(tempHistoryClassBeans.size, activeHistoryClassBeans)
        }

        if (inActiveHistoryClassBeans.isNotEmpty()) {
            if (isDivide!!) {
                val inActiveDivider = HistoryClassBean().apply {
                    isExpired = true
                    groupName = context?.getString(R.string.overdue)
                    // The expired title is flagged to show a divider only when an active section
                    // sits above it.
                    if (activeHistoryClassBeans.isNotEmpty()) {
                        isShowDivider = true
                    }
                }
                tempHistoryClassBeans.add(inActiveDivider)
            }
            tempHistoryClassBeans.addAll(tempHistoryClassBeans.size, inActiveHistoryClassBeans)
        }

        // Result order: optional active title, active groups, optional expired title, expired
        // groups.
        mHistoryClassList.value = tempHistoryClassBeans
    }

    /**
     * Only stores the keyword; it reaches the record request at the next refresh(true).
     */
    fun setSearchKeyword(keyword: String) {
        searchKeyword.value = keyword
    }

    /**
     * classKeyword is only stored here; filtering of groups uses the keyword passed to
     * processGroups.
     */
    fun setClassKeyword(keyword: String) {
        classKeyword.value = keyword
    }
}
