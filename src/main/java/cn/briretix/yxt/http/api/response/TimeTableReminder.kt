/*
 * Answer bean of HttpService.getTimeTableReminder: the user's class going on or starting next
 * (liveclassId 0: none), its time span, topic, teacher and task type.
 */
package cn.briretix.yxt.http.api.response

open class TimeTableReminder {
    var liveclassId: Int = 0
    var beginTime: Long = 0
    var endTime: Long = 0
    var topic: String? = null
    var teacherName: String? = null
    var taskType: Int = 0
}
