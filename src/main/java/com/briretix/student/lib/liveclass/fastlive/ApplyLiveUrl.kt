/*
 * Logs the getLiveUrl response body and publishes it to liveUrlLiveData, where a null body becomes
 * a null value.
 */
package com.briretix.student.lib.liveclass.fastlive

import cn.briretix.yxt.http.bean.fastlive.GetLiveUrlResp
import cn.briretix.yxt.util.logger.YXTLog
import retrofit2.Response

/** 把 getLiveUrl 请求结果写入 LiveData */
internal fun applyLiveUrl(
    response: Response<GetLiveUrlResp>,
    model: FastLiveViewModel,
) {
    YXTLog.i(FastLiveViewModel.TAG, response.body())
    model.liveUrlLiveData.value = response.body()
}
