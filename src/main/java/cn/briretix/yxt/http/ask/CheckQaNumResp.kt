/*
 * Answer of checkQaNum: which of the class's question quotas the student has used up.
 */
package cn.briretix.yxt.http.ask

class CheckQaNumResp {
    var hasExceedTotalQaLimit: Boolean = false
    var hasExceedWeekQaLimit: Boolean = false
    var hasExceedTodayQaLimit: Boolean = false
}
