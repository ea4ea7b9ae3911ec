/*
 * Base activity that sets screen orientation by device type, turns session broadcasts into
 * user-facing actions, records page analytics and forwards activity results to a listener. Token,
 * old-interface and destroy broadcasts are received from onCreate to onDestroy and become messages
 * on handlerToken, which shows toasts or logs the user out. Eye-protection and nine-o'clock
 * reminder broadcasts are received only between onResume and onPause. Subclasses hook in through
 * initViews and configThemeUI, which run at the end of onCreate, and through setListener for
 * results.
 */
package cn.briretix.yxt.base.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import cn.briretix.yxt.base.R;
import cn.briretix.yxt.base.constant.YxtBroadcast;
import cn.briretix.yxt.base.event.SyncEvent;
import cn.briretix.yxt.base.memory.MemoryPressureHelper;
import cn.briretix.yxt.base.monitor.AppMonitorKit;
import cn.briretix.yxt.base.util.BaseLoginUtil;
import cn.briretix.yxt.commonui.dialog.SimplealertDialog;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.util.login.LoginStatusUtil;
import cn.briretix.yxt.util.activity.ActivityUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.DeviceUtil;
import cn.briretix.yxt.util.system.SoftKeyboardUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.briretix.util.LanguageUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getName();

    /**
     * 重新登陆的广播常量
     */
    public static final String ACTION_TOKEN_ERROR_NO_TIP = "token error no tip";
    /**
     * Any BaseActivity that receives this action finishes itself directly, without going through
     * handlerToken.
     */
    public static final String DESTROY_BASE_ACTIVITY = "destroy_base_activity";

    /**
     * 标识：Token过时
     */
    public static final int TOKEN_ERROR = 0;
    /**
     * The message codes 0 to 3 are distinct, so the handler's cases cannot collide; TOKEN_ERROR
     * and TOKEN_ERROR_NO_TIP share the logout path.
     */
    public static final int TOKEN_ERROR_NO_TIP = 2;
    /**
     * 标识：token 提示
     */
    public static final int TOKEN_TIP = 3;
    /**
     * 标识：旧版本接口
     */
    public static final int OLD_INTERFACE = 0x01;
    /**
     * These two actions are handled only by privateRecv, so they reach the activity only while it
     * is resumed.
     */
    public static final String RECEIVER_ACTION_EYE_PROTECT_ALERT = "ShowAlertBroadcast";
    public static final String RECEIVER_ACTION_NINE_CLOCK_REMIND = "nineClockRemind";

    /**
     * Holds a single listener; setListener replaces any earlier one.
     */
    private Listener mListener;

    /**
     * Created in onCreate, registered on every onResume and unregistered on every onPause.
     */
    private BroadcastReceiver privateRecv;

    /**
     * Turns each action into a handler message, except the destroy action, which finishes
     * immediately. A new action must be added both here and to the filter in onCreate.
     */
    private final BroadcastReceiver recvToken = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            YXTLog.d(TAG, "BaseWebViewActivity:" + "BroadcastReceiver  " + action);
            if ("token error".equals(action)) {
                handlerToken.sendEmptyMessage(BaseActivity.TOKEN_ERROR);
            } else if ("old_interface".equals(action)) {
                handlerToken.sendEmptyMessage(BaseActivity.OLD_INTERFACE);
            } else if (BaseActivity.DESTROY_BASE_ACTIVITY.equals(action)) {
                finish();
            } else if (BaseActivity.ACTION_TOKEN_ERROR_NO_TIP.equals(action)) {
                handlerToken.sendEmptyMessage(BaseActivity.TOKEN_ERROR_NO_TIP);
            } else if ("action_token_tip".equals(action)) {
                handlerToken.sendEmptyMessage(BaseActivity.TOKEN_TIP);
            }
        }
    };


    /***
     * Android 8.0 上透明或浮动的 Activity 不设置横竖屏，改为修正方向。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean isTranslucentOrFloating = false;
        // Applies only to API level 26 exactly; on every other version, orientation is always
        // requested through screenOrientation.
        boolean api8Problem = Build.VERSION.SDK_INT == Build.VERSION_CODES.O && ActivityUtil.isTranslucentOrFloating(this);
        if (api8Problem) {
            //透明不做设置横竖屏操作
            isTranslucentOrFloating = true;
            // Runs before super.onCreate.
            ActivityUtil.fixOrientation(this);
        }
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
        /**
         * 根据平台设定横竖屏
         */
        if (!isTranslucentOrFloating) {
            screenOrientation();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("token error");
        intentFilter.addAction(ACTION_TOKEN_ERROR_NO_TIP);
        intentFilter.addAction("action_token_tip");
        intentFilter.addAction("old_interface");
        intentFilter.addAction(DESTROY_BASE_ACTIVITY);
        // Passing the broadcast permission means only senders that hold it are delivered. The null
        // scheduler runs onReceive on the main thread.
        registerReceiver(recvToken, intentFilter, YxtBroadcast.getPermissionToken(),
                null);

        // Built here but not registered until onResume.
        privateRecv = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (RECEIVER_ACTION_EYE_PROTECT_ALERT.equals(action)) {
                    SimplealertDialog eyeProtectDialog = new SimplealertDialog(BaseActivity.this,
                            R.string.dialog_default_title, R.string.alert_content_eye_protect_exit, R.string
                            .commonui_cancel);
                    eyeProtectDialog.show();
                } else if (RECEIVER_ACTION_NINE_CLOCK_REMIND.equals(action)) {
                    YXTLog.i("时间", "接收到广播");
                    ToastUtil.showNineClockTip(BaseActivity.this);
                }
            }
        };
        YXTLog.i(TAG, "prepare initViews");
        // For a subclass, these run inside its super.onCreate call, so anything the subclass sets
        // up after calling super.onCreate is not yet available here.
        initViews();
        configThemeUI();

    }


    /**
     * 初始化方法，可以由子类覆写
     */
    public void initViews() {
        YXTLog.i(TAG, "initViews");
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        MemoryPressureHelper.onActivityTrimMemory(this, level);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        AppMonitorKit.getInstance().onMultiWindowModeChanged(this, isInMultiWindowMode);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MemoryPressureHelper.onActivityLowMemory(this);
    }


    protected void onDestroy() {
        // Always non-null because the field is final; this matches the registration in onCreate.
        if (recvToken != null) {
            unregisterReceiver(recvToken);
        }
        super.onDestroy();
    }

    public String getName() {
        // Used as the analytics page name; getCanonicalName returns null for anonymous or local
        // classes, and analytics are then skipped.
        return getClass().getCanonicalName();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MemoryPressureHelper.checkAndLogIfMemoryStressed(this, "activityOnResume:" + getClass().getSimpleName());
        YXTLog.i(TAG, "ActivityOnResume：This is " + this.getClass().getSimpleName());
        if (getName() != null) {
            //普通的统计方法
            MobclickAgent.onPageStart(getName());//统计页面
            MobclickAgent.onResume(this);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RECEIVER_ACTION_EYE_PROTECT_ALERT);
        intentFilter.addAction(RECEIVER_ACTION_NINE_CLOCK_REMIND);
        // Registered on each resume and always unregistered in onPause, so it is never registered
        // twice.
        registerReceiver(privateRecv, intentFilter, YxtBroadcast.getPermissionToken(),
                null);
    }

    @Override
    protected void onPause() {
        if (privateRecv != null) {
            unregisterReceiver(privateRecv);
        }

        if (getName() != null) {
            MobclickAgent.onPageEnd(getName());
            MobclickAgent.onPause(this);
        }
        super.onPause();
    }


    /**
     * 将请求结果转发给 Listener
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only when a listener is set, after the superclass has handled the result.
        if (mListener != null) {
            mListener.onActivityResultIn(requestCode, resultCode, data);
        }
    }

    /**
     * 点击关闭界面，则收起键盘
     */
    @Override
    public void finish() {
        SoftKeyboardUtil.closeSoftKeyboard(this);
        super.finish();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * 按应用语言包装 Context
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context becomes the activity's base, so resources in this activity resolve
        // with the language it applies.
        super.attachBaseContext(LanguageUtil.initAppLanguage(newBase, "en"));
    }

    public interface Listener {
        void onActivityResultIn(int requestCode, int resultCode, Intent data);
    }

    /**
     * 根据平台设定横竖屏
     *
     */
    protected void screenOrientation() {
        // Tablets use sensor landscape, which allows either landscape direction; phones are locked
        // to portrait.
        if (DeviceUtil.isPad()) {
            //平板横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            //手机只支持竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Overrides dispatchMessage, so the default dispatch runs first and then the switch on
     * msg.what.
     */
    Handler handlerToken = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case OLD_INTERFACE:// 旧版本接口
                    ToastUtil.showLong(BaseActivity.this, R.string.version_old);
                    break;
                case TOKEN_ERROR: // token过时
                case TOKEN_ERROR_NO_TIP:

                    YXTLog.d(TAG, "BaseWebViewActivity:" + "Handler TOKEN_ERROR: " + String.valueOf(msg.what));
                    // Guest sessions are never logged out on a token error.
                    if (LoginStatusUtil.isGuest()) {
                        return;
                    }
                    // Picture-in-picture is closed before logout.
                    EventBus.getDefault().post(SyncEvent.CLOSE_PICTURE_IN_PICTURE_MODE);
                    BaseLoginUtil.doLogout(BaseActivity.this, true);
                    break;
                case TOKEN_TIP:
                    ToastUtil.showShort(BaseActivity.this, R.string.token_tip);
                    break;
            }
        }
    };

    /**
     * 配置 UI 主题，可以由子类覆写
     */
    public void configThemeUI() {

    }

}
