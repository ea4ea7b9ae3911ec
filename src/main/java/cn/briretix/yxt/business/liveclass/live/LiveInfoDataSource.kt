/*
 * Pages live-class info for a Paging list. Each page loads a timetable page of tasks, fetches live
 * info for those task ids and merges task fields into it. The work runs in a GlobalScope
 * coroutine, so loading state, total count and errors go out through the three LiveData with
 * postValue. loadInitial asks for page 0 and returns 1 as the next key, and loadAfter asks for
 * params.key and returns key + 1. An empty page returns a null next key, which ends paging, and
 * loadBefore does nothing.
 */
package cn.briretix.yxt.business.liveclass.live

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.YxtError
import cn.briretix.yxt.http.api.request.LiveClassReq
import cn.briretix.yxt.http.api.request.LiveInfoReq
import cn.briretix.yxt.http.api.response.TimeTable
import cn.briretix.yxt.http.model.LiveClassEntity
import cn.briretix.yxt.http.model.LiveInfoEntity
import cn.briretix.yxt.util.logger.YXTLog

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LiveInfoDataSource(
    private val isLoading: MutableLiveData<Boolean>,
    private val totalCount: MutableLiveData<Int>,
    private val error: MutableLiveData<YxtError>
) :
    PageKeyedDataSource<Int, LiveInfoEntity>() {

    private val TAG = LiveInfoDataSource::class.java.canonicalName
    /**
     *
     * loadInitial：加载初始化数据（第一页）
     */
    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, LiveInfoEntity>
    ) {
        // On error the error LiveData is posted and the page is delivered empty, as for an empty
        // result.
        load(0,
            onEmpty = { callback.onResult(emptyList(), null, null) },
            onSuccess = { callback.onResult(it, null, 1) },
            onError = {
                error.postValue(it)
                callback.onResult(emptyList(), null, null)
            })
    }

    private fun load(
        pageStart: Int,
        onEmpty: (()-> Unit)? = null,
        onSuccess: ((List<LiveInfoEntity>)-> Unit)? = null,
        onError: ((YxtError)-> Unit)? = null) {
        GlobalScope.launch {
            try {
                // isLoading is set before the requests and cleared in finally, so it returns to
                // false after an empty result, a success or a failure.
                isLoading.postValue(true)

                val timeTable = queryTimeTable(pageStart)
                // A null timetable posts a total of 0 and then takes the empty path, because
                // idList stays empty.
                totalCount.postValue(timeTable?.total ?: 0)

                val idList = ArrayList<Int>()
                // With duplicate taskIds, taskMap keeps the last entity while idList keeps every
                // occurrence.
                val taskMap = LinkedHashMap<Int, LiveClassEntity>()
                timeTable?.list?.forEach { it ->
                    idList.add(it.taskId)
                    taskMap[it.taskId] = it
                }

                if (idList.isEmpty()){ onEmpty?.invoke() }
                else {
                    val liveBaseInfo = queryLiveInfo(idList)
                    val liveInfoMap = LinkedHashMap<Int, LiveInfoEntity>()
                    // taskGen, taskType, roleType and omo are copied from the matching timetable
                    // entry onto each live info. Live infos with no match keep their own values
                    // and are still mapped.
                    liveBaseInfo?.forEach {it ->
                        taskMap[it.id]?.let {liveClass ->
                            it.taskGen = liveClass.taskGen
                            it.taskType =liveClass.taskType
                            it.roleType =liveClass.roleType
                            it.omo = liveClass.omo
                        }
                        liveInfoMap [it.id] = it
                    }

                    val liveList = ArrayList<LiveInfoEntity>()

                    // The result follows timetable order, not response order, and leaves out tasks
                    // with no live info. For example, timetable [5, 7, 9] with info for 9 and 5
                    // gives [5, 9].
                    timeTable?.list?.forEach { it ->
                        liveInfoMap[it.taskId]?.let { liveInfo ->
                            liveList.add(liveInfo)
                        }
                    }

                    onSuccess?.invoke(liveList)
                }
            } catch (e: Exception) {
                YXTLog.e(TAG, e.toString())
                onError?.invoke(YxtError())
            } finally  {
                isLoading.postValue(false)
            }
        }
    }

    /**
     * The method returns whatever onNext stored before subscribe returned, and throws a failure
     * once subscribe returns. If the result is null, the forEach in load is skipped and onSuccess
     * receives an empty list.
     */
    private fun queryLiveInfo(ids: ArrayList<Int>): List<LiveInfoEntity>? {
        var liveInfo: List<LiveInfoEntity>? = null
        var failure: Throwable? = null

        RetrofitHelper.getService()
            .getLiveInfo(LiveInfoReq(ids))
            .subscribe(object : Observer<List<LiveInfoEntity>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: List<LiveInfoEntity>) { liveInfo = t }

                override fun onError(e: Throwable) { failure = e }

                override fun onComplete() {}
            })
        failure?.let { throw it }
        return liveInfo
    }

    /**
     * The request uses the current time and the given page. A failure is thrown once subscribe
     * returns, so it reaches the catch in load, which reports it through onError.
     */
    fun queryTimeTable(pageStart: Int): TimeTable? {
        var timeTable: TimeTable? = null
        var failure: Throwable? = null
        RetrofitHelper.getService()
            .getTimeTable(LiveClassReq(System.currentTimeMillis(), pageStart))
            .subscribe(object : Observer<TimeTable> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: TimeTable) { timeTable = t }

                override fun onError(e: Throwable) { failure = e }

                override fun onComplete() {}

            })
        failure?.let { throw it }
        return timeTable
    }

    /**
     *
     * loadAfter：向后加载更多数据
     * params.key 为当前页码，加载该页数据，下一页页码为 key + 1
     *
     */
    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, LiveInfoEntity>
    ) {
        // params.key is the page number that the previous onResult passed as the next key.
        val pageStart = params.key
        load(pageStart,
            onEmpty = { callback.onResult(emptyList(), null) },
            onSuccess = { callback.onResult(it, pageStart + 1) },
            onError = {
                error.postValue(it)
                callback.onResult(emptyList(), null)
            })
    }

    /**
     * loadBefore：只向后追加数据，向前不加载。
     */
    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, LiveInfoEntity>
    ) { /* ignored */ }
}
