/*
 * Hosts the student homework web page on pads and bridges native events into it. The view is
 * inflated once; init builds the WebView wrapper, JS bridge, picture helper and handler.
 * initReceiver then turns app-wide broadcasts into handler messages or direct JS calls. While the
 * page is visible, the window uses adjust-resize and a soft-keyboard observer shrinks the WebView
 * to the area above the keyboard. The original soft input mode is restored on pause, hide and view
 * destruction. Back presses are offered to the page first, and the app is moved to the background
 * if the page does not handle them.
 */
package cn.briretix.yxt.homework;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import cn.briretix.yxt.base.RecordJavaScriptInterface;
import cn.briretix.yxt.base.base.BackManager;
import cn.briretix.yxt.base.base.SinglePageFragment;
import cn.briretix.yxt.base.base.WebFragmentPad;
import cn.briretix.yxt.base.constant.YxtBroadcast;
import cn.briretix.yxt.base.util.homework.HomeworkUploadProgressCoordinator;
import cn.briretix.yxt.commonui.dialog.progress.AppraiseGlobalLoading;
import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.util.logger.YXTLog;
import com.briretix.util.SoftKeyboardUtil;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.jsb.JsbTool;
import cn.briretix.yxt.web.url.SingleUrlGetter;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import java.io.File;

import net.evtatec.image.picturelib.PictureProcess;

import org.json.JSONArray;

/**
 * 学生作业界面
 */
public class StudentZyFragmentPad extends WebFragmentPad implements BackManager.BackListener {
    private static final String TAG = StudentZyFragmentPad.class.getName();
    BroadcastReceiver recv;
    /**
     * WebView height captured before the keyboard appears; it caps the resized height. It is -1
     * when unknown or when the keyboard is hidden.
     */
    private int mWebH = -1;

    private SoftKeyboardUtil mKeyboardUtil;
    // 开启 adjustResize 前的软键盘模式
    private Integer mSoftInputBefore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is reused across view recreation, so init runs once per instance. The
        // receiver, mRoot and the keyboard observer are set up every time, and getKeyBoardHeight
        // ignores repeat calls.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_empty, container, false);
            // 初始化控件
            init();
        }
        if (null == recv) {
            initReceiver();
        }
        mRoot = view.findViewById(R.id.activity_main);
        getKeyBoardHeight();
        return view;
    }

    @Override
    protected void init() {
        // Arguments are optional; without them the page gets no back button and an empty title.
        Bundle args = getArguments();

        boolean backButton = false;
        String pageTitle = "";
        if (null != args) {
            backButton = args.getBoolean("state_back_button");
            pageTitle = args.getString("page_title");
        }

        String url = SingleUrlGetter.studentZyFragment(mContext, backButton, pageTitle);
        webView = WebViewWrapper.create(getActivity(), (ViewGroup) view, this, url);
        this.mRecordJavaScriptInterface = new RecordJavaScriptInterface(this.getContext(), this.webView);
        mPictureProcess = new PictureProcess(this);
        mPictureProcess.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Created here, before onCreateView calls initReceiver, because every receiver branch that
        // posts a Message needs this handler.
        this.mBaseHandler = new WeakHandler(this);
    }

    @Override
    @JavascriptInterface
    public void tokenError(String msg) {
        // Ignores msg and forwards the error as an app-wide broadcast; getActivity() must be
        // non-null when the page calls this.
        getActivity().sendBroadcast(new Intent("token error no tip"));
    }

    public void initReceiver() {
        // Most actions become a Message with a what code and are posted to mBaseHandler. A few
        // call page JS directly through JsUtil.
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("action show news ZY".equals(action)) {
                    JsUtil.exeWinUpdateZy(webView);
                } else if ("zy_submit_succ".equals(action) || "zy_submit_fail".equals(action)) {
                    // Success and failure share FINISH_EDITOR; only the finish_editor extra is passed
                    // on, not which action arrived.
                    Message msg = new Message();
                    msg.what = FINISH_EDITOR;
                    msg.obj = intent.getStringExtra("finish_editor");
                    mBaseHandler.sendMessage(msg);
                } else if ("publish_answer_succ".equals(action)) {
                    Message msg = new Message();
                    msg.what = PUBLISH_ANSWER_SUCC;
                    msg.obj = intent.getStringExtra("answer");
                    mBaseHandler.sendMessage(msg);
                } else if ("pizhu_succ".equals(action)) {
                    String pigaiSyncResult = intent.getStringExtra("data");
                    int checkNext = intent.getIntExtra("check_next_state", 0);
                    Message msg = new Message();
                    msg.what = PIGAI_SUCC;
                    // Combines the sync result with the next-check state, which defaults to 0 when
                    // the extra is missing.
                    msg.obj = SinglePageFragment.buildPigaiSuccCallbackParam(pigaiSyncResult, checkNext);
                    mBaseHandler.sendMessage(msg);
                } else if ("close_check_homework".equals(action)) {
                    String syncResult = intent.getStringExtra("extra_pigai_sync_return");
                    JsUtil.exeWinPigaiCloseCallback(webView, pigaiCb, syncResult);
                } else if ("assign_newzy_upime".equals(action)) {
                    String s = intent.getStringExtra("zyUpime");
                    parseUpimeData(s, ASSIGN_UPIME);
                } else if ("share_picture_success".equals(action)) {
                    Message msg = new Message();
                    msg.what = SHARE_SUCCESS;
                    mBaseHandler.sendMessage(msg);
                } else if ("checked_collection".equals(action)) {
                } else if ("picture_choose_list".equals(action)) {
                    Message msg = new Message();
                    msg.what = 4112;
                    msg.obj = intent.getStringExtra("picture_choose_list");
                    mBaseHandler.sendMessage(msg);
                } else if ("get_token_success".equals(action)) {
                    // DataService has stored the upload credentials; uploads the file named by
                    // uploadVideoParams. That value is a JSON array: index 0 is the path and index
                    // 1 the page callback. Any parse or upload error is only logged.
                    try {
                        JSONArray jsonArray = new JSONArray(uploadVideoParams);
                        String filePath = jsonArray.optString(0);
                        uploadVideo_cb = jsonArray.optString(1);
                        File file = new File(filePath);
                        DataService.getService().sendVideoToPolyv(DataService.writetoken, file, DataService.sign,
                                HomeworkUploadProgressCoordinator.parseAutoGenFileInfoFromUploadVideoParams(uploadVideoParams));
                    } catch (Exception e) {
                        YXTLog.e("xxxxx", e.toString());
                    }
                } else if ("send_video_success".equals(action)) {
                    String sendSuccess = intent.getStringExtra("sendSuccess");
                    // Uses the callback saved by get_token_success, so that broadcast must arrive
                    // first or the page callback is stale or null.
                    JsUtil.exeWinRecordCallback(webView, uploadVideo_cb, sendSuccess);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action show news ZY");
        intentFilter.addAction("zy_submit_succ");
        intentFilter.addAction("zy_submit_fail");
        intentFilter.addAction("publish_answer_succ");
        intentFilter.addAction("close_check_homework");
        intentFilter.addAction("pizhu_succ");
        intentFilter.addAction("assign_newzy_upime");
        intentFilter.addAction("share_picture_success");
        intentFilter.addAction("checked_collection");
        intentFilter.addAction("picture_choose_list");
        intentFilter.addAction("send_video_success");
        intentFilter.addAction("get_token_success");//获取token成功广播
        // Registered with a broadcast permission, so only senders holding it are delivered. The
        // null scheduler runs onReceive on the main thread.
        mContext.registerReceiver(recv, intentFilter, YxtBroadcast.getPermissionToken(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this code the result intent is ignored and the info for the stored videoPath is
        // posted instead. Every other code goes to the picture helper.
        if (requestCode == 4112) {
            Message msg = new Message();
            msg.what = 4112;
            msg.obj = JsbTool.getLocalVideoInfo(videoPath);
            mBaseHandler.sendMessage(msg);
        } else {
            mPictureProcess.onProcessResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        // A hidden fragment leaves the window's soft input mode alone.
        if (!isHidden()) {
            setPadAdjustResize(true);
        }
        if (null != getActivity()) {
            AppraiseGlobalLoading.setHostActivity(getActivity());
        }

        // Tells the page the app is in the foreground; onPause sends the matching background call.
        JsUtil.exeAppForeground(webView);

        // Registered on each resume so back presses reach this fragment while it is shown.
        if (!isHidden()) {
            BackManager.setBackListener(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Restores the soft input mode saved when adjust-resize was turned on.
        setPadAdjustResize(false);
        BackManager.setBackListener(null);
        super.onPause();

        JsUtil.exeAppBackground(webView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing applies adjust-resize and claims back presses; hiding restores the mode and
        // clears the back listener.
        setPadAdjustResize(!hidden);
        super.onHiddenChanged(hidden);
        BackManager.setBackListener(hidden ? null : this);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true as soon as a WebView exists, so back is always consumed here. The page's
        // answer arrives later: anything but the literal "true" moves the task to the background.
        if (null != webView) {
            // webView回退
            webView.evaluateJavascript("window.nativeBack();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // 页面未处理返回时，将应用退到后台
                    if (!value.equals("true")) {
                        if (getActivity() != null) {
                            // Posted to the UI thread because task changes must run there;
                            // getActivity() is read again inside run.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().moveTaskToBack(true);
                                }
                            });
                        } else {
                            YXTLog.d(TAG, "getActivity() is null");
                        }
                    }
                }
            });

            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Stops observing before the view goes, so the listener does not resize a detached
        // WebView.
        if (this.mKeyboardUtil != null) {
            mKeyboardUtil.unobserverSoftBoard(getActivity());
            this.mKeyboardUtil = null;
        }
        this.setPadAdjustResize(false);
        if (this.recv != null) {
            mContext.unregisterReceiver(this.recv);
            this.recv = null;
        }
        super.onDestroyView();
    }

    /**
     * Saves the mode only on the first enable and clears it on disable. Example: mode X; enable
     * saves X and sets resize; a second enable keeps X; disable restores X and clears it; a second
     * disable does nothing.
     */
    private void setPadAdjustResize(boolean enable) {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        Window window = activity.getWindow();
        if (enable) {
            if (mSoftInputBefore == null) {
                mSoftInputBefore = window.getAttributes().softInputMode;
            }

            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            if (mSoftInputBefore != null) {
                window.setSoftInputMode(mSoftInputBefore);
                mSoftInputBefore = null;
            }
        }
    }

    @Override
    public void getKeyBoardHeight() {
        // 只注册一次监听
        if (mKeyboardUtil != null) {
            return;
        }

        mKeyboardUtil = new SoftKeyboardUtil();
        // Runs on every keyboard change: it either restores full height or fits the WebView above
        // the keyboard. The page is always told the keyboard height is 0, because native code has
        // already adjusted the layout.
        mKeyboardUtil.setListener((keyboardHeight, bottomKeyboardVisible) -> {
            View webViewContextView = this.webView == null ? null : this.webView.getView();
            if (webViewContextView == null || this.mRoot == null) {
                return;
            }

            ViewGroup.LayoutParams lp = webViewContextView.getLayoutParams();
            if (lp == null) {
                return;
            }

            // 键盘收起或高度可忽略，视为未弹出键盘
            if (!bottomKeyboardVisible || keyboardHeight < 80) {
                this.mWebH = -1;
                if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    webViewContextView.setLayoutParams(lp);
                }
                JsUtil.exeWinOnKeyboardHeightChanged(this.webView, 0);
                return;
            }

            // 记录初始 WebView 高度（取不到时用页面根容器高度）
            if (this.mWebH <= 0 && (lp.height == ViewGroup.LayoutParams.MATCH_PARENT || lp.height <= 0)) {
                int h = webViewContextView.getHeight();
                this.mWebH = h > 0 ? h : this.mRoot.getHeight();
            }

            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            // 可见区域高度（不含软键盘）
            Rect visibleFrame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

            // 将 WebView 高度限制在键盘上方的可见区域内
            int[] rootLocation = new int[2];
            this.mRoot.getLocationOnScreen(rootLocation);
            // Space from the root's top to the visible bottom. Example: visible bottom 1200 and
            // root top 100 give 1100; with mWebH 1000 the height is capped to 1000, with mWebH
            // 1500 it stays 1100.
            int webVisibleHeight = visibleFrame.bottom - rootLocation[1];
            if (this.mWebH > 0 && webVisibleHeight > this.mWebH) {
                webVisibleHeight = this.mWebH;
            }

            // Layout params are set only when the height is positive and different, avoiding
            // needless relayouts.
            if (webVisibleHeight > 0 && webVisibleHeight != lp.height) {
                lp.height = webVisibleHeight;
                webViewContextView.setLayoutParams(lp);
            }

            // 高度已由原生调整，通知页面键盘高度为 0
            JsUtil.exeWinOnKeyboardHeightChanged(this.webView, 0);

            // 布局生效后再滚动聚焦输入框
            webViewContextView.post(() -> {
                if (this.webView != null) {
                    // Centers the focused element in view, skipping the case where focus is on the
                    // body or document element.
                    this.webView.evaluateJavascript("(function(){var e=document.activeElement;if(!e||e===document.body||e===document.documentElement)return;e.scrollIntoView({block:'center',inline:'nearest'});})();", null);
                }
            });
        });

        // Starts observing only after the listener is set, so the first change is not missed.
        mKeyboardUtil.observeSoftKeyboard(getActivity());
    }
}
