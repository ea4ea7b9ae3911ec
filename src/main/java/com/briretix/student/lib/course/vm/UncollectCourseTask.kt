/*
 * Removes a favourite on the server by its favId, then applies the result locally through
 * applyUncollectResult.
 */
package com.briretix.student.lib.course.vm

import androidx.lifecycle.MutableLiveData
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.FavRemoveRequest
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun uncollectJob(
    favId: String?,
    viewModel: CourseTaskViewModel,
    privateId: String?,
    collectStatus: MutableLiveData<Boolean>
) {
    try {
        val request = FavRemoveRequest(favId)
        val service = RetrofitHelper.getHttpService()
        service.uncollect(request)
        // Runs only after the remove call returns without throwing, and on the main dispatcher
        // because applyUncollectResult assigns LiveData value directly.
        withContext(Dispatchers.Main) {
            applyUncollectResult(viewModel, privateId, collectStatus)
        }
    } catch (e: Exception) {
        // Failures are only logged, and collectStatus is left unchanged.
        YXTLog.e(viewModel.TAG, "Cancel course task collect failed. $e")
    }
}
