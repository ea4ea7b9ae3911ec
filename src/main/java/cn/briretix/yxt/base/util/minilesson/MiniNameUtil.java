/*
 * Holds in static fields, shared by every caller, the question details that a recording page sets,
 * and builds a name from them. init resets them to empty strings, zero and false, so calling it
 * before a new recording keeps the previous recording's values out of the next name.
 */
package cn.briretix.yxt.base.util.minilesson;

import android.app.Activity;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 录制微课（巩固作答）时页面给出的题目信息，以及由此得到的微课名称。 */
public class MiniNameUtil {
    public static String topic = "";
    public static String title = "";
    public static long createTime;
    public static boolean isAnswer;
    public static String studentName = "";

    public static void init() {
        topic = "";
        title = "";
        createTime = 0;
        isAnswer = false;
        studentName = "";
    }

    /** 学生名_标题（无标题时用题目）_创建时间（无则当前时间）。 */
    public static String getGongguName(Activity activity) {
        StringBuilder name = new StringBuilder();
        if (!TextUtils.isEmpty(studentName)) {
            name.append(studentName).append('_');
        }
        // When title and topic are both empty, nothing is appended here, so studentName "S" gives
        // "S__" followed by the time.
        name.append(TextUtils.isEmpty(title) ? topic : title);
        long time = createTime > 0 ? createTime : System.currentTimeMillis();
        // The time is formatted in the device's default time zone down to the minute, so names
        // built in the same minute from the same fields are equal.
        name.append('_').append(new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(new Date(time)));
        return name.toString();
    }
}
