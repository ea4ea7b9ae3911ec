package cn.briretix.yxt.commonui.util.time

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Times of the live-class lists: a class's time span as text, and the start of a period up to today. */
object LiveClassTimeUtils {

    /** "2026-12-18 09:00-09:40", or with the end's date when it ends on another day. */
    fun getFormatClassTime(context: Context?, startTime: Long, endTime: Long): String {
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val time = SimpleDateFormat("HH:mm", Locale.getDefault())
        val end = if (day.format(Date(startTime)) == day.format(Date(endTime))) time.format(Date(endTime))
        else "${day.format(Date(endTime))} ${time.format(Date(endTime))}"
        return "${day.format(Date(startTime))} ${time.format(Date(startTime))}-$end"
    }

    /**
     * The first moment of a period ending today: 0 today, 1 the last week, 2 month, 3 three months,
     * 4 half a year, 5 a year.
     */
    fun getStartTime(period: Int): Long {
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        when (period) {
            1 -> calendar.add(Calendar.DAY_OF_MONTH, -6)
            2 -> calendar.add(Calendar.MONTH, -1)
            3 -> calendar.add(Calendar.MONTH, -3)
            4 -> calendar.add(Calendar.MONTH, -6)
            5 -> calendar.add(Calendar.YEAR, -1)
        }
        return calendar.timeInMillis
    }
}
