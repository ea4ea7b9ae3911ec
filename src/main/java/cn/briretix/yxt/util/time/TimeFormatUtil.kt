/*
 * Formats moments (milliseconds since the epoch) as the texts the screens show.
 */
package cn.briretix.yxt.util.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeFormatUtil {

    fun getDate(millis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    fun dateToStrLong(millis: Long, pattern: String): String = getDate(millis, pattern)

    fun formatDate(millis: Long, pattern: String): String = getDate(millis, pattern)

    /** Date and time with the year, e.g. 2026-01-05 14:30. */
    fun getYearFormatDate(millis: Long): String = getDate(millis, "yyyy-MM-dd HH:mm")

    /** The date as the pattern's text. */
    fun formatTime(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /** Midnight (local time) of the day millis falls on. */
    fun getZeroClock(millis: Long): Long {
        val calendar = java.util.Calendar.getInstance()
        calendar.timeInMillis = millis
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0)
        calendar.set(java.util.Calendar.MINUTE, 0)
        calendar.set(java.util.Calendar.SECOND, 0)
        calendar.set(java.util.Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }
}
