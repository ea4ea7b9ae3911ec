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

    /** The end of today (23:59:59.999). */
    fun getTodayEndTime(): Long {
        val calendar = java.util.Calendar.getInstance()
        calendar[java.util.Calendar.HOUR_OF_DAY] = 23
        calendar[java.util.Calendar.MINUTE] = 59
        calendar[java.util.Calendar.SECOND] = 59
        calendar[java.util.Calendar.MILLISECOND] = 999
        return calendar.timeInMillis
    }

    /** A year (or years) later (sign 1) or earlier (sign -1) than the time. */
    fun getIntervalTime(time: Long, years: Int, sign: Int): Long {
        val calendar = java.util.Calendar.getInstance()
        calendar.timeInMillis = time
        calendar.add(java.util.Calendar.YEAR, years * sign)
        return calendar.timeInMillis
    }

    /** Whether the span is longer than a year, counted from its start (or back from its end). */
    fun isOverYear(startTime: Long, endTime: Long, fromStart: Boolean): Boolean =
        if (fromStart) getIntervalTime(startTime, 1, 1) < endTime else getIntervalTime(endTime, 1, -1) > startTime

    /** A class's time for a share text: "2026-12-18 09:00-09:40". */
    fun getFormatShareTime(context: android.content.Context?, startTime: Long, endTime: Long): String =
        getDate(startTime, "yyyy-MM-dd HH:mm") + "-" + getDate(endTime, "HH:mm")

    /** "09:05" of a moment. */
    fun getHourMinuteFormatDate(millis: Long): String = getDate(millis, "HH:mm")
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

    /** The same for a length the caller holds as a long (the material rows). */
    fun formatMillisecondsToDuration(context: android.content.Context, millis: Long): String =
        formatMillisecondsToDuration(context, millis.toInt())

    /** A play length in milliseconds as h:mm:ss, or mm:ss under an hour. */
    fun formatMillisecondsToDuration(context: android.content.Context, millis: Int): String {
        val seconds = millis / 1000
        return if (seconds >= 3600) {
            String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        } else {
            String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)
        }
    }

    /** A length in milliseconds as h:mm:ss. */
    fun formatTimeToHour(millis: Long): String {
        val seconds = millis / 1000
        return String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    /** A span of time on one day, e.g. 01-05 14:30-15:15. */
    fun formatTime(start: Long, end: Long): String = getDate(start, "MM-dd HH:mm") + "-" + getDate(end, "HH:mm")

    /** A length in seconds as mm:ss, or h:mm:ss from an hour. */
    fun getDuration(seconds: Long): String = if (seconds >= 3600) {
        String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    } else {
        String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)
    }

    /** A recording's length in seconds as mm:ss. */
    @JvmStatic
    fun secondToText(seconds: Int): String = String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)
}
