/*
 * The task of a course package that the learner studied last, and the record of its replay.
 */
package com.briretix.student.lib.course.model

import cn.briretix.yxt.http.api.response.QueryLastStudyResponse

class LastStudyBean(resp: QueryLastStudyResponse) {
    private val taskId = resp.taskId
    private val recordFileId = resp.recordFileId

    fun getTaskId() = taskId

    fun getRecordFileId() = recordFileId
}
