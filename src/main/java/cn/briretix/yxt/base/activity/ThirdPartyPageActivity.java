package cn.briretix.yxt.base.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;

import cn.briretix.yxt.base.model.event.ThirdLinkEvent;
import cn.briretix.yxt.util.system.DeviceUtil;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

/**
 * 打开网页给出的第三方链接（extra third_party_page_url），方向沿用打开它的页面；
 * 关闭时若有 third_party_page_callback，通知原网页执行该回调。
 */
public class ThirdPartyPageActivity extends AppCompatActivity {

    private WebViewWrapper mWebView;
    private String mCallback;

    /** 打开者当前的方向；未指定时平板横屏、手机竖屏。 */
    public static int resolveLaunchOrientation(Activity activity) {
        int orientation = activity == null ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : activity.getRequestedOrientation();
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            return orientation;
        }
        return DeviceUtil.isPad() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra("third_party_page_orientation",
                resolveLaunchOrientation(null)));
        mCallback = getIntent().getStringExtra("third_party_page_callback");
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        mWebView = WebViewWrapper.create(this, root, this, getIntent().getStringExtra("third_party_page_url"));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        if (!TextUtils.isEmpty(mCallback)) {
            EventBus.getDefault().post(new ThirdLinkEvent(mCallback));
        }
        super.onDestroy();
    }
}
