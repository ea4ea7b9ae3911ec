/*
 * Builds intents that open StudyCenterActivity on its class_exam content with the title bar shown.
 * They differ in the extras they add and in whether a result is expected.
 */
package com.briretix.student.lib.clazz.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.briretix.student.lib.studycenter.StudyCenterActivity;

public class PublishOrDetail {
    /**
     * OP_PUBLISH and OP_DETAIL are the values passed as op and sent as EXTRA_EXAM_OP.
     */
    public static final int OP_PUBLISH = 0;
    public static final int OP_DETAIL = 1;
    /**
     * The request code that openExamAssign passes, so the calling activity can recognise its
     * result in onActivityResult.
     */
    public static final int REQUEST_EXAM_ASSIGN = 0x112;

    public static void publicOrDetail(Context context, int op, String examDetailPath) {
        Intent intent = new Intent(context, StudyCenterActivity.class);
        intent.putExtra("fragment_content", "class_exam");
        intent.putExtra("no_title_bar", false);
        intent.putExtra("EXTRA_EXAM_OP", op);
        // A null or empty path is not added, so the receiving screen finds the extra missing.
        if (!TextUtils.isEmpty(examDetailPath))
            intent.putExtra("EXTRA_EXAM_DETAIL", examDetailPath);
        context.startActivity(intent);
    }


    /**
     * Sends the path under extra_exam_path rather than EXTRA_EXAM_DETAIL, and sends no op value.
     */
    public static void goToExam(Context context, String examDetailPath) {
        Intent intent = new Intent(context, StudyCenterActivity.class);
        intent.putExtra("fragment_content", "class_exam");
        intent.putExtra("no_title_bar", false);
        intent.putExtra("extra_exam_path", examDetailPath);
        context.startActivity(intent);
    }

    public static void openExamAssign(Activity context, String examDetailPath) {
        Intent intent = new Intent(context, StudyCenterActivity.class);
        intent.putExtra("fragment_content", "class_exam");
        intent.putExtra("no_title_bar", false);
        intent.putExtra("extra_exam_path", examDetailPath);
        // Started for a result, so it needs an Activity rather than any Context.
        context.startActivityForResult(intent, REQUEST_EXAM_ASSIGN);
    }

}
