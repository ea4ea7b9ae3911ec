/*
 * Full-screen host of the study pages that other screens open by the extra "fragment_content":
 * "class_exam" is the exam web page (ExamFragment), which gets the intent's extras (the page path
 * under "extra_exam_path") as its arguments. The page's result (an exam assigned) is handed back
 * to the caller. The other keys show the page FragmentContainerActivity's table names (the pushes'
 * live classes, homework and lessons, NotificationClickReceiver).
 */
package com.briretix.student.lib.studycenter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.briretix.yxt.base.base.BaseActivity;
import cn.briretix.yxt.base.global.FragmentContainerActivity;
import cn.briretix.yxt.util.logger.YXTLog;
import com.briretix.student.lib.R;

public class StudyCenterActivity extends BaseActivity {

    private static final String TAG = "StudyCenterActivity";

    /** The exam page (ExamFragment), by name: it builds with the web module's page classes. */
    private static final String EXAM_PAGE = "com.briretix.student.lib.clazz.exam.ExamFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_center);
        if (savedInstanceState != null) {
            return;
        }
        String content = getIntent().getStringExtra("fragment_content");
        String page = "class_exam".equals(content) ? EXAM_PAGE : FragmentContainerActivity.fragmentClassName(content);
        Fragment fragment;
        if (page != null) {
            fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), page);
        } else {
            YXTLog.e(TAG, "no page for " + content);
            finish();
            return;
        }
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.study_center_container, fragment).commit();
    }
}
