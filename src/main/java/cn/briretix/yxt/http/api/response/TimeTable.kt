package cn.briretix.yxt.http.api.response

import cn.briretix.yxt.http.model.LiveClassEntity

/** A page of the timetable: its live classes and how many there are in all. */
data class TimeTable(
    val total: Int = 0,
    val list: List<LiveClassEntity>? = null
)
