/*
 * Reports watch progress by copying a WatchProgressBean into a WkProgressRequest and sending it
 * with setWkProgress. The request is subscribed on the io scheduler and observed on the main
 * thread. Both the result and any error are ignored, so the call is fire and forget.
 */
package cn.briretix.yxt.base.p403

import cn.briretix.yxt.base.model.WatchProgressBean
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.WkProgressRequest
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

object WkProgressViewModel {
    private val TAG: String = WkProgressViewModel.javaClass.simpleName

    @JvmStatic
    fun setProgress(progressBean: WatchProgressBean?) {

        // A null bean still sends a request: every field is null except readCount.
        val wkProgressRequest = WkProgressRequest().apply {
            dirId = progressBean?.dirId
            fileId = progressBean?.fileId
            progress = progressBean?.progress
            lastProgress = progressBean?.lastProgress
            watchDuration = progressBean?.watchDuration
            // readCount falls back to 1 when the bean or its readCount is null.
            readCount = progressBean?.readCount ?: 1
        }

        RetrofitHelper.getService().setWkProgress(wkProgressRequest).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { })
    }
}
