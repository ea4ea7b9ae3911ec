package cn.briretix.yxt.live.record.vm

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import cn.briretix.yxt.http.bean.clazz.RecordReq
import cn.briretix.yxt.http.model.HistoryClassEntity

/** Makes the history list's data sources for the current request; the latest one is kept to invalidate it. */
class HistoryInfoDataSourceFactory(
    var recordReq: RecordReq?,
    private val loadState: MutableLiveData<LoadState>,
    private val totalCount: MutableLiveData<Int>,
    private val isRefreshing: MutableLiveData<Boolean>
) : DataSource.Factory<Int, HistoryClassEntity.RsBean>() {

    var latestSource: HistoryInfoDataSource? = null
        private set

    override fun create(): DataSource<Int, HistoryClassEntity.RsBean> =
        HistoryInfoDataSource(recordReq, loadState, totalCount, isRefreshing).also { latestSource = it }
}
