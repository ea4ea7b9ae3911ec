/*
 * Shared host of single screens. The string extra "fragment_content" picks the screen from the
 * key table below, or the extra "fragment_content_class" names the fragment (its Class, or its
 * class name); the intent's extras become the fragment's arguments (so a screen reads its own
 * extras there, e.g. "extra_show_back_arrow"). A title bar shows the extra "title" unless
 * "no_title_bar" is true. Back presses go first to the fragment that put itself in myListener.
 *
 * The table names each fragment by class name: this base module has no compile-time link to the
 * screens of the app, and a key whose screen is not in the build closes the container.
 */
package cn.briretix.yxt.base.global;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import cn.briretix.yxt.base.R;
import cn.briretix.yxt.base.base.BaseActivity;
import cn.briretix.yxt.util.logger.YXTLog;

public class FragmentContainerActivity extends BaseActivity {

    private static final String TAG = "FragmentContainerActivity";

    /**
     * A hosted fragment that wants the back press first. Returns true when it handled the press;
     * false lets the container close as usual.
     */
    public interface BackListener {
        boolean onBackPressed();
    }

    /**
     * The fragment currently offered back presses; fragments set it in onResume and clear it when
     * they pause or are hidden.
     */
    public static BackListener myListener;

    private static final String LIB = "com.briretix.student.lib.";

    /**
     * "fragment_content" key -> fragment class name, for the keys the code uses.
     */
    private static final Map<String, String> FRAGMENTS = new HashMap<>();

    static {
        FRAGMENTS.put("class_exam", LIB + "clazz.exam.AExamListFragment");
        FRAGMENTS.put("coupon", LIB + "market.CouponFragment");
        FRAGMENTS.put("create_msg", LIB + "msg.send.CreateMsgFragment");
        FRAGMENTS.put("fragment_common_web", "cn.briretix.yxt.base.activity.CommonWebFragment");
        FRAGMENTS.put("fragment_evaluate_qa", LIB + "clazz.qa.evaluate.EvaluateQaFragment");
        FRAGMENTS.put("fragment_my_homework", "cn.briretix.yxt.homework.ZyFragmentNew");
        FRAGMENTS.put("fragment_my_lesson", LIB + "course.view.LessFragmentNew");
        FRAGMENTS.put("fragment_my_liveclass", "cn.briretix.yxt.live.live.phone.student.LiveClassListFragment");
        FRAGMENTS.put("fragment_report", LIB + "mine.ReportFragment");
        FRAGMENTS.put("fragment_statistic", "cn.briretix.yxt.base.activity.CommonWebFragment");
        FRAGMENTS.put("modify_user_info", LIB + "mine.info.others.ModifyUserInfoFragment");
        FRAGMENTS.put("my_download", LIB + "download.my.MyDownloadFragment");
        FRAGMENTS.put("my_collection", LIB + "mine.collection.MyCollectionFragment");
        FRAGMENTS.put("my_focus", LIB + "mine.focus.FocusFragment");
        FRAGMENTS.put("my_wrong_question", LIB + "mine.wrongquestion.MyWrongQuestionFragment");
        FRAGMENTS.put("my_week_paper", LIB + "mine.weekpaper.WeekPaperFragment");
        FRAGMENTS.put("recent_browse", LIB + "mine.collection.RecentBrowseFragment");
        FRAGMENTS.put("search_collection", "cn.briretix.yxt.doccenter.phone.SearchCollectionFragment");
        FRAGMENTS.put("setting_student", LIB + "mine.settings.SSettingFragment");
        FRAGMENTS.put("student_list", LIB + "clazz.student.TStudentInClassListFragment");
        FRAGMENTS.put("teacher_share", LIB + "mine.teachershare.STeacherShareFragment");
        FRAGMENTS.put("user_info", LIB + "mine.info.UserInfoFragment");
        FRAGMENTS.put("verify_home", LIB + "mine.info.phone.ModifyPhoneFragment");
    }

    /** The fragment class name of a "fragment_content" key, null when the key has none. */
    public static String fragmentClassName(String key) {
        return TextUtils.isEmpty(key) ? null : FRAGMENTS.get(key);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        Intent intent = getIntent();
        View titleBar = findViewById(R.id.fragment_container_title_bar);
        if (intent.getBooleanExtra("no_title_bar", false)) {
            titleBar.setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.fragment_container_title)).setText(intent.getStringExtra("title"));
            findViewById(R.id.fragment_container_back).setOnClickListener(v -> onBackPressed());
        }
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState != null) {
            return;
        }
        String className = fragmentClassName(intent);
        Fragment fragment = null;
        try {
            if (className != null) {
                fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
            }
        } catch (Fragment.InstantiationException e) {
            YXTLog.e(TAG, "screen not in the build: " + className);
        }
        if (fragment == null) {
            YXTLog.e(TAG, "no fragment for " + intent.getStringExtra("fragment_content"));
            finish();
            return;
        }
        fragment.setArguments(intent.getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
    }

    private static String fragmentClassName(Intent intent) {
        Serializable fragmentClass = intent.getSerializableExtra("fragment_content_class");
        if (fragmentClass instanceof Class) {
            return ((Class<?>) fragmentClass).getName();
        }
        if (fragmentClass instanceof String) {
            return (String) fragmentClass;
        }
        return fragmentClassName(intent.getStringExtra("fragment_content"));
    }

    @Override
    public void onBackPressed() {
        if (myListener != null && myListener.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
