package cn.briretix.yxt.business.liveclass.live

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import cn.briretix.yxt.http.api.YxtError
import cn.briretix.yxt.http.model.LiveInfoEntity

/** Makes the timetable's data sources; the latest one is kept to refresh the list. */
class LiveInfoDataSourceFactory(
    private val isLoading: MutableLiveData<Boolean>,
    private val totalCount: MutableLiveData<Int>,
    private val error: MutableLiveData<YxtError>
) : DataSource.Factory<Int, LiveInfoEntity>() {

    var latestSource: LiveInfoDataSource? = null
        private set

    override fun create(): DataSource<Int, LiveInfoEntity> =
        LiveInfoDataSource(isLoading, totalCount, error).also { latestSource = it }
}
