/*
 * Holds a student group's names, time span and question and homework quotas, with every field
 * mutable and defaulting to null or zero.
 */
package cn.briretix.yxt.http.api.response

data class StudentGroupDetailResp(
    var groupAlias: String? = null,
    var groupName: String? = null,
    var groupRemarks: String? = null,
    var beginTime: Long = 0L,
    var endTime: Long = 0L,
    /**
     * 当日已提问的数量
     */
    var questionAskedToday: Int = 0,
    /**
     * 当日提问配额
     */
    var questionPerDay: Int = 0,
    /**
     * 剩余提问配额
     */
    var leftQuestionTotal: Int = 0,
    /**
     * 提问限额， -1 表示无限制
     */
    var questionLimitNum: Int = 0,
    /**
     * 剩余提交作业配额
     */
    var leftSubmitTotal: Int = 0,
    /**
     * 提交作业的配额， -1 表示无限制
     */
    var homeworkLimitNum: Int = 0,
) {
    companion object {
        /**
         * Check the limit fields against this before using them as counts, or -1 reads as a
         * negative quota.
         */
        const val UNLIMITED = -1
    }
}
