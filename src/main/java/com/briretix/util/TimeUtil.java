/*
 * Date texts of the app's lists: a moment as a pattern's text, a day text back to a moment, the
 * weekday of a day and a moment relative to today (今天, 昨天, or the date).
 */
package com.briretix.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    public static final String formatStringYMD = "yyyy-MM-dd";
    public static final String formatStringHMS = "yyyy-MM-dd HH:mm:ss";
    public static final String formatStringYMDd = "yyyy.MM.dd";

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String Date2StringYMD(Date date) {
        return new SimpleDateFormat(formatStringYMD, Locale.getDefault()).format(date);
    }

    /**
     * The moment of the text read with the pattern; 0 when the text does not fit the pattern.
     */
    public static long string2LongFormat(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The weekday of the day text (yyyy-MM-dd) when there is one, else of the moment.
     */
    public static String getWeek(Context context, long millis, String dayText) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayText == null || dayText.isEmpty() ? millis : string2LongFormat(dayText, formatStringYMD));
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 今天 or 昨天 for a moment of those days, else its date.
     */
    public static String getRelativeTime(Context context, long millis) {
        long today = string2LongFormat(format(System.currentTimeMillis(), formatStringYMD), formatStringYMD);
        if (millis >= today && millis < today + 86_400_000L) {
            return "今天";
        }
        if (millis >= today - 86_400_000L && millis < today) {
            return "昨天";
        }
        return format(millis, formatStringYMD);
    }
}
