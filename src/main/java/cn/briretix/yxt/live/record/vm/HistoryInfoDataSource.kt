/*
 * Pages class-history records through the Paging library, keyed by consecutive page numbers
 * starting at 0, and loads forward only. Each page is fetched with the shared request object after
 * its page number is overwritten. Results go to the Paging callbacks, while loading status, total
 * count and refresh flag are posted to LiveData supplied by the caller. Before delivery, items are
 * marked as favourites: teachers and assistants use a favourite-id set fetched once per instance,
 * and students use a lookup for each page.
 */
package cn.briretix.yxt.live.record.vm

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.FileDataCenterRequest
import cn.briretix.yxt.http.bean.clazz.FavReq
import cn.briretix.yxt.http.bean.clazz.RecordReq
import cn.briretix.yxt.http.model.HistoryClassEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.web.url.LocationPathHelper

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HistoryInfoDataSource(
    val recordReq: RecordReq?,
    private val loadState: MutableLiveData<LoadState>,
    private val totalCount: MutableLiveData<Int>,
    private val isRefreshing: MutableLiveData<Boolean>
) : PageKeyedDataSource<Int, HistoryClassEntity.RsBean>() {
    /**
     * Null until the first teacher page loads, then kept for this instance's lifetime; an empty
     * result is cached too, so it is never re-queried.
     */
    private var teacherFavIds: Set<String>? = null

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, HistoryClassEntity.RsBean>
    ) {
        // Key 0 marks the first page, which sets isRefreshing to true and resets totalCount to 0
        // on failure.
        load(0, null, callback)
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, HistoryClassEntity.RsBean>
    ) {
        //nothing
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, HistoryClassEntity.RsBean>
    ) {
        // params.key is the nextPage handed to the previous onResult, so page 2 with items leads
        // here with key 3.
        load(params.key, callback, null)
    }

    private fun load(
        pageNum: Int,
        callback: LoadCallback<Int, HistoryClassEntity.RsBean>?,
        initCallback: LoadInitialCallback<Int, HistoryClassEntity.RsBean>?
    ) {
        // Without a request nothing is posted and no callback fires, so the page never completes.
        recordReq ?: return
        GlobalScope.launch {
            try {
                loadState.postValue(Loading())
                // Cleared again in finally whatever the outcome.
                isRefreshing.postValue(pageNum == 0)
                recordReq.pageNum = pageNum
                val t = RetrofitHelper.getClassService().getRecord(recordReq)
                if (t == null) {
                    loadState.postValue(Error(-1, null))
                    if (pageNum == 0)
                        totalCount.postValue(0)
                    callback?.onResult(emptyList(), null)
                    initCallback?.onResult(emptyList(), null, null)
                } else {
                    // postValue is applied later on the main thread, so this read can lag a value
                    // posted by an earlier load.
                    val oldTotal = totalCount.value
                    if (oldTotal == null || oldTotal != t.total)
                        totalCount.postValue(t.total)
                    var nextPage: Int? = null
                    // An empty page leaves nextPage null, which tells Paging there is nothing
                    // after it and stops loadAfter.
                    if (t.list.isEmpty()) {
                        loadState.postValue(End())
                    } else {
                        loadState.postValue(Complete())
                        nextPage = pageNum + 1
                    }
                    val mRecordsList = t.list
                    // A failure here is only logged; the page is still delivered
                    try {
                        // Only the first record's file, if present, is passed to getLocationPath.
                        val recordClassFile = mRecordsList.getOrNull(0)?.fileCommon
                        if (recordClassFile != null) {
                            val oldLocationPath: String = recordClassFile.locationPath
                            LocationPathHelper.getLocationPath(oldLocationPath)
                        }
                        if (LoginRespUtil.isTeacherOrAssistant()) {
                            fillTeacherCollection(mRecordsList)
                        } else if (LoginRespUtil.isStudent()) {
                            val sourceIds = mRecordsList.map { it.fileId }
                            YXTLog.i(TAG, "filesFav history size=${sourceIds.size}")
                            if (sourceIds.isNotEmpty()) {
                                val resp = RetrofitHelper.getClassService().filesFav(
                                    FavReq(sourceIds)
                                )
                                // Every favourite is compared with every item; a match copies the
                                // favourite's _id into collectionId.
                                resp?.forEach {
                                    t.list?.forEach { item ->
                                        if (TextUtils.equals(it.fileId, item.fileId)) {
                                            item.collectionId = it._id
                                            item.collection = true
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Errors from marking favourites are only logged, so the page still
                        // arrives with partial or no marks.
                        YXTLog.e(TAG, "get exception: ", e)
                    }
                    // Exactly one callback is non-null depending on the caller; the initial result
                    // passes null as the previous key because loadBefore does nothing.
                    callback?.onResult(mRecordsList, nextPage)
                    initCallback?.onResult(mRecordsList, null, nextPage)
                }
            } catch (e: Exception) {
                // On failure the page is delivered empty with no next key, as for a null answer.
                loadState.postValue(Error(-1, e))
                if (pageNum == 0)
                    totalCount.postValue(0)
                callback?.onResult(emptyList(), null)
                initCallback?.onResult(emptyList(), null, null)
            } finally {
                isRefreshing.postValue(false)
            }
        }
    }

    companion object {
        const val TAG = "HistoryInfoDataSource"
    }

    private suspend fun fillTeacherCollection(list: List<HistoryClassEntity.RsBean>) {
        // Fetches the set on first use and stores it, so later pages only match locally.
        val favIds = teacherFavIds ?: loadTeacherFavIds().also { teacherFavIds = it }
        if (favIds.isEmpty()) {
            return
        }
        list.forEach { item ->
            if (favIds.contains(item.fileId)) {
                item.collection = true
            }
        }
    }

    private suspend fun loadTeacherFavIds(): Set<String> {
        val myFav = LoginRespUtil.getUser()?.myFav
        if (myFav.isNullOrEmpty()) {
            return emptySet()
        }
        // A null response body becomes an empty list; null or empty originIds are dropped before
        // building the set.
        val response = RetrofitHelper.getHttpService().queryFileDataCenter(FileDataCenterRequest(myFav))
        val favList = response.body() ?: emptyList()
        return favList.mapNotNull { it.originId }
            .filter { it.isNotEmpty() }
            .toSet().also {
                YXTLog.i(TAG, "mini fav size=${it.size}")
            }
    }
}
