/*
 * Runs the Flutter classroom screen. During init it picks a pad, phone or phone-teaching layout
 * helper. After the container's first layout it sets up DataManager and AVManager, registers them
 * as Flutter command handlers, and starts the Flutter UI with a parameter map built from Globals.
 * Classroom events arrive through MessageCenter as ExecEventMessage codes and are routed to exits,
 * pickers, orientation changes, scanning and save callbacks. For visitors and listeners, leaving
 * the screen is timed through one Handler and mLeaveElapsedRealtime, and each exit optionally
 * uploads logs, finishes, and reports an exit code to the live class listener.
 */
package com.briretix.plasoliveclassandroidsdk.newupime;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import cn.briretix.Globals;
import cn.briretix.bridge.AVManager;
import cn.briretix.bridge.DataManager;
import cn.briretix.bridge.FlutterModule;
import cn.briretix.bridge.msg.CTMessage;
import cn.briretix.bridge.msg.CtrlMessageKey;
import cn.briretix.bridge.msg.ExecEventMessage;
import cn.briretix.bridge.msg.MessageCenter;
import cn.briretix.bridge.msg.MessageKey;
import cn.briretix.bridge.msg.MsgToastMessage;
import cn.briretix.bridge.msg.OnlineToastMessage;
import cn.briretix.data.User;
import cn.briretix.sdknative.SdkNative;
import cn.briretix.server.req.control.BackPressedRequest;
import cn.briretix.server.req.control.ExecStateRequest;
import cn.briretix.server.req.control.ScancodeFinishResponse;
import cn.briretix.server.req.control.ScreenOrientation;
import cn.briretix.server.req.dealtool.RecordPrepareLessonRequest;
import cn.briretix.upime.ClassConfig;
import cn.briretix.upime.IBoardCallback;
import cn.briretix.upime.ILiveClassListener;
import cn.briretix.upime.ISaveImageToMyFileListener;
import cn.briretix.upime.ScanCodeFinishCallBack;
import cn.briretix.upime.UpimeBoardData;
import cn.briretix.upime.UpimeConfig;
import cn.briretix.upime.UpimeObject;

import com.briretix.plasoliveclassandroidsdk.BaseUpimeActivity;
import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.control.UploadLogManager;
import com.briretix.plasoliveclassandroidsdk.newupime.layout.ILayoutHandler;
import com.briretix.plasoliveclassandroidsdk.newupime.layout.PadLayout;
import com.briretix.plasoliveclassandroidsdk.newupime.layout.PhoneLayout;
import com.briretix.plasoliveclassandroidsdk.newupime.layout.PhoneTeachingLayout;
import com.briretix.plasoliveclassandroidsdk.redpacket.RedPacketUtil;
import com.briretix.plasoliveclassandroidsdk.util.ImageUtil;
import com.briretix.plasoliveclassandroidsdk.util.InAppCameraMultiWindowGuard;
import com.briretix.plasoliveclassandroidsdk.util.SettingHelper;
import com.briretix.plogger.upime.UpimeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flutter 教室 Activity
*/
public class FlutterUpimeActivity extends BaseUpimeActivity {
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Stays null until the first getPref call creates it. Every log-flag and meeting-id helper
     * goes through getPref, not this field directly.
     */
    public SharedPreferences pref = null;

    protected ConstraintLayout flContainer;
    /**
     * Chosen once in init. It must be set before the posted setup block runs, because that block
     * calls layoutMain and dealWhiteLocation on it.
     */
    private ILayoutHandler mLayoutHandler;

    /**
     * Tracks the current orientation. It is set false for mobile teaching and updated in
     * onConfigurationChanged. onBackPressed reads it to decide whether back sends
     * BackPressedRequest instead of showing the exit dialog.
     */
    private boolean landscape = true;
    /**
     * Compared with ExecEventMessage.getLandscape() for event 25. Any other value requests
     * portrait.
     */
    private final int LANDSCAPE = 1;
    public ConstraintLayout viewMain;

    public final static String EXTRA_URL = "extra_url";

    /**
     * The intent keys from EXTRA_FEATURES down to EXTRA_INVITE_CODE are read only in initExtra,
     * which copies them into Globals.
     */
    public static final String EXTRA_FEATURES = "features";
    public static final String EXTRA_SUPPORT_CAST = "extra_support_cast";
    public static final String EXTRA_ENABLE_CLASS_ICON_TAG = "extra_enable_class_icon_tag";
    public static final String EXTRA_QUERY = "query";
    public static final String EXTRA_HOST = "host";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_NAME = "userName";
    public static final String EXTRA_INVITE_CODE = "inviteCode";

    protected FrameLayout flPdfContainer;

    /**
     * Created when event 25 asks for a rotation. It is sent and cleared on the next
     * onConfigurationChanged, so the reply goes out only after the configuration actually changes.
     */
    private ScreenOrientation screenOrientation = null;

    /**
     * The last multi-window state seen. It is refreshed in onResume and onMultiWindowModeChanged
     * and cleared in onDestroy.
     */
    private boolean mMultiWindowMode = false;

    /**
     * Set by event 34. Together with the listener role and multi-window mode, it triggers the
     * delayed exit in calculateExitStateInMultiWin.
     */
    private boolean mScreenLock = false;

    /**
     * A visitor is removed about 1 s after leaving and a listener after 30 s. Other roles never
     * schedule LOGOUT, because exitClass and SYSTEM_BAR_CHANGES only post for these two roles.
     */
    private static final long VISITOR_LEAVE_CLASS_DELAY = 1000;
    private static final long LEAVE_CLASS_DELAY = 30000;
    /**
     * LOGOUT and SYSTEM_BAR_CHANGES are the only message codes the handler switches on. The
     * multi-window exit is posted as a Runnable instead, so removing these codes does not cancel
     * it.
     */
    private static final int LOGOUT = 16;
    private static final int SYSTEM_BAR_CHANGES = 17;
    /**
     * The elapsedRealtime value recorded at the first onPause of a visitor or listener. Zero means
     * the user is not away. It is reset on resume and on the background exit. elapsedRealtime
     * keeps counting through deep sleep and ignores wall-clock changes.
     */
    private long mLeaveElapsedRealtime;

    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch(msg.what) {
                case LOGOUT:
                    boolean isBackground = isAppOnBackground();
                    boolean leftLongEnough = hasLeftLongEnough();
                    UpimeLog.d(TAG, "exit class : " + isBackground + " , leftLongEnough: " + leftLongEnough);
                    // LOGOUT exits only if the app is still backgrounded or locked, or the
                    // recorded leave is old enough. Example: a listener pauses at 100000 ms and
                    // LOGOUT fires at 130000 ms; 30000 ≥ 30000, so the class exits even if the
                    // process reports foreground.
                    if (isBackground || leftLongEnough) {
                        exitForBackgroundLeave();
                    }
                    break;
                // Re-arms LOGOUT through exitClass, then re-posts itself with the same per-role
                // delay. While the system bar stays visible, the check repeats every 1 s or 30 s.
                // The chain stops when onResume, the visibility listener or onDestroy removes it.
                // For other roles nothing is re-posted.
                case SYSTEM_BAR_CHANGES:
                    exitClass();
                    Message msg1 = new Message();
                    msg1.what = SYSTEM_BAR_CHANGES;
                    if (Globals.INSTANCE.isVisitor()) {
                        handler.sendMessageDelayed(msg1, VISITOR_LEAVE_CLASS_DELAY);
                    } else if (Globals.INSTANCE.isListener()) {
                        handler.sendMessageDelayed(msg1, LEAVE_CLASS_DELAY);
                    }
                    break;
            }
        }
    };

    /**
     * mFlContainerC is passed to every layout helper. Its post() defers Flutter setup until after
     * the view is attached and measured.
     */
    ConstraintLayout mFlContainerC, mClCamera;

    /**
     * The raw query extra, also pushed into Globals in initExtra.
     */
    String query;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void init(Bundle bundle) {

        // 手机授课默认竖屏
        if (isMobileTeaching()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.init(bundle);

        setContentView(R.layout.activity_upime_1609);

        viewMain = findViewById(R.id.main);
        flContainer = findViewById(R.id.fl_container);
        flPdfContainer = findViewById(R.id.flPdfContainer);

        mFlContainerC = findViewById(R.id.fl_containerc);
        mClCamera = findViewById(R.id.cl_camera);

        // Pad takes priority. A pad with mobile teaching enabled still gets PadLayout and keeps
        // landscape true.
        if(Globals.INSTANCE.isPad()) {
            mLayoutHandler = new PadLayout(mFlContainerC);
        }else if(isMobileTeaching()){
            mLayoutHandler = new PhoneTeachingLayout(mFlContainerC);
            landscape = false;
            // The scan callback is registered in Globals only for phone mobile teaching. In audio
            // classes neither callback sends a ScancodeFinishResponse.
            Globals.INSTANCE.setScanCodeFinish(new ScanCodeFinishCallBack() {
                @Override
                public void onScanSuccess(String content, String requestId) {
                    // 扫码成功：关闭本地视频并回复结果
                    if (!Globals.INSTANCE.isAudio()) {
                        muteLocalVideoStream();
                        new ScancodeFinishResponse(requestId).send();
                    }
                }

                @Override
                public void onScanFailed(String message, String requestId) {
                    // 扫码失败：回复结果
                    if (!Globals.INSTANCE.isAudio()) {
                        new ScancodeFinishResponse(requestId).send();
                    }
                }
            });
        }else{
            mLayoutHandler = new PhoneLayout(mFlContainerC);
        }

        // Subscribed before the posted setup, so events sent while Flutter starts are already
        // routed here.
        initObserver();

        // A stored "logs" flag of true is cleared on every entry, so the flag never survives into
        // a new class.
        if (getLogLabel()) {
            setLogLabel(false);
        }

        // Managers are initialised and added as command handlers before setupBaseUpimeUI starts
        // the Flutter module. Commands the new UI sends right away therefore find a handler.
        // layoutMain runs first, inside post, so it sees measured container sizes.
        mFlContainerC.post(() -> {
            // 计算Flutter布局
            calcularFlutterLayout();

            DataManager.getInstance().init(mContext);
            AVManager.getInstance().init(mContext);
            // Bug reports are delegated to the app's upload-log listener when one is set. Without
            // one, the report is accepted by returning true.
            DataManager.getInstance().addBugReportListener(categories -> {
                UpimeLog.d(TAG, "onReportIssues reason: "+categories);
                if (Globals.INSTANCE.getUploadLogListener() != null) {
                    return Globals.INSTANCE.getUploadLogListener().onReportIssues(categories);

                }

                return true;

            });
            flutterModule.addCommandHandler(DataManager.getInstance());
            flutterModule.addCommandHandler(AVManager.getInstance());

            setupBaseUpimeUI(R.id.fl_toolbar, R.id.fl_container_w);

            mLayoutHandler.dealWhiteLocation(false);

        });

        initBroadcast();
        initListener();
    }

    @Override
    public boolean isMobileTeaching() {
        ClassConfig classConfig = null;
        if (Globals.INSTANCE.getUpimeConfig() instanceof ClassConfig) {
            classConfig = (ClassConfig) Globals.INSTANCE.getUpimeConfig();
        }

        // 助教权限受限时关闭手机授课
        if (classConfig != null && (Globals.INSTANCE.isAssistant() || Globals.INSTANCE.isWebAssistant()
                    ) && Globals.INSTANCE.getLiveClassConfig().getD_restrictAssistantPerm() == 1) {
            classConfig.mobileTeaching = false;
        }

        return classConfig != null && classConfig.mobileTeaching;
    }

    /**
     * 旁听者在分屏且锁屏时需要退出教室（应用内相机除外）
     * @return
     */
    public boolean calculateExitStateInMultiWin() {
        UpimeLog.i(TAG, "isListener: "+Globals.INSTANCE.isListener()
            +" , mMultiWindowMode: "+mMultiWindowMode+" , mScreenLock: "+mScreenLock
            +" , inAppCamera: " + InAppCameraMultiWindowGuard.isActive()
        );
        return (Globals.INSTANCE.isListener() && mMultiWindowMode && mScreenLock)
                && !InAppCameraMultiWindowGuard.isActive();
    }

    /**
     * Finds this app's process by package name. The result is true when its importance is neither
     * FOREGROUND nor VISIBLE, or when the keyguard is locked. A null process list or no matching
     * process gives false.
     */
    private boolean isAppOnBackground() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);

        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        for (int i = 0; i < appProcesses.size(); i++) {
            ActivityManager.RunningAppProcessInfo appProcess = appProcesses.get(i);
            if (TextUtils.equals(appProcess.processName, packageName)) {
                boolean isBackground = appProcess.importance
                        != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.importance
                        != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;

                // 锁屏要退出教室
                boolean isLockedState = km.isKeyguardLocked();
                UpimeLog.i(TAG, "isBackground: "+isBackground+" , isLockedState: "+isLockedState);
                return isBackground || isLockedState;
            }
        }
        return false;
    }

    @Override
    public String[] getExtraPermission() {
        if (android.os.Build.VERSION.SDK_INT >= 31) { // android 12
            return new String[]{
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.READ_PHONE_STATE
            };
        }
        return new String[0];
    }

    BroadcastReceiver receiver;
    /**
     * The extra key and reason values carried by ACTION_CLOSE_SYSTEM_DIALOGS broadcasts.
     */
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    final String SYSTEM_DIALOG_RECENT_APP = "recentapps";
    final String SYSTEM_DIALOG_FS_GESTURE = "fs_gesture";


    @SuppressLint("WrongConstant")
    public void initBroadcast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                UpimeLog.i(TAG, "onReceive action: " + action);
                // 只处理 Home 键、最近任务和手势导航
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    UpimeLog.i(TAG, "onReceive reason: " + reason);
                    if (reason != null && (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)
                            || reason.equals(SYSTEM_DIALOG_RECENT_APP)
                            || reason.equals(SYSTEM_DIALOG_FS_GESTURE)
                    ))
                    {
                        exitClass();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        if (Build.VERSION.SDK_INT >= 34) { // Android 14+
            // RECEIVER_EXPORTED：接收来自其他应用程序的广播
            // RECEIVER_NOT_EXPORTED：接收来自系统和相同应用程序的广播
            final int RECEIVER_EXPORTED = 0x2;

            mContext.registerReceiver(receiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void initListener() {
        Window window = getWindow();
        // Every visibility change first cancels a pending SYSTEM_BAR_CHANGES. A cleared fullscreen
        // flag means the bar is showing, and the chain restarts at once. When the bar hides again
        // the chain stops, but a LOGOUT it already scheduled stays pending until it fires or
        // onResume removes it.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            if (handler == null) {
                return;
            }

            if (handler.hasMessages(SYSTEM_BAR_CHANGES)) {
                handler.removeMessages(SYSTEM_BAR_CHANGES);
            }
            boolean systemBarShowing = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
            if (systemBarShowing) {
                Message msg = new Message();
                msg.what = SYSTEM_BAR_CHANGES;
                handler.sendMessage(msg);
            }
            UpimeLog.i(TAG, "System bar visibility: " + systemBarShowing);
        });
    }

    /**
     * A pending LOGOUT is replaced rather than stacked, so repeated triggers restart the timer.
     * Example: a listener presses Home at t and again at t+10 s; LOGOUT is then due at t+40 s.
     */
    private void exitClass() {
        if (handler == null) {
            return;
        }

        if (handler.hasMessages(LOGOUT)) {
            handler.removeMessages(LOGOUT);
        }
        Message msg = new Message();
        msg.what = LOGOUT;

        if (Globals.INSTANCE.isVisitor()) {
            handler.sendMessageDelayed(msg, VISITOR_LEAVE_CLASS_DELAY);
        } else if (Globals.INSTANCE.isListener()) {
            handler.sendMessageDelayed(msg, LEAVE_CLASS_DELAY);
        }
    }

    /**
     * Example: a visitor paused at 50000 ms and now is 51200 ms; 1200 ≥ 1000, so true. A zero
     * timestamp, meaning no recorded leave, is always false.
     */
    private boolean hasLeftLongEnough() {
        if (mLeaveElapsedRealtime == 0) {
            return false;
        }

        long delay = LEAVE_CLASS_DELAY;

        if (Globals.INSTANCE.isVisitor()) {
            delay = VISITOR_LEAVE_CLASS_DELAY;
        }

        return SystemClock.elapsedRealtime() - mLeaveElapsedRealtime >= delay;
    }

    /**
     * The isFinishing guard keeps the LOGOUT path and the onResume path from running this exit
     * twice. The timestamp is cleared first so hasLeftLongEnough stops firing. The log upload
     * starts before AV release and finish, and the listener then receives exit code 2.
     */
    private void exitForBackgroundLeave() {
        if (isFinishing()) {
            return;
        }

        mLeaveElapsedRealtime = 0;

        UpimeConfig upimeConfig = Globals.INSTANCE.getUpimeConfig();
        // exitType 2
        File sdkLogDir = FlutterModule.Companion.getMODULE().getSDKLogDir();
        if (upimeConfig != null && upimeConfig.getEnableUploadLog()) {
            if (sdkLogDir != null) {
                UploadLogManager.Companion.getInstance().start(
                        getApplicationContext(),
                        sdkLogDir.getAbsolutePath()
                );
            }
        }

        AVManager.getInstance().release();
        finish();

        if (Globals.INSTANCE.getLiveClassListener() != null) {
            Globals.INSTANCE.getLiveClassListener().onExited(2, Globals.INSTANCE.getMeetingId());
        }
    }

    @Override
    protected void setupBaseUpimeUI(int topContainerId, int frameContainerId) {
        if (upimeFragment != null) {
            return;
        }

        // 启动模式下传入参数
        flutterModule.startUpime(getUpimeParams());
        upimeFragment = flutterModule.buildUI();
        if (!getSupportFragmentManager().isDestroyed()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(frameContainerId, upimeFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected View getPreviewContainer() {
        return flPdfContainer;
    }

    @Override
    protected Map<String, Object> getUpimeParams() {
        UpimeLog.d(TAG, "getUpimeParams");
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", Globals.INSTANCE.getMeetingId());
        params.put("query", Globals.INSTANCE.getQuery());
        String userName = Globals.INSTANCE.getUserName();
        params.put("name", userName);
        params.put("userName", userName);

        String token = Globals.INSTANCE.getToken();
        if (!TextUtils.isEmpty(token)) {
            params.put("access_token", token);
        } else {
            UpimeLog.w(TAG, "access_token empty");
        }

        if (Globals.INSTANCE.getMurl() != null) {
            params.put("murl", Globals.INSTANCE.getMurl());
        } else {
            UpimeLog.w(TAG, "No valid murl!!");
        }

        // env holds only the host part of the Globals host URL, without scheme, port or path.
        params.put("env", Uri.parse(Globals.INSTANCE.getHost()).getHost());

        if (Globals.INSTANCE.getUpimeConfig() instanceof ClassConfig) {
            params.put("shareEnv", ((ClassConfig) Globals.INSTANCE.getUpimeConfig()).shareDomain);
        }
        if (Globals.INSTANCE.getUpimeConfig() instanceof ClassConfig) {
            List<String> fallbackHosts = ((ClassConfig) Globals.INSTANCE.getUpimeConfig()).fallbackHosts;
            if (fallbackHosts != null) {
                List<String> hosts = new ArrayList<>();
                for (String host : fallbackHosts) {
                    if (host != null) {
                        String easyHost = host.replaceAll("^https?://", "").replaceAll("/$", "");
                        hosts.add(easyHost);
                    }
                }
                params.put("fallbackHosts", hosts);
            }
        }

        if (Globals.INSTANCE.dimension() != null) {
            params.put("dimension", Globals.INSTANCE.dimension());
        }

        params.put("screenWidth", screenWidthInDp);
        params.put("screenHeight", screenHeightInDp);

        UpimeConfig upimeConfig = Globals.INSTANCE.getUpimeConfig();
        if (upimeConfig != null) {
            // Keys written after this call (supportCloudDiskType, users, groupCount,
            // hideOtherClient) always end up with the values set here.
            upimeConfig.addConfigToMap(params);
        }

        // Only a ClassConfig can enable liveConnect. It changes how userType is written for each
        // user.
        boolean liveConnect = false;
        if (Globals.INSTANCE.getUpimeConfig() instanceof ClassConfig) {
            liveConnect = ((ClassConfig) Globals.INSTANCE.getUpimeConfig()).liveConnect;
        }

        params.put("supportCloudDiskType", Globals.INSTANCE.supportCloudDiskType());

        List<User> userS = Globals.INSTANCE.getUsers();
        if (userS != null) {
            List<Map<String, Object>> users = new ArrayList<>();
            for (User user : userS) {
                Map<String, Object> map = getStringMap(user, liveConnect);
                users.add(map);
                UpimeLog.i(TAG, "add user: "+map);
            }
            params.put("users", users);
        }

        // 教室组数，1: 表示一组，2: 表示二组
        params.put("groupCount", Globals.INSTANCE.isOneClass() ? 1 : 2);

        // 隐藏其他端设备
        params.put("hideOtherClient", Globals.INSTANCE.getHideOtherClient());

        UpimeLog.i(TAG, "UpimeParams: "+params);
        return params;

    }

    /**
     * With liveConnect, a listener who is not a visitor becomes "weblistener", an assistant
     * becomes "webassistant", and anyone else keeps getRole(). Without liveConnect, getRole() is
     * always used. Booleans are sent as the strings "true" and "false". isolatedClass is copied
     * into a new list.
     */
    private static Map<String, Object> getStringMap(User user, boolean liveConnect) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", user.getLoginName());

        if (liveConnect) {
            if (user.isListener() && !user.isVisitor()) {
                map.put("userType", "weblistener");
            } else if (user.isAssistant()) {
                map.put("userType", "webassistant");
            } else {
                map.put("userType", user.getRole());
            }
        } else {
            map.put("userType", user.getRole());
        }

        map.put("userAvatar", user.avatar);
        map.put("name", user.getName());

        map.put("hidden", (user.hidden ? "true" : "false"));
        map.put("permanentlyMuted", (user.permanentlyMuted ? "true" : "false"));
        // 是否请假
        map.put("isExcusedAbsence", (user.isExcusedAbsence ? "true" : "false"));
        // 独立教室 classNo 列表
        List<String> classNoList = new ArrayList<>(user.isolatedClass);
        map.put("isolatedClass", classNoList);
        return map;
    }

    @Override
    protected void initExtra() {
        query = getIntent().getStringExtra(EXTRA_QUERY);
        Globals.INSTANCE.setQuery(query);

        String host = getIntent().getStringExtra(EXTRA_HOST);
        if (host != null) {
            Globals.INSTANCE.setHost(host);
        }

        Globals.INSTANCE.setToken(getIntent().getStringExtra(EXTRA_TOKEN));
        Globals.INSTANCE.setUserName(getIntent().getStringExtra(EXTRA_USER_NAME));
        Globals.INSTANCE.setInviteCode(getIntent().getStringExtra(EXTRA_INVITE_CODE));

        int features = getIntent().getIntExtra(EXTRA_FEATURES, 0);
        if (getIntent().getBooleanExtra(EXTRA_SUPPORT_CAST, false)) {
            // Example: a features extra of 1 with both booleans true gives 1 | 0x10 | 2 = 0x13
            // (19) in Globals.
            features |= 0x10;
        }

        if (getIntent().getBooleanExtra(EXTRA_ENABLE_CLASS_ICON_TAG, false)) {
            features |= 2;
        }

        Globals.INSTANCE.setLiveClassFeatures(features);
    }

    /**
     * Flutter布局
     */
    private void calcularFlutterLayout(){
        mLayoutHandler.layoutMain();
    }

    @Override
    protected void onResume() {
        super.onResume();

        UpimeLog.d(TAG, "onResume: "+handler.hasMessages(LOGOUT)+" , leaveAt: "+mLeaveElapsedRealtime);

        if (hasLeftLongEnough()) {
            exitForBackgroundLeave();
            return;
        }

        mLeaveElapsedRealtime = 0;

        mMultiWindowMode = isInMultiWindowMode();
        if (calculateExitStateInMultiWin()) {
            exitClassWidthMultiWindow();
        }

        if (handler.hasMessages(LOGOUT)) {
            handler.removeMessages(LOGOUT);
        }

        if (handler.hasMessages(SYSTEM_BAR_CHANGES)) {
            handler.removeMessages(SYSTEM_BAR_CHANGES);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        UpimeLog.d(TAG, "onPause.");

        if (mLeaveElapsedRealtime != 0) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        if (InAppCameraMultiWindowGuard.isActive()) {
            return;
        }

        if (Globals.INSTANCE.isVisitor() || Globals.INSTANCE.isListener()) {
            mLeaveElapsedRealtime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onBackPressed() {
        UpimeLog.d(TAG, "onBackPressed.");
        // In portrait mobile teaching, back is forwarded as BackPressedRequest and no dialog
        // appears. While the red-packet dialog is showing, back does nothing.
        if (isMobileTeaching() && !landscape) {
            //发送协议，通知web收起课件
            new BackPressedRequest().send();
            return;
        }

        if (RedPacketUtil.getInstance().isDialogShowing()){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogNoBg);
        View view = View.inflate(this, R.layout.dialog_liveclass_out_layout, null);
        Button btnConfirm = view.findViewById(R.id.button_confirm_liveclass);
        Button btnCancle = view.findViewById(R.id.button_cancle_liveclass);
        builder.setView(view);
        // The back key can dismiss the dialog, but a tap outside cannot.
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        //确认退出
        btnConfirm.setOnClickListener(v -> {
            UpimeLog.d(TAG, "onBackPressed confirm.");
            //点击确定直接退出教室
            dialog.dismiss();
            hideSystemUI();

            UpimeConfig upimeConfig = Globals.INSTANCE.getUpimeConfig();
            File sdkLogDir = FlutterModule.Companion.getMODULE().getSDKLogDir();
            // On confirm, AV is released and the log upload starts before the listener receives
            // exit code 2. super.onBackPressed then finishes the activity.
            AVManager.getInstance().release();

            if (upimeConfig != null && upimeConfig.getEnableUploadLog()) {
                if (sdkLogDir != null) {
                    UploadLogManager.Companion.getInstance().start(getApplicationContext(), sdkLogDir.getAbsolutePath());
                }
            }
            if (Globals.INSTANCE.getLiveClassListener() != null) {
                Globals.INSTANCE.getLiveClassListener().onExited(2, Globals.INSTANCE.getMeetingId());
            }
            super.onBackPressed();
        });

        //取消退出
        btnCancle.setOnClickListener(v -> {
            UpimeLog.d(TAG, "onBackPressed cancel.");
            //点击取消隐藏状态栏
            dialog.dismiss();
            hideSystemUI();
        });

        dialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UpimeLog.i(TAG, "onConfigurationChanged mMultiWindow: "+mMultiWindowMode+" , newConfig: "+newConfig.orientation);

        if (screenOrientation != null) {
            screenOrientation.send();
            screenOrientation = null;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            landscape = false;
        }
    }

    /**
     * 分屏模式下延迟退出教室
     */
    private void exitClassWidthMultiWindow() {
        Toast.makeText(mContext, getString(R.string.exit_class_after_delay),
                Toast.LENGTH_LONG).show();
        UpimeLog.i(TAG, "exitClassWidthMultiWindow");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitNormalClass(2);
            }
        }, 5 * 1000);// 5秒
    }

    /**
     * 普通退出教室
     */
    private void exitNormalClass(int exitType) {
        UpimeLog.i(TAG, "exitNormalClass exitType: " + exitType);

        UpimeConfig upimeConfig = Globals.INSTANCE.getUpimeConfig();
        File sdkLogDir = FlutterModule.Companion.getMODULE().getSDKLogDir();

        if (upimeConfig != null && upimeConfig.getEnableUploadLog()) {
            if (sdkLogDir != null) {
                UploadLogManager.Companion.getInstance().start(getApplicationContext(), sdkLogDir.getAbsolutePath());
            }
        }
        finish();

        if (Globals.INSTANCE.getLiveClassListener() != null) {
            Globals.INSTANCE.getLiveClassListener().onExited(exitType, Globals.INSTANCE.getMeetingId());
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, @NonNull Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);

        UpimeLog.i(TAG, "onMultiWindowModeChanged isInMultiWindowMode: "+isInMultiWindowMode
                +", mMultiWindow: "+mMultiWindowMode);
        if (mMultiWindowMode == isInMultiWindowMode) {
            return;
        }
        mMultiWindowMode = isInMultiWindowMode;
        if (calculateExitStateInMultiWin()) {
            exitClassWidthMultiWindow();
        }

    }

    private void initObserver() {
        // Handles control messages 3000–3002. Every message handled here returns false.
        MessageCenter.INSTANCE.subscribe(this, (message, result) -> {
            if (message instanceof ExecEventMessage){
                ExecEventMessage execEventMessage = (ExecEventMessage) message;
                int eventCode = execEventMessage.getEventCode();
                int imageType = execEventMessage.getImageDstType();
                int count = execEventMessage.getMaxPicNumber();
                Map<String, Object> lessonInfo = execEventMessage.getLessonInfo();
                // Event codes map to exit codes as follows: 2 gives 3; 3 gives 5 or 2 depending on
                // getClassLeaveCode; 4 gives 1; 33 gives 4.
                switch (eventCode) {
                    case ExecEventMessage.CLASS_END:
                        exitNormalClass(3);
                        break;
                    case ExecEventMessage.CLASS_LEAVE: {
                        if (execEventMessage.getClassLeaveCode() == 1) {
                            exitNormalClass(5); // code5: 下课
                        } else {
                            exitNormalClass(2); // code2: 暂离退出
                        }
                        break;
                    }
                    case ExecEventMessage.CLASS_TIME_OVER:
                        exitNormalClass(1);
                        break;
                    case ExecEventMessage.EXIT_LIVE_CONNECT:
                        exitNormalClass(4);
                        break;
                    case ExecEventMessage.CLOUD_FILE:
                        // The resource center opens with AI checking only when getCheckAi() is
                        // exactly 1. Without a resource provider, the event is dropped.
                        if (Globals.INSTANCE.getResourceProvider() != null) {
                            Globals.INSTANCE.getResourceProvider().showResourceCenter(execEventMessage.getCheckAi() == 1);
                        }
                        break;
                    case ExecEventMessage.LOCAL_FILE:
                        insertLocalFile();
                        break;
                    case ExecEventMessage.CAMERA:
                        insertImageFromCamera(imageType);
                        break;
                    case ExecEventMessage.ALBUM:
                        insertImageFromGallery(imageType, count);
                        break;
                    case ExecEventMessage.SCREEN_LOCK: {
                        mScreenLock = execEventMessage.getScreenLock();
                        if (calculateExitStateInMultiWin()) {
                            exitClassWidthMultiWindow();
                        }
                        break;
                    }
                    case ExecEventMessage.SCREEN_TO_TEST: {
                        // The screen-test flag and index are set before insertScreenShot, so they
                        // are already in place when it runs.
                        isScreenToTest = true;
                        screenTestIndex = execEventMessage.getScreenTestIndex();
                        insertScreenShot();
                        break;
                    }
                    case ExecEventMessage.REFRESH_UPIME:
                        refreshUpime();
                        break;
                    case ExecEventMessage.CHANGE_LANDSCAPE: {
                        // 横竖屏切换
                        screenOrientation = new ScreenOrientation(execEventMessage.getLandscape());
                        if (execEventMessage.getLandscape() == LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        hideSystemUI();
                        break;
                    }
                    case ExecEventMessage.SCREEN_SHOT_TO_ALBUM: {
                        isScreenToAlbum = true;
                        insertScreenShot();
                        break;
                    }
                    case ExecEventMessage.SHOT_PIC:
                        insertScreenShot();
                        break;
                    case ExecEventMessage.SCAN_CODE: {
                        if (Globals.INSTANCE.getScanCode() != null) {
                            // The preview is paused, then the UI thread is blocked for 450 ms on
                            // TRTC or 200 ms otherwise before the scanner starts with
                            // "mobile_teaching". Without a ScanCode provider nothing happens.
                            pausePreviewOnMobileTeach();

                            UpimeLog.d(TAG, "isTrtcEngine: " + AVManager.getInstance().isTrtcEngine());
                            // TRTC 处理
                            if (AVManager.getInstance().isTrtcEngine()) {
                                timeWait(450);
                            } else {
                                timeWait(200);
                            }

                            Globals.INSTANCE.getScanCode().startScanCode("mobile_teaching", execEventMessage.getMeetingId());
                        }
                        break;
                    }
                    case ExecEventMessage.SAVE_IMAGE_TO_MY_FILE: {
                        onSaveImageToMyFile(execEventMessage.getImagePath(), execEventMessage.getImageFileName());
                        break;
                    }
                    case ExecEventMessage.UPIME_BOARD_SAVE: {
                        onUpimeBoardSave(lessonInfo);
                        break;
                    }
                }
            } else if (message instanceof MsgToastMessage) {
                // 当前登录用户
                User user = DataManager.getInstance().getMe();
                if (user != null) {
                    SettingHelper.getInstance(FlutterUpimeActivity.this).setToastMessageEnable(
                            user.getLoginName(),
                            ((MsgToastMessage) message).isEnabled());
                }
            } else if (message instanceof OnlineToastMessage) {
                // 当前登录用户
                User user = DataManager.getInstance().getMe();
                if (user != null) {
                    SettingHelper.getInstance(FlutterUpimeActivity.this).setOnlineTipsEnable(
                            user.getLoginName(),
                            ((OnlineToastMessage) message).isEnabled());
                }
            }
            return false;
        }, new MessageKey[]{
                new CtrlMessageKey(1002, CTMessage.class),
                new CtrlMessageKey(3000, ExecEventMessage.class),
                new CtrlMessageKey(3001, MsgToastMessage.class),
                new CtrlMessageKey(3002, OnlineToastMessage.class)
        });
    }

    /**
     * The listener call is posted to the handler, and its result returns as a "savePrepareResult"
     * request on the UI thread. Success carries CODE_SUCCESS; failure carries CODE_EXCEPTION with
     * the message as reason. A null map or a missing listener sends no reply.
     */
    private void onUpimeBoardSave(Map<String, Object> prepareInfo) {
        if (prepareInfo != null) {
            UpimeBoardData upimeBoardData = UpimeBoardData.parse(prepareInfo);
            UpimeLog.i(TAG, "onUpimeBoardSave : " + upimeBoardData);
            ILiveClassListener listener = Globals.INSTANCE.getLiveClassListener();
            if (listener != null) {
                UpimeLog.i(TAG, "Notify upime board saved event");
                handler.post(() -> listener.onUpimeBoardSaved(this, upimeBoardData, new IBoardCallback() {
                    @Override
                    public void onSaveSuccess() {
                        UpimeLog.i(TAG, "FlutterUpimeActivity onUpimeBoardSave successfully.");

                        runOnUiThread(() -> new RecordPrepareLessonRequest(
                                "savePrepareResult",
                                RecordPrepareLessonRequest.CODE_SUCCESS
                        ).send());
                    }

                    @Override
                    public void onSaveFailed(String message) {
                        UpimeLog.i(TAG, "FlutterUpimeActivity onUpimeBoardSave failed : " + message);

                        runOnUiThread(() -> {
                            RecordPrepareLessonRequest request = new RecordPrepareLessonRequest(
                                    "savePrepareResult",
                                    RecordPrepareLessonRequest.CODE_EXCEPTION
                            );
                            request.reason = message;
                            request.send();
                        });
                    }
                }));
            }
        } else {
            UpimeLog.e(TAG, "onPrepareSave is null.");
        }
    }

    /**
     * An empty path or name, or a missing listener, replies CODE_EXCEPTION at once with a null
     * reason. Otherwise the listener runs on the handler. If the activity is finishing by then, it
     * is skipped and no reply is sent.
     */
    private void onSaveImageToMyFile(String imagePath, String imageFileName) {
        if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(imageFileName)) {
            UpimeLog.e(TAG, "onSaveImageToMyFile path or fileName is empty.");
            sendSaveImageToMyFileResult(RecordPrepareLessonRequest.CODE_EXCEPTION, null);
            return;
        }
        ISaveImageToMyFileListener listener = Globals.INSTANCE.getSaveImageToMyFileListener();
        if (listener == null) {
            UpimeLog.e(TAG, "onSaveImageToMyFile listener is null.");
            sendSaveImageToMyFileResult(RecordPrepareLessonRequest.CODE_EXCEPTION, null);
            return;
        }

        handler.post(() -> {
            if (isFinishing() || isDestroyed()) {
                UpimeLog.i(TAG, "onSaveImageToMyFile skipped, activity destroyed.");
                return;
            }
            listener.onSaveImageToMyFile(this, imagePath, imageFileName, new IBoardCallback() {
                @Override
                public void onSaveSuccess() {
                    UpimeLog.i(TAG, "onSaveImageToMyFile success.");
                    sendSaveImageToMyFileResult(RecordPrepareLessonRequest.CODE_SUCCESS, null);
                }

                @Override
                public void onSaveFailed(String message) {
                    UpimeLog.i(TAG, "onSaveImageToMyFile failed : " + message);
                    sendSaveImageToMyFileResult(RecordPrepareLessonRequest.CODE_EXCEPTION, message);
                }
            });
        });
    }

    /**
     * Routes every result through runOnUiThread, so callbacks from any thread send on the main
     * thread. The reply is dropped once the activity is finishing or destroyed.
     */
    private void sendSaveImageToMyFileResult(int resultCode, String reason) {
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                UpimeLog.i(TAG, "sendSaveImageToMyFileResult skipped, activity destroyed.");
                return;
            }
            RecordPrepareLessonRequest request = new RecordPrepareLessonRequest(
                    "saveImageToMyFileResult",
                    resultCode
            );
            request.reason = reason;
            request.send();
        });
    }

    @Override
    protected void onDestroy() {
        UpimeLog.i(TAG, "FlutterUpimeActivity onDestroy mMultiWindow: "+mMultiWindowMode);
        //关闭红包dialog
        RedPacketUtil.getInstance().closeDialog();

        Globals.INSTANCE.resetMeetingConfig();
        Globals.INSTANCE.setLiveClassListener(null);
        SdkNative.getInstance().removeWebviewCallback();
        flutterModule.removeCommandHandler(DataManager.getInstance());
        flutterModule.removeCommandHandler(AVManager.getInstance());
        ImageUtil.getInstance().onRecycleBitmap();

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        if (handler != null) {
            // Prevent using this object after activity finished.
            handler.removeCallbacksAndMessages(null);
        }

        mMultiWindowMode = false;
        mScreenLock = false;
        InAppCameraMultiWindowGuard.end();

        super.onDestroy();
    }

    /**
     * Lazily opens the private "logs" preferences file, shared by the log flag and the meeting id.
     */
    public SharedPreferences getPref() {
        if (pref == null) {
            pref = getSharedPreferences("logs", Context.MODE_PRIVATE);
        }

        return pref;
    }

    /**
     * apply() writes asynchronously. getLogLabel reads the new value at once from the in-memory
     * preferences.
     */
    public void setLogLabel(boolean showLog) {
        SharedPreferences.Editor editor = getPref().edit();
        editor.putBoolean("logs", showLog);
        editor.apply();
    }

    public boolean getLogLabel() {
        return getPref().getBoolean("logs", false);
    }

    public void setMeetingId(String roomId) {
        SharedPreferences.Editor editor = getPref().edit();
        editor.putString("meetingId", roomId);
        editor.apply();
    }

    @Override
    protected void onPrepareCamera() {
        // 语音课不处理摄像头
        if(!Globals.INSTANCE.isAudio()) {
            if (isMobileTeaching()) {
                AVManager.getInstance().pausePreviewInMobileTeach();
            }

            // 区分平板和手机
            boolean isTablet = isTablet();
            UpimeLog.d(TAG, "onPrepareCamera: " + isTablet + " isTrtcEngine: " + AVManager.getInstance().isTrtcEngine());
            if (!isTablet) {
                // TRTC 处理
                if (AVManager.getInstance().isTrtcEngine()) {
                    timeWait(450);
                } else {
                    timeWait(200);
                }
            }
            UpimeLog.d(TAG, "onPrepareCamera end: " + isTablet);
        }
    }

    /**
     * Blocks the calling thread for about millisecond ms by starting a sleeping thread and joining
     * it. An interrupt is only printed and ends the wait early.
     */
    private void timeWait(int millisecond) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(millisecond);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * True for the large and xlarge screen-size classes. This check is independent of
     * Globals.isPad.
     */
    private boolean isTablet() {
        return (mContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void pausePreviewOnMobileTeach() {
        // 语音课不处理摄像头
        if (!Globals.INSTANCE.isAudio()) {
            AVManager.getInstance().pausePreviewInMobileTeach();
        }
    }

    protected void muteLocalVideoStream() {
        // 语音课不处理摄像头
        if(!Globals.INSTANCE.isAudio()){
            AVManager.getInstance().muteLocalVideoStream();
        }
    }

    @Override
    protected void onFinishCamera() {
        new ExecStateRequest(21).send();
    }


    @Override
    public void resolveWordAndExcel(UpimeObject object) {
        if (object.info instanceof String) {
            if (((String) object.info).startsWith("http")) {
                Toast.makeText(this, R.string.unsupport_file_type, Toast.LENGTH_SHORT).show();
            } else {
                pdfPreview(object);
            }
        }
    }

    @Override
    protected void pdfPreview(UpimeObject object) {
        previewPdfInFlutter(object);
    }

}
