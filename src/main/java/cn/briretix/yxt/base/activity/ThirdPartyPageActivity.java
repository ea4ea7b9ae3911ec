/*
 * Shows a web page full screen in a bare FrameLayout, taking its URL, orientation and optional
 * callback name from the launching intent. The page's player bridge calls playerClose with a JSON
 * array. The array's first element is parsed into a PlayerCloseBean and posted on EventBus, then
 * the activity finishes. On destroy the WebView is torn down first; then, if a callback name was
 * given, a ThirdLinkEvent carrying it is posted so the opener can run it. resolveLaunchOrientation
 * lets the opener work out which orientation to pass in the extra.
 */
package cn.briretix.yxt.base.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import cn.briretix.yxt.base.base.BaseWebViewActivity;
import cn.briretix.yxt.base.model.PlayerCloseBean;
import cn.briretix.yxt.base.model.event.PlayerCloseEvent;
import cn.briretix.yxt.base.model.event.ThirdLinkEvent;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.DeviceUtil;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

/**
 * 打开网页给出的第三方链接（extra third_party_page_url），方向沿用打开它的页面；
 * 关闭时若有 third_party_page_callback，通知原网页执行该回调。
 * 也承载 P403 播放器（WebWrapperUtil）：播放器的桥（收藏、下载、小窗、观看进度）来自 BaseWebViewActivity，
 * 播放器关闭时（playerClose）把播放位置交给课程页（PlayerCloseEvent）。
 */
public class ThirdPartyPageActivity extends BaseWebViewActivity {

    /**
     * Read once in onCreate; when it is null or empty, onDestroy posts no ThirdLinkEvent.
     */
    private String mCallback;

    /** 打开者当前的方向；未指定时平板横屏、手机竖屏。 */
    public static int resolveLaunchOrientation(Activity activity) {
        // A null activity skips straight to the device default, which is how onCreate works out
        // its fallback.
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
        // The intent extra wins; without it, resolveLaunchOrientation(null) gives sensor landscape
        // on a pad and portrait on a phone.
        setRequestedOrientation(getIntent().getIntExtra("third_party_page_orientation",
                resolveLaunchOrientation(null)));
        mCallback = getIntent().getStringExtra("third_party_page_callback");
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        // mWebView is inherited from BaseWebViewActivity and is destroyed in onDestroy.
        mWebView = WebViewWrapper.create(this, root, this, getIntent().getStringExtra("third_party_page_url"));
    }

    /**
     * 播放器关闭
     * @param params ["{ id: 任务id（回放记录为 任务id_记录id）, progressParams: { lastProgress, progress } }"]
     */
    @JavascriptInterface
    public void playerClose(String params) {
        YXTLog.i("ThirdPartyPageActivity", "Close player. params: " + params);
        try {
            // The outer array's first element is itself a JSON string, which Gson parses;
            // malformed input lands in the catch and is only logged.
            PlayerCloseBean bean = new Gson().fromJson(new JSONArray(params).getString(0), PlayerCloseBean.class);
            if (bean != null) {
                EventBus.getDefault().post(new PlayerCloseEvent(bean));
            }
        } catch (Exception e) {
            YXTLog.e("ThirdPartyPageActivity", "Parse params exception on playerClose. exception: " + e);
        }
        // JavascriptInterface methods run on a WebView background thread, so finish is posted to
        // the UI thread; it runs whether or not parsing succeeded.
        runOnUiThread(this::finish);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly instead of going back through the page's history.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The page is torn down before the opener is notified; super.onDestroy runs last.
            mWebView.destroy();
        }
        if (!TextUtils.isEmpty(mCallback)) {
            EventBus.getDefault().post(new ThirdLinkEvent(mCallback));
        }
        super.onDestroy();
    }
}
