/*
 * Tells the server which task of a course package (and which record of its replay) the learner
 * opened last.
 */
package com.briretix.student.lib.course.vm

import cn.briretix.yxt.base.base.BaseViewModel
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.SetLastStudyRequest
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LastStudyViewModel : BaseViewModel() {

    fun setNewCourseRecentStudy(packageId: Int, taskId: Int, recordFileId: String?) {
        // Not bound to a screen: the report outlives the view model that sent it.
        GlobalScope.launch {
            try {
                RetrofitHelper.getHttpService().setLastStudy(SetLastStudyRequest(packageId, taskId, recordFileId))
            } catch (e: Exception) {
                YXTLog.e("LastStudyViewModel", "Set last study failed. $e")
            }
        }
    }
}
