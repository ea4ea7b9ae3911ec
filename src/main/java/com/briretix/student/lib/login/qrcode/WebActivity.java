/*
 * Hosts a WebFragmentPad for the scan-login flow and closes the screen on cancel or back. The
 * "scan_type_login" bundle from the intent sets hasMeetingId and becomes the fragment's arguments.
 * The fragment reports its header through showTitle, which may also carry a login code. activeExit
 * uses that code to cancel the pending login on the server before finishing. With a meeting id,
 * leaving also reports a failed scan to the scan-finish callback if one is set.
 */
package com.briretix.student.lib.login.qrcode;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.briretix.yxt.base.base.BaseWebViewActivity;
import cn.briretix.yxt.base.base.WebFragmentPad;
import cn.briretix.yxt.base.liveclass.util.enterclass.EnterClassManager;
import cn.briretix.yxt.commonui.util.screen.ScreenUtils;
import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.upime.UpimeParamsUtil;

import com.briretix.student.lib.R;

public class WebActivity extends BaseWebViewActivity implements View.OnClickListener,
        WebFragmentPad.WebInteract {
    private static final String TAG = "WebActivity";
    private TextView mTvTitle;
    private boolean hasMeetingId = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YXTLog.i(TAG, "onCreate");
        setContentView(R.layout.activity_web);

        Bundle bundle = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bundle = extras.getBundle("scan_type_login");
            if (bundle != null) {
                // Missing extras or a missing bundle leave hasMeetingId false, so no scan failure
                // is reported on exit.
                hasMeetingId = bundle.getBoolean("has_meeting_id",
                        false);
            }
        }

        mTvTitle = findViewById(R.id.title);
        findViewById(R.id.v_cancel).setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fl_container);

        // A fragment is created only when the container is empty, so after recreation the restored
        // fragment is kept instead of a second one being added.
        if (fragment == null) {
            fragment = new WebFragmentPad();
            // Without a bundle the fragment gets no arguments at all.
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            fm.beginTransaction()
                    .replace(R.id.fl_container, fragment)
                    .commit();
        }
    }

    private void setHeaderTitle(String title) {
        // Empty titles are ignored, so the previous header stays; the null check covers a layout
        // without the title view.
        if (!TextUtils.isEmpty(title) && mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.v_cancel) {
            YXTLog.i(TAG, "onClick cancel");
            if (hasMeetingId) {
                // The failure report is sent only when both the style object and its scan-finish
                // callback are set.
                if (UpimeParamsUtil.Companion.getInstance().getStyleUpime() != null
                        && UpimeParamsUtil.Companion.getInstance().getStyleUpime().getScanCodeFinishCallBack() != null) {
                    UpimeParamsUtil.Companion.getInstance().getStyleUpime().getScanCodeFinishCallBack().onScanFailed(
                            EnterClassManager.Companion.getInstance().getMScanMode(),
                            "failed\u4e3b\u52a8\u53d6\u6d88\u626b\u63cf");
                }
            }
            activeExit();
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, then the scan failure report and activeExit, which may call
        // cancelLogin on the server.
        super.onBackPressed();
        YXTLog.i(TAG, "onBackPressed hasMeetingId: " + hasMeetingId);
        if (hasMeetingId) {
            if (UpimeParamsUtil.Companion.getInstance().getStyleUpime() != null
                    && UpimeParamsUtil.Companion.getInstance().getStyleUpime().getScanCodeFinishCallBack() != null) {
                UpimeParamsUtil.Companion.getInstance().getStyleUpime().getScanCodeFinishCallBack().onScanFailed(
                        EnterClassManager.Companion.getInstance().getMScanMode(),
                        "failed\u4e3b\u52a8\u53d6\u6d88\u626b\u63cf");
            }
        }
        activeExit();
    }

    @Override
    public void showTitle(String titleForm) {
        // "Login,abc" sets the header to "Login" and loginCode to "abc"; text after a second comma
        // is dropped. Without a comma, loginCode keeps its previous value.
        if (titleForm.contains(",")) {
            String[] strings = titleForm.split(",", -1);
            setHeaderTitle(strings[0]);
            loginCode = strings[1];
        } else {
            setHeaderTitle(titleForm);
        }
    }

    /**
     * Empty until showTitle gets a comma-separated value; it decides whether activeExit contacts
     * the server.
     */
    String loginCode = "";

    private void activeExit() {
        YXTLog.i(TAG, "activeExit user cancelLogin");

        if (TextUtils.isEmpty(loginCode)) {
            finish();
        } else {
            // Both fail and succeed finish the activity, so the screen closes whatever the server
            // answers; runOnUiThread makes finish run on the main thread whichever thread calls
            // back.
            DataService.getService().cancelLogin(loginCode, new DataService.ConflictLiveInter() {
                @Override
                public void fail(int i) {
                    WebActivity.this.runOnUiThread(() -> finish());

                }

                @Override
                public void succeed() {
                    WebActivity.this.runOnUiThread(() -> finish());

                }
            });
        }
    }

    @Override
    public void screenOrientation() {
        // Locks to portrait when system auto-rotate is off. Otherwise FULL_USER follows the sensor
        // in every orientation the user's rotation setting allows.
        if (!ScreenUtils.isAutoRotationEnabled(this)) {
            //系统禁止了手动旋转屏幕
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }
    }
}
