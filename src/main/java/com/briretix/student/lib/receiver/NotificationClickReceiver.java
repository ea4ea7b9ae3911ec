/*
 * Handles a tapped notification by bringing the app forward and opening the screen that matches
 * the extra_notification_type string. When the oem property is "ai", most types open a
 * CustomSecondaryActivity page. Otherwise pads, and the class types on any device, start
 * MainActivity and send a named broadcast for the section to show. Phones open StudyCenterActivity
 * with fragment extras. Type "14" only sets a flag on MainApplication, type "15" has its own order
 * route, and unknown types only bring the app forward.
 */
package com.briretix.student.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.activity.ActivityManagerUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.DeviceUtil;

import com.briretix.student.lib.MainApplication;
import com.briretix.student.lib.app.MainActivity;
import com.briretix.student.lib.app.ai.CustomSecondaryActivity;
import com.briretix.student.lib.mine.order.SMyOrderActivity;
import com.briretix.student.lib.studycenter.StudyCenterActivity;
import com.briretix.util.BriretixProp;

/**
 * @desc: 通知点击
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    /**
     * Extra key under which the notification stores its type string.
     */
    public static final String EXTRA_NOTIFICATION_TYPE = "extra_notification_type";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }

        String notificationType = intent.getStringExtra(EXTRA_NOTIFICATION_TYPE);

        // Runs for every type, including types that match no case.
        ActivityManagerUtil.setAppToFront(context);
        Intent mIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because this context is a receiver's, not an activity's.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        YXTLog.i("NotificationClickReceiver", "type = " + notificationType);
        switch (notificationType) {
            case "1"://班级通知;
                if (TextUtils.equals(BriretixProp.getOem(), "ai")) {
                    CustomSecondaryActivity.toAiPage(context, "page_class");
                } else {
                    context.startActivity(mIntent);
                    // The section to open travels as the broadcast action, not as an extra on
                    // mIntent.
                    context.sendBroadcast(new Intent("teacher_class"));
                }
                break;
            case "2":
            // Types "2" and "1001" share the group route.
            case "1001":
                if (TextUtils.equals(BriretixProp.getOem(), "ai")) {
                    CustomSecondaryActivity.toAiPage(context, "page_class");
                } else {
                    context.startActivity(mIntent);
                    context.sendBroadcast(new Intent("to_group"));
                }
                break;
           case "3"://直播课信息;
           case "7":
           case "8":
                // For live class types 3, 7 and 8, phones skip MainActivity and open
                // StudyCenterActivity on the live class fragment with class_label 1.
                if (DeviceUtil.isPad()) {
                    if (TextUtils.equals(BriretixProp.getOem(), "ai")) {
                        CustomSecondaryActivity.toAiPage(context, "page_classroom");
                    } else {
                        context.startActivity(mIntent);
                        context.sendBroadcast(new Intent("to_liveclass"));
                    }
                } else {
                    Intent liveClassIntent = new Intent(context, StudyCenterActivity.class);
                    liveClassIntent.putExtra("fragment_content", "fragment_my_liveclass");
                    liveClassIntent.putExtra("class_label", 1);
                    liveClassIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(liveClassIntent);
                }
                break;
            case "9":// 新作业
                // Routing depends on role. Students get the pad or phone split, while teachers and
                // assistants always use the ai page or the main screen. Any other role does
                // nothing.
                if (LoginRespUtil.isStudent()) {
                    if (DeviceUtil.isPad()) {
                        if (TextUtils.equals(BriretixProp.getOem(), "ai")) {
                            CustomSecondaryActivity.toAiPage(context, "page_homework");
                        } else {
                            context.startActivity(mIntent);
                            context.sendBroadcast(new Intent("to_homework"));
                        }
                    } else {
                        Intent homeworkIntent = new Intent(context, StudyCenterActivity.class);
                        homeworkIntent.putExtra("fragment_content", "fragment_my_homework");
                        homeworkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(homeworkIntent);
                    }
                } else if (LoginRespUtil.isTeacherOrAssistant() || LoginRespUtil.isAssistant()) {
                    if (TextUtils.equals(BriretixProp.getOem(), "ai")) {
                        CustomSecondaryActivity.toAiPage(context, "page_homework");
                    } else {
                        context.startActivity(mIntent);
                        context.sendBroadcast(new Intent("teacher_new_zy"));
                    }
                }
                break;
            case "11":// 在线课信息
                // Online course type: pads go through the ai page or the main screen's "to_course"
                // broadcast, and phones open StudyCenterActivity on the lesson fragment.
                if (DeviceUtil.isPad()) {
                    if (TextUtils.equals(BriretixProp.getOem(), "ai")) {
                        CustomSecondaryActivity.toAiPage(context, "page_course");
                    } else {
                        context.startActivity(mIntent);
                        context.sendBroadcast(new Intent("to_course"));
                    }
                } else {
                    Intent lessonIntent = new Intent(context, StudyCenterActivity.class);
                    lessonIntent.putExtra("fragment_content", "fragment_my_lesson");
                    lessonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(lessonIntent);
                }
                break;
            case "14":// 教学通知
                // Checked after setAppToFront was requested. In the foreground the news is shown
                // through setShowNews; otherwise only the teaching-notice flag is set.
                boolean isVisible = ActivityManagerUtil.isAppForeground(context);
                if(isVisible){
                    MainApplication.getApplication().setShowNews("action show activity", true);
                }else{
                    MainApplication.getApplication().setTeachingNotice(true);
                }
                break;
            case "15":
                // Here only non-ai pads use the main screen. Ai builds and all phones open
                // SMyOrderActivity directly, never an ai page.
                if (!TextUtils.equals(BriretixProp.getOem(), "ai") && DeviceUtil.isPad()) {
                    context.startActivity(mIntent);
                    context.sendBroadcast(new Intent("to_my_order"));
                } else {
                    Intent orderIntent = new Intent(context, SMyOrderActivity.class);
                    orderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(orderIntent);
                }
                break;
            default:
                break;
        }
    }
}
