/*
 * Shared host of single screens. The string extra "fragment_content" picks the screen from the
 * key table below (or the extra "fragment_content_class" names the fragment class itself); the
 * intent's extras become the fragment's arguments. A title bar shows the extra "title" unless
 * "no_title_bar" is true. Back presses go first to the fragment that put itself in myListener.
 *
 * The table names each fragment by class name, so that this base module needs no compile-time
 * link to the screens of the app's parts; each part adds its own keys.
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

    /**
     * "fragment_content" key -> fragment class name.
     */
    private static final Map<String, String> FRAGMENTS = new HashMap<>();

    static {
        // mine
        FRAGMENTS.put("user_info", "com.briretix.student.lib.mine.info.UserInfoFragment");
        FRAGMENTS.put("modify_user_info", "com.briretix.student.lib.mine.info.others.ModifyUserInfoFragment");
        FRAGMENTS.put("verify_home", "com.briretix.student.lib.mine.info.phone.ModifyPhoneFragment");
        FRAGMENTS.put("teacher_share", "com.briretix.student.lib.mine.teachershare.STeacherShareFragment");
        FRAGMENTS.put("my_focus", "com.briretix.student.lib.mine.focus.FocusFragment");
        FRAGMENTS.put("fragment_report", "com.briretix.student.lib.mine.ReportFragment");
        FRAGMENTS.put("my_week_paper", "com.briretix.student.lib.mine.weekpaper.WeekPaperFragment");
        // courses
        FRAGMENTS.put("my_download", "com.briretix.student.lib.download.my.MyDownloadFragment");
        FRAGMENTS.put("batch_download", "com.briretix.student.lib.download.batch.BatchDownloadFragment");
        // Keys of other parts, each added by its part with the fragment the code names for it:
        // "fragment_common_web" -> cn.briretix.yxt.base.activity.CommonWebFragment (web)
        // "coupon" -> the coupon list over market.CouponAdapter / fragment_coupon (web)
        // "search_collection" -> the collection search of doccenter (web)
        // "fragment_evaluate_qa" -> com.briretix.student.lib.clazz.qa.evaluate.EvaluateQaFragment (classes)
        // "fragment_statistic" -> the learning statistics page (live)
        // "create_msg" -> the message composer over msg_fragment_create_msg (messages)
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
        if (className == null) {
            YXTLog.e(TAG, "no fragment for " + intent.getStringExtra("fragment_content"));
            finish();
            return;
        }
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
        fragment.setArguments(intent.getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private static String fragmentClassName(Intent intent) {
        Serializable fragmentClass = intent.getSerializableExtra("fragment_content_class");
        if (fragmentClass instanceof Class) {
            return ((Class<?>) fragmentClass).getName();
        }
        String key = intent.getStringExtra("fragment_content");
        return TextUtils.isEmpty(key) ? null : FRAGMENTS.get(key);
    }

    @Override
    public void onBackPressed() {
        if (myListener != null && myListener.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
