/*
 * Saves the progress list in a shared holder and turns it into a request for student info,
 * collecting each entry's userId in list order. LoadProgressObserver reads that holder later to
 * merge the answers back in.
 */
package com.briretix.student.lib.course.list

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.UserIdReq
import cn.briretix.yxt.http.api.response.NcUserInfo
import cn.briretix.yxt.http.api.response.ProgressResponse
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref

class LoadProgressMapper(private val data: Ref.ObjectRef<List<ProgressResponse>?>)
  : Function<List<ProgressResponse>, ObservableSource<out List<NcUserInfo>>> {
    override fun apply(it: List<ProgressResponse>): ObservableSource<out List<NcUserInfo>> {
        // The cast requires the incoming list to be an ArrayList.
        data.element = it as ArrayList<ProgressResponse>
        val userIds = arrayListOf<Int>()
        // Duplicate user ids are kept, one per progress entry.
        it.forEach {
            userIds.add(it.userId)
        }
        val req = UserIdReq().apply {
            userId = userIds
        }
        return RetrofitHelper.service.getNcStudentInfo(req)
    }
}
