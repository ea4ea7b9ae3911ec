/*
 * Performs a two-step lookup. It fetches the meeting's users, keeps the listener ids parsed as
 * students, then requests those users' info and applies it to the model on the main thread.
 */
package com.briretix.student.lib.liveclass.fastlive

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.response.LcGetUsersResp
import cn.briretix.yxt.http.bean.fastlive.GetUserInfoReq
import cn.briretix.yxt.http.bean.fastlive.GetUsersReq
import cn.briretix.yxt.http.model.TUserType
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取课上学生详细信息（姓名 / 头像）
 */
internal suspend fun loadLiveStudents(meetingId: String, model: FastLiveViewModel) {
    try {
        val liveService = RetrofitHelper.getFastLiveService()
        val usersReq = GetUsersReq(meetingId)
        val usersResp = liveService.getUsers(usersReq)
        val lcGetUsersResp = LcGetUsersResp()
        val listenerIds =
            lcGetUsersResp.parseUser(usersResp.body()?.listener, TUserType.STUDENT.value)
        val infoReq = GetUserInfoReq("student", listenerIds)
        val infoResp = liveService.getUserInfo(infoReq)

        withContext(Dispatchers.Main) {
            applyLiveStudents(model, infoResp)
        }
    } catch (e: Exception) {
        // An exception in either request or while applying ends the call after logging, with no
        // retry.
        YXTLog.e(FastLiveViewModel.TAG, "Query live students exception. $e")
    }
}
