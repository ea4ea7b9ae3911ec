/*
 * Merges student info into the progress entries saved by LoadProgressMapper, copying the avatar
 * and name wherever the ids match. It then publishes a fresh copy of the list. A missing list or a
 * failed request shows the empty state instead.
 */
package com.briretix.student.lib.course.list

import cn.briretix.yxt.http.api.response.NcUserInfo
import cn.briretix.yxt.http.api.response.ProgressResponse
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.jvm.internal.Ref

class LoadProgressObserver(
        private val data: Ref.ObjectRef<List<ProgressResponse>?>,
        private val viewModel: MaterialViewModel
) : Observer<List<NcUserInfo>> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: List<NcUserInfo>) {
        // Entries with no matching user keep their previous cover and name.
        data.element?.forEach { response ->
            t?.forEach { info ->
               if (info.id == response.userId){
                   response.cover = info.avatarUrl
                   response.name = info.name
               }
            }
        }
        // A new ArrayList is set each time so observers receive a distinct list; an empty but
        // non-null list is still published rather than shown as empty.
        data.element?.let { element ->
            viewModel.progressList.value=arrayListOf<ProgressResponse>().apply{ addAll(element) }
        }?:viewModel.showEmpty("空数据")
    }

    override fun onError(e: Throwable) {
        viewModel.showEmpty("空数据")
    }

    override fun onComplete() {}
}
