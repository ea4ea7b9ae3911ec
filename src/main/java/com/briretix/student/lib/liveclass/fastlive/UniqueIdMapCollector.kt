/*
 * Turns a unique-id response into signing parameters: it saves the id through SpUtil, builds a
 * SignParamsBean with model.genSignParam from the current live info and forwards it downstream.
 */
package com.briretix.student.lib.liveclass.fastlive

import cn.briretix.yxt.http.bean.fastlive.GetUniqueIdResp
import cn.briretix.yxt.http.bean.fastlive.SignParamsBean
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.sp.SpUtil
import kotlinx.coroutines.flow.FlowCollector

private class UniqueIdMapCollector<T>(
    private val collector: FlowCollector<SignParamsBean>,

    private val model: FastLiveViewModel
) : FlowCollector<GetUniqueIdResp?> {

    /**
     * A null response or null id still produces parameters, with uid and accountName left empty.
     */
    override suspend fun emit(resp: GetUniqueIdResp?) {
        SpUtil.setUniqueLoginName(resp?.uniqueId)
        // Missing live info becomes empty strings and cloudRecord -1. Expire is endTime divided by
        // 1000, so 90000 becomes 90, or null when there is no end time. Teachers and assistants
        // sign as webassistant, everyone else as weblistener.
        collector.emit(
            model.genSignParam(

                appId = model.liveInfoLiveData.value?.liveInfo?.appId ?: "",

                subId = model.liveInfoLiveData.value?.liveInfo?.subId ?: "",
                channel = model.liveInfoLiveData.value?.liveInfo?.meetingId ?: "",
                cloudRecord = model.liveInfoLiveData.value?.liveInfo?.classOption ?: -1,
                uid = resp?.uniqueId ?: "",
                accountName = resp?.uniqueId ?: "",
                role = if (LoginRespUtil.isTeacherOrAssistant()) "webassistant" else "weblistener",
                // end time is in milliseconds, expire is in seconds
                expire = model.liveInfoLiveData.value?.liveInfo?.endTime?.div(1000)

            )
        )
    }
}
