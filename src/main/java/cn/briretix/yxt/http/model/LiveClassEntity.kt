package cn.briretix.yxt.http.model

/** A timetable entry: the live class (taskId) and how the user takes part in it. */
data class LiveClassEntity(
    val taskId: Int,
    val taskGen: Int = 0,
    val taskType: Int = 0,
    val roleType: Int = 0,
    val omo: Boolean = false
)
