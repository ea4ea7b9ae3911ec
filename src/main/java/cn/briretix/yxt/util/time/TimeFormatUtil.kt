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

    /** Date and time with the year, e.g. 2026-01-05 14:30. */
    fun getYearFormatDate(millis: Long): String = getDate(millis, "yyyy-MM-dd HH:mm")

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
}
