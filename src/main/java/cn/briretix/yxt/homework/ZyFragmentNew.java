/*
 * Hosts the homework web page in a WebView and connects it to native screens, uploads and window
 * state. onCreateView sets up the picture helper, the handler, the soft-keyboard observer and the
 * broadcast receiver before it creates the WebView wrapper. The wrapper's completion listener
 * attaches the view, loads the URL and exposes this fragment to JavaScript. Calls from the page
 * either start native activities or store callback names in fields. Later broadcasts, activity
 * results and handler messages use those stored names to answer the page through JsUtil. Resume,
 * pause and hide switch the soft input mode, the keep-screen-on flag and the back listeners
 * together, and onDestroyView unregisters the receiver and tears down the WebView.
 */
package cn.briretix.yxt.homework;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import cn.briretix.yxt.base.RecordJavaScriptInterface;
import cn.briretix.yxt.base.base.BackManager;
import cn.briretix.yxt.base.base.BaseWebViewActivity;
import cn.briretix.yxt.base.base.SinglePageFragment;
import cn.briretix.yxt.base.constant.YxtBroadcast;
import cn.briretix.yxt.base.p403.P403RecorderActivity;
import cn.briretix.yxt.base.util.BaseFragmentUtil;
import cn.briretix.yxt.base.util.BaseUtil;
import cn.briretix.yxt.base.util.InfoPlistUtil;
import cn.briretix.yxt.base.util.homework.DocCenterQuote;
import cn.briretix.yxt.base.util.homework.HomeworkDraftInfoSync;
import cn.briretix.yxt.base.util.homework.HomeworkUploadProgressCoordinator;
import cn.briretix.yxt.base.util.homework.ZySendToOSSUtil;
import cn.briretix.yxt.base.util.minilesson.InsertMiniLessonUtil;
import cn.briretix.yxt.base.util.minilesson.MiniNameUtil;
import cn.briretix.yxt.commonui.dialog.progress.AppraiseGlobalLoading;
import cn.briretix.yxt.commonui.dialog.progress.CustomProgressDialog;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.homework.util.HomeworkCommentPlistImageUtil;
import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.http.model.CommonFileEntity;
import cn.briretix.yxt.http.util.orgsetting.SdkOrgConfigUtil;
import cn.briretix.yxt.http.util.oss.OssUtil;
import cn.briretix.yxt.router.doccenter.DocCenterRouterManager;
import cn.briretix.yxt.util.ObjectUtils;
import cn.briretix.yxt.util.compat.IntentCompat;
import cn.briretix.yxt.util.file.FileUtils;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.DeviceUtil;
import cn.briretix.yxt.util.system.NetworkUtils;
import com.briretix.util.SoftKeyboardUtil;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.jsb.JsbTool;
import cn.briretix.yxt.web.url.SingleUrlGetter;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.evtatec.image.picturelib.PictureProcess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的作业web页面
 */
public class ZyFragmentNew extends SinglePageFragment implements BackManager.BackListener {

    /**
     * The full class name is used as the log tag for every YXTLog call in this fragment.
     */
    private static final String TAG = ZyFragmentNew.class.getName();

    /**
     * Created once by getKeyBoardHeight and released and nulled in onDestroyView, so a later
     * getKeyBoardHeight call can observe the keyboard again.
     */
    private SoftKeyboardUtil mKeyboardUtil;

    /**
     * The inflated layout; the WebView's view is added to it only when the wrapper reports
     * completion, and its context supplies the debuggable flag.
     */
    RelativeLayout view;

    /**
     * Registered on mContext in initReceiver and unregistered in onDestroyView when it is
     * non-null.
     */
    protected BroadcastReceiver recv;

    /**
     * The window's soft input mode saved before ADJUST_RESIZE was applied. Null means nothing is
     * saved, which a boxed Integer can tell apart from every int mode, including 0.
     */
    private Integer keyboardSoftInputModeBeforeResize;

    /**
     * Argument key for an explicit page URL; when it is absent or empty, initWebWrapper builds the
     * URL instead.
     */
    public static final String INTENT_URL_HOMEWORK = "url_homework";

    /**
     * Resolved in initWebWrapper and read later by the wrapper's completion listener when it loads
     * the page.
     */
    String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keep-screen-on flag is set as soon as the fragment is created; keepScreenOn(false)
        // clears it again on pause or hide.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mIsHomeworkPage = true;
    }

    @Override
    public String getName() {
        return "巩固";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment returns the view itself; the cast
        // needs the layout's top element to be a RelativeLayout.
        view = (RelativeLayout) inflater.inflate(R.layout.zy_new_layout, container, false);
        // mRoot is the reference view whose position on screen updateWebViewLayoutForKeyboard uses
        // to size the WebView above the keyboard.
        mRoot = (RelativeLayout) view.findViewById(R.id.root);

        // mContext must be set before initReceiver registers the receiver on it and before
        // initWebWrapper builds the URL with it.
        mContext = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null){
            // Defaults to false. When true, the loaded URL gets "&iszuoyeji=true" appended and
            // publishAnswer passes the flag to the recorder screen.
            isZYJ = bundle.getBoolean("supportZyj",false);
        }

        mPictureProcess = new PictureProcess(this);
        // Pads use sensor landscape and phones use portrait for the picture helper's screens.
        if (DeviceUtil.isPad()) {
            mPictureProcess.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            mPictureProcess.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The handler must exist before the receiver and the page can post messages, so it is
        // created ahead of both.
        mBaseHandler = new WeakHandler(this);

        getKeyBoardHeight();

        initReceiver();

        initWebWrapper();

        return view;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Each broadcast action is matched by its string and then handled in one of three ways: it
     * calls JsUtil at once, it posts a message to mBaseHandler for a later answer to the page, or
     * it only stores a value in a field.
     */
    public void initReceiver() {
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("action show news ZY".equals(action)) {
                    JsUtil.exeWinUpdateZy(webView);
                } else if ("zy_submit_succ".equals(action) || "zy_submit_fail".equals(action)) {
                    // Submit success and failure post the same FINISH_EDITOR message; only the
                    // "finish_editor" extra carried in obj tells them apart.
                    Message msg = new Message();
                    msg.what = FINISH_EDITOR;
                    msg.obj = intent.getStringExtra("finish_editor");
                    mBaseHandler.sendMessage(msg);
                } else if ("publish_answer_succ".equals(action)) {
                    String answer = intent.getStringExtra("answer");
                    Message msg = new Message();
                    msg.what = PUBLISH_ANSWER_SUCC;
                    msg.obj = answer;
                    mBaseHandler.sendMessage(msg);
                } else if ("pizhu_succ".equals(action)) {
                    final String sData = intent.getStringExtra("data");
                    // When the extra is absent the next state defaults to 0, and it is combined
                    // with the data string by buildPigaiSuccCallbackParam.
                    final int nextState = intent.getIntExtra("check_next_state", 0);
                    Message msg = new Message();
                    msg.what = PIGAI_SUCC;
                    msg.obj = buildPigaiSuccCallbackParam(sData, nextState);
                    mBaseHandler.sendMessage(msg);
                } else if ("close_check_homework".equals(action)) {
                    closeCheck(intent);
                } else if ("assign_newzy_upime".equals(action)) {
                    //作业打点
                    String upimeData = intent.getStringExtra("zyUpime");
                    parseUpimeData(upimeData, ASSIGN_UPIME);
                } else if ("share_picture_success".equals(action)) {
                    Message msg = new Message();
                    msg.what = SHARE_SUCCESS;
                    mBaseHandler.sendMessage(msg);
                } else if ("checked_collection".equals(action)) {
                    // Quote mode, which quoteResource switched on, is switched off before the
                    // chosen file is serialized with Gson and sent to the quote_cb callback that
                    // quoteResource stored.
                    DocCenterQuote.setQuote(false);
                    CommonFileEntity file = IntentCompat.getSerializableExtra(intent, "collection", CommonFileEntity.class);
                    String data = new Gson().toJson(file);
                    JsUtil.exeWinRecordCallback(webView, quote_cb, data);
                } else if ("get_token_success".equals(action)) {
                    try{
                        // uploadVideoParams is read as a JSON array of [path, callback]; for
                        // example ["/sdcard/a.mp4","cb1"] uploads that file and stores "cb1" as
                        // uploadVideo_cb. When the value is empty the method returns early, and
                        // any parse or send exception is logged and dropped.
                        boolean isEmpty = uploadVideoParams.isEmpty();
                        if(isEmpty){
                            return;
                        }
                        JSONArray array = new JSONArray(uploadVideoParams);
                        String path = array.optString(0);
                        uploadVideo_cb = array.optString(1);
                        final File file = new File(path);
                        // The token and signature come from DataService's static fields. The later
                        // send_video_success broadcast answers the callback stored two lines
                        // above.
                        DataService.getService().sendVideoToPolyv(DataService.writetoken, file, DataService.sign, HomeworkUploadProgressCoordinator.parseAutoGenFileInfoFromUploadVideoParams(uploadVideoParams));
                    }catch (Exception e){
                        YXTLog.e("xxxxx",e.toString());
                    }

                } else if ("send_video_success".equals(action)) {
                    String video = intent.getStringExtra("sendSuccess");
                    // The upload result string goes to the callback saved when get_token_success
                    // started the upload.
                    JsUtil.exeWinRecordCallback(webView, uploadVideo_cb, video);
                } else if ("punch_clock_upime".equals(action)) {
                    String upimeData = intent.getStringExtra("punch_clock_data");
                    // Punch-clock data goes through the same parser as assignment data, but with
                    // type 8 instead of ASSIGN_UPIME.
                    parseUpimeData(upimeData, 8);
                } else if ("punch_clock_request_success".equals(action) || "punch_clock_request_fail".equals(action)) {//学生端老师推荐作业打卡
                    Message msg = new Message();
                    msg.what = FINISH_EDITOR;
                    msg.obj = intent.getStringExtra("punch_clock_request");
                    mBaseHandler.sendMessage(msg);
                } else if ("go_to_landspace".equals(action)) {
                    mBaseHandler.sendEmptyMessage(GO_TO_LANDSPACE);
                } else if ("go_to_normal".equals(action)) {
                    mBaseHandler.sendEmptyMessage(GO_TO_PORTRAIT);
                } else if("go_to_market".equals(action)){
                    // The market actions only store the id in a field; nothing is loaded here.
                    productId = intent.getStringExtra("data");
                } else if("go_to_market_detail".equals(action)){
                    teacherId = intent.getStringExtra("data");
                } else if("product_id".equals(action)){
                    // This local variable hides the productId field; the received id is loaded
                    // directly and not stored.
                    String productId = intent.getStringExtra("data");
                    loadProductDetail(productId);
                } else if("pay succ detail".equals(action) || "cancle_stu_order_detail".equals(action)){
                    String result = intent.getStringExtra("extraData");
                    // The handler receives a two-element array holding the payment result and the
                    // funcName current at the moment of the broadcast.
                    mBaseHandler.sendMessage(mBaseHandler.obtainMessage(MSG_MINI_PROGRAM_RESULT,new String[]{result,funcName}));
                }
            }
        };
        // An action reaches onReceive only if it is listed here, so each new branch above needs a
        // matching addAction.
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
        intentFilter.addAction("get_token_success");
        intentFilter.addAction("send_video_success");
        intentFilter.addAction("punch_clock_upime");
        intentFilter.addAction("punch_clock_request_success");
        intentFilter.addAction("punch_clock_request_fail");
        intentFilter.addAction("go_to_landspace");
        intentFilter.addAction("go_to_normal");
        intentFilter.addAction("go_to_market");
        intentFilter.addAction("product_id");
        intentFilter.addAction("go_to_market_detail");
        intentFilter.addAction("pay succ detail");
        intentFilter.addAction("cancle_stu_order_detail");
        // Registered with the permission token, so only broadcasters that hold that permission can
        // deliver these actions.
        mContext.registerReceiver(recv, intentFilter, YxtBroadcast.getPermissionToken(), null);
    }

    private void initWebWrapper(){
        boolean stateBackButton = false;
        String title = "";
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Back-button state, title and explicit URL all come from the arguments; without
            // arguments the URL stays null and is built below.
            stateBackButton = arguments.getBoolean("state_back_button");
            title = arguments.getString("page_title");
            url = arguments.getString(INTENT_URL_HOMEWORK,"");
        }
        if (arguments != null  && arguments.getBoolean("state_back_button", false) && !DeviceUtil.isPad()){
            stateBackButton = true;
        }
        // With no explicit URL, the URL is built from the context, the back-button state and the
        // title, and pads also get "&isAndroidPad=true".
        if (TextUtils.isEmpty(url)){
            url = SingleUrlGetter.zyFragmentNew(mContext, stateBackButton, title);
            if (DeviceUtil.isPad()) {
                url += "&isAndroidPad=true";
            }
        }
        YXTLog.i(TAG,"Get url on initWebWrapper. " + url);

        // The WebView's view joins the layout only in onCompleted. Before that its layout params
        // are null, which updateWebViewLayoutForKeyboard checks for.
        webView = new WebViewWrapper(getActivity());
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                view.addView(webView.getView(),ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                // Remote WebView debugging is switched on only when the application is marked
                // debuggable.
                webView.setWebContentsDebuggingEnabled(
                        (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setProperty();
                // 允许执行js
                webView.setJavaScriptEnabled(true);
                if (isZYJ){
                    webView.loadUrl(url + "&iszuoyeji=true");
                } else {
                    webView.loadUrl(url);
                }
                // The same object is registered under two names, so page scripts reach every
                // @JavascriptInterface method here through either "p403" or "upimeNative_".
                webView.addJavascriptInterface(ZyFragmentNew.this, "p403");
                webView.addJavascriptInterface(ZyFragmentNew.this, "upimeNative_");
                webView.saveImageToGallery(getActivity(),true);
            }
        });

        // The recording bridge is bound to the wrapper right away, before the completion listener
        // has run.
        mRecordJavaScriptInterface = new RecordJavaScriptInterface(getContext(), webView);
    }

    /**
     * args is a JSON array of [homeworkId, callback]; for example ["123","cbA"] starts the
     * recorder with zyId "123" and stores "cbA" for the later publish_answer_succ broadcast. If an
     * element is missing, the JSONException is printed and no activity starts.
     */
    @JavascriptInterface
    public void publishAnswer(String args){
        try {
            JSONArray array = new JSONArray(args);
            Intent intent = new Intent();
            intent.setClass(getActivity(), P403RecorderActivity.class);
            intent.putExtra("zyId", array.get(0).toString());
            intent.putExtra("iszyj_label", isZYJ);
            publishAnswerCb = array.get(1).toString();

            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void quoteResource(String params) {
        try {
            JSONArray array = new JSONArray(params);
            // Only the callback name sits inside the try. If parsing fails, quote mode is still
            // set and the picker still opens, with quote_cb left unchanged.
            quote_cb = array.get(0).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Quote flags are set before routing so the picker opens in quote mode; the
        // checked_collection broadcast resets setQuote to false.
        DocCenterQuote.setQuote(true);
        DocCenterQuote.setLabel(false);
        DocCenterQuote.setCanUseMyMini(false);
        InsertMiniLessonUtil.isNewMini = false;
        // Pads open the resource center as a new task. Phones open only "my file" when the
        // organization allows only that, and the data center otherwise.
        if (DeviceUtil.isPad()) {
            DocCenterRouterManager.routeToResourceCenterActivityWithFlags(true,true,true,
                    "assign_homework",Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            if (SdkOrgConfigUtil.isMyFileOnly()) {
                DocCenterRouterManager.routeToMyFile(R.id.fragment_collection, "my file", mContext.getString(R.string.my_file), false, true,true);
            } else {
                DocCenterRouterManager.routeToDataCenterActivity(true,true,true, "assign_homework");
            }

        }
    }

    public void closeCheck(Intent intent) {
        String extraPigaiResult = null;
        if (intent != null) {
            // The pigai result stays null when there is no intent or the extra is absent, and
            // pigaiCb is called with it either way.
            extraPigaiResult = intent.getStringExtra("extra_pigai_sync_return");
        }
        JsUtil.exeWinPigaiCloseCallback(webView, pigaiCb, extraPigaiResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 先交给 WebView 处理的返回结果
        if (requestCode == 14865) {
            // This request is offered to the WebView first; when the WebView consumes it, the
            // method returns before super and before the branches below.
            if (webView != null && webView.onActivityResult(requestCode, resultCode, data)) return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        //补录视频返回
        if (requestCode == 257) {
            Message msg = new Message();
            msg.what = VIDEO_PATH;
            // The handler receives local info built from videoPath, which must still hold the
            // recorded path at this point.
            msg.obj = JsbTool.getLocalVideoInfo(videoPath);
            mBaseHandler.sendMessage(msg);
        } else if (requestCode == PictureProcess.REQUEST_VIDEO) {
            if (mPictureProcess != null) {
                // Video picks are forwarded to the picture helper, which produced the request.
                mPictureProcess.onProcessResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Without a WebView the back press is left to the caller. Otherwise this method always
        // returns true and decides later, once the page answers.
        if (webView == null){
            return false;
        }
        JsUtil.exeWinNativeBack(webView, s -> {
            // The page answers the string "true" when it handled back itself. Any other answer
            // closes the screen through the host's own back handling or by finishing the activity.
            if ("true".equals(s)) {
                return;
            }
            Activity activity = getActivity();
            if (activity instanceof BaseWebViewActivity) {
                ((BaseWebViewActivity) activity).myBackPressed();
            } else if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        });
        return true;
    }

    @Override
    public void onResume() {
        // 作业页可见时使用 ADJUST_RESIZE
        if (!isHidden()) {
            // ADJUST_RESIZE and keep-screen-on are applied only while the fragment is visible, but
            // the loading host and the foreground notice are applied even when it is hidden.
            applyWebKeyboardAdjustResize();
        }
        if(getActivity() != null){
            AppraiseGlobalLoading.setHostActivity(getActivity());
            if (!isHidden()) {
                keepScreenOn(true);
            }
        }


        // 告诉H5, App返回前台
        JsUtil.exeAppForeground(webView);
        if (!isHidden()) {
            // Back listeners are claimed only when visible, so a hidden instance does not take
            // back presses.
            BackManager.setStudyCenterBackListener(this);
            BackManager.setBackListener(this);
        }
        super.onResume();
    }

    /** The screen stays on while the page shows, and may turn off once it is paused or hidden. */
    private void keepScreenOn(boolean on) {
        // Does nothing when the fragment has no activity.
        if (getActivity() == null) {
            return;
        }
        if (on) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume: the saved keyboard mode is restored, the screen may sleep, and both
        // back listeners are released before the page is told it went to the background.
        restoreWebKeyboardSoftInputModeFromResize();
        keepScreenOn(false);
        BackManager.setStudyCenterBackListener(null);
        BackManager.setBackListener(null);
        super.onPause();
        // 告诉H5, App来到后台
        JsUtil.exeAppBackground(webView);
        needPause = true;
        // A recording in progress is not stopped on pause; it is only logged.
        if (mp3Recorder != null && mp3Recorder.isRecording()) {
            YXTLog.i(TAG, "onPause keep recording");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // 隐藏时恢复原软键盘模式，显示时重新设为 ADJUST_RESIZE
        if (hidden) {
            restoreWebKeyboardSoftInputModeFromResize();
            keepScreenOn(false);
        } else {
            applyWebKeyboardAdjustResize();
            keepScreenOn(true);
        }
        super.onHiddenChanged(hidden);
        // A hidden fragment gives up both back listeners and a shown one takes them back, matching
        // the pairing in onResume and onPause.
        BackManager.setStudyCenterBackListener(hidden ? null : this);
        BackManager.setBackListener(hidden ? null : this);
    }

    @Override
    public void onDestroyView() {
        // Teardown order: stop keyboard observation, restore the window's input mode, unregister
        // the receiver, then blank and destroy the WebView.
        if (mKeyboardUtil != null) {
            mKeyboardUtil.unobserverSoftBoard(getActivity());
            mKeyboardUtil = null;
        }
        restoreWebKeyboardSoftInputModeFromResize();
        if (recv != null) {
            mContext.unregisterReceiver(recv);
        }
        // The page is replaced with a blank document before the WebView is destroyed.
        webView.loadUrl("about:blank");
        webView.destroy();
        super.onDestroyView();
    }

    private void applyWebKeyboardAdjustResize() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // The mode is saved only on the first call, so a resume followed by an unhide does not
        // overwrite the original mode with ADJUST_RESIZE itself.
        if (keyboardSoftInputModeBeforeResize == null) {
            keyboardSoftInputModeBeforeResize = window.getAttributes().softInputMode;
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void restoreWebKeyboardSoftInputModeFromResize() {
        Activity activity = getActivity();
        if (activity == null || keyboardSoftInputModeBeforeResize == null) {
            return;
        }
        // Clearing the saved value makes a second restore a no-op and lets the next apply save the
        // mode again.
        activity.getWindow().setSoftInputMode(keyboardSoftInputModeBeforeResize);
        keyboardSoftInputModeBeforeResize = null;
    }

    @Override
    public void getKeyBoardHeight() {
        // The guard keeps onCreateView from adding a second observer; onDestroyView nulls the
        // field so the next view can observe again.
        if (mKeyboardUtil != null) {
            return;
        }
        mKeyboardUtil = new SoftKeyboardUtil();
        mKeyboardUtil.setListener(new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
                // 键盘弹出时将 WebView 底边裁到键盘上缘
                updateWebViewLayoutForKeyboard(visible, softKeybardHeight);
                // Outside the first page the keyboard height is always reported as 0, but the
                // WebView is still resized above.
                if (!inFirstPage) {
                    JsUtil.exeWinOnKeyboardHeightChanged(webView, 0);
                    return;
                }
                if (visible) {
                    // The page gets the keyboard height in dp, converted from the observer's pixel
                    // value; a hidden keyboard is reported as 0.
                    int keyboardHeightDp = ViewUtil.px2dip(mContext, softKeybardHeight);
                    YXTLog.i(TAG, "Soft keybard height: " + keyboardHeightDp);
                    JsUtil.exeWinOnKeyboardHeightChanged(webView, keyboardHeightDp);
                } else {
                    JsUtil.exeWinOnKeyboardHeightChanged(webView, 0);
                }
            }
        });
        mKeyboardUtil.observeSoftKeyboard(getActivity());
    }

    /**
     * 设置 WebView 高度，使其底边与键盘顶边对齐；键盘收起时恢复 MATCH_PARENT。
     */
    private void updateWebViewLayoutForKeyboard(boolean visible, int keyboardHeightPx) {
        if (webView == null || mRoot == null) {
            return;
        }
        View wv = webView.getView();
        if (wv == null) {
            return;
        }
        ViewGroup.LayoutParams lp = wv.getLayoutParams();
        if (lp == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The target height runs from the root's top on screen to the bottom of the visible frame;
        // for example a frame bottom of 1500 px and a root top of 100 px give 1400 px. Params are
        // set only when that value is positive and differs from the current height, which avoids
        // needless layout passes.
        if (visible && keyboardHeightPx > 0) {
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int[] loc = new int[2];
            mRoot.getLocationOnScreen(loc);
            int targetHeight = r.bottom - loc[1];
            if (targetHeight > 0 && targetHeight != lp.height) {
                lp.height = targetHeight;
                wv.setLayoutParams(lp);
            }
        } else if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            wv.setLayoutParams(lp);
        }
    }

    @Override
    @JavascriptInterface
    public void finishEditor(String args) {
        // Only pigai URLs take this path; every other call, and any pigai call with a non-empty
        // cb, goes to the base implementation. The args array holds [id, plist commands, OSS JSON,
        // callback, optional mininfo JSON].
        if (!TextUtils.isEmpty(args) && (args.contains("zuoye/pigai") || args.contains("zuoye/pigaiAdd"))) {
            if (!TextUtils.isEmpty(cb)) {
                super.finishEditor(args);
                return;
            }
            YXTLog.i(TAG, "Params of finishEditor. " + args);
            try {
                JSONArray array = new JSONArray(args);
                finishEditorCb = array.getString(3);
                String cmds = array.getString(1);
                String normalizedCmds = HomeworkCommentPlistImageUtil.normalizeCommentImagesInPlistJson(cmds);
                String mininfoJson = !ObjectUtils.isOutOfBounds(array, 4) ? array.getString(4) : "";
                // 上传目录：默认 pathList，mininfo 中带 path 时改用其解析结果
                List<String> uploadRoots = this.pathList;
                if (!TextUtils.isEmpty(mininfoJson)) {
                    String baseDir = new JSONObject(mininfoJson).optString("path", "");
                    if (!TextUtils.isEmpty(baseDir)) {
                        List<String> basePathList = BaseFragmentUtil.parseHomeworkPath(mContext, baseDir);
                        if (basePathList != null && !basePathList.isEmpty()) {
                            uploadRoots = basePathList;
                        }
                    }
                }
                // A missing or empty first root, or one that is not a directory, hands the whole
                // call back to the base implementation.
                if (uploadRoots == null || uploadRoots.isEmpty() || TextUtils.isEmpty(uploadRoots.get(0))) {
                    YXTLog.e(TAG, "finishEditor localPathList is empty, fallback to super.finishEditor");
                    super.finishEditor(args);
                    return;
                }
                String path = uploadRoots.get(0);
                if (!new File(path).isDirectory()) {
                    YXTLog.e(TAG, "finishEditor uploadRoot is not a directory: " + path + ", fallback to super.finishEditor");
                    super.finishEditor(args);
                    return;
                }
                // When writing the plist fails, the page gets code -9 on the UI thread and nothing
                // is uploaded.
                if (!InfoPlistUtil.writeCmds2(normalizedCmds, path)) {
                    YXTLog.e(TAG, "finishEditor write plist failed, callback fail. uploadRoot=" + path);
                    requireActivity().runOnUiThread(() -> {
                        if (webView != null && !TextUtils.isEmpty(finishEditorCb))
                            JsUtil.exeWinRecordCallback(webView, finishEditorCb, "{\"code\" : \"-9\"}");
                    });
                    return;
                }
                // These steps run in order: the plist is on disk, then local file names are
                // replaced from it, then upload progress is prepared, and only then is the upload
                // started.
                HomeworkDraftInfoSync.replaceLocalFileNamesFromPlist(path, normalizedCmds);
                HomeworkUploadProgressCoordinator.prepareFromSubmitEditor(mContext, array.get(0).toString(),
                        normalizedCmds, args, path);
                JSONObject OSSObject = new JSONObject(array.getString(2));
                final String requireUrl = OSSObject.optString("requireUrl");
                // A missing fileId is sent as an empty string; requireUrl and fileId are read once
                // and captured for the success callback.
                final String fileId = OSSObject.optString("fileId", "");
                final String uploadJson = array.getString(2);
                ZySendToOSSUtil.initParam(args, path, requireActivity(),
                        new OssUtil.SendSucceed() {
                            @Override
                            public void succeed(String ossPath, String commands, ArrayList<Map<String, Object>> records) {
                                DataService.getService().submitHomeWork2(requireUrl, ossPath, uploadJson, commands, fileId);
                            }

                            @Override
                            public void fail() {
                                // On upload failure a toast is shown only when the device is
                                // offline, and the page's callback always gets code -9 if the
                                // WebView and callback name exist.
                                Activity activity = getActivity();
                                if (activity == null) return;
                                activity.runOnUiThread(() -> {
                                    if (!NetworkUtils.isNetworkConnected(activity))
                                        ToastUtil.showShort(activity, R.string.network_failed);
                                    if (webView != null && !TextUtils.isEmpty(finishEditorCb))
                                        JsUtil.exeWinRecordCallback(webView, finishEditorCb, "{\"code\" : \"-9\"}");
                                });
                            }
                        });
            } catch (Exception e) {
                // Any exception, including malformed JSON, falls back to the base implementation
                // with the original args.
                YXTLog.e(TAG, "finishEditor normalize comment images failed: " + e);
                super.finishEditor(args);
            }
            return;
        }
        super.finishEditor(args);
    }

    @JavascriptInterface
    public void downloadAnswerFile(String args){
        YXTLog.i(TAG, "Params of downloadAnswerFile:" + args);
        MiniNameUtil.init();
        // Calls that arrive within 2000 ms of the last accepted call are dropped. For example,
        // after a call accepted at 10000 ms, a call at 11500 is ignored and one at 12100 is
        // accepted. startTime moves only on accepted calls, while MiniNameUtil.init runs on every
        // call.
        if (System.currentTimeMillis() - startTime <= 2000) {
            return;
        }
        startTime = System.currentTimeMillis();
        pigaiType = "";
        try {
            // The array holds [info plist, download list, homework folder, optional video status,
            // callback, video path, optional extra object]; the extra object fills the title,
            // create time and zuoyesId.
            JSONArray array = new JSONArray(args);
            info_plist = array.getString(0);
            downLoadInfoArray = array.getJSONArray(1);
            mHomeworkRootPath = array.getString(2);
            videoStatus = array.optString(3);
            answerPizhu_cb = array.getString(4);
            videoLocalPath = array.getString(5);
            mZuoyesId = "";
            if (array.length() >= 7) {
                JSONObject ext = array.optJSONObject(6);
                if (ext != null) {
                    MiniNameUtil.topic = "";
                    MiniNameUtil.title = ext.optString("homeworkTitle");
                    MiniNameUtil.createTime = ext.optLong("createTime");
                    mZuoyesId = ext.optString("zuoyesId");
                }
            }
            String draftFolderName = mHomeworkRootPath + "_pizhu";
            // The draft folder is the homework folder plus "_pizhu". For example "abc" gives
            // "abc_pizhu", while "a/b" is rejected, and then the method returns with no dialog and
            // no callback.
            if (!isSingleFolderName(draftFolderName)) {
                YXTLog.e(TAG, "downloadAnswerFile invalid homeworkDir=" + mHomeworkRootPath);
                return;
            }
            mDraftPath = BaseUtil.getHomeworkFolderPath(mContext, draftFolderName);
            YXTLog.i(TAG, "downloadAnswerFile draftDir=" + draftFolderName + " homeworkDir=" + mHomeworkRootPath
                    + " zuoyesId=" + mZuoyesId);
            // An existing draft plist is kept; the incoming plist is written only when none
            // exists, so earlier annotations are not overwritten.
            mHasDrafts = FileUtils.isExist(mDraftPath + File.separator + "info.plist");
            if (!mHasDrafts) {
                InfoPlistUtil.writeCmds2(info_plist, mDraftPath);
            }
            // When there are files to download, a loading dialog is shown while the download runs;
            // with none, checking starts at once.
            if(downLoadInfoArray.length()!=0){
                myDialog = CustomProgressDialog.getMyDialog(mContext, R.string.loading, true);
                if (null != myDialog && !myDialog.isShowing()) {
                    myDialog.show();
                }
                BaseFragmentUtil.downloadSourceFile(mDraftPath,downLoadInfoArray,mDownloadFileListener);
            }else{
                answerCheckHomeWork();
            }
        } catch (Exception e) {
            YXTLog.d(TAG, "downloadAnswerFile:" + e.toString());
        }

    }

    /**
     * True only for a non-empty name that is not "." or "..", has no NUL, and equals its own
     * File.getName(), which rules out any separator; for example "x/y" yields "y" and is rejected.
     */
    private static boolean isSingleFolderName(String name) {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && name.indexOf('\0') < 0 && name.equals(new File(name).getName());
    }

    @JavascriptInterface
    public void savecode(String code) {
        // The code string is posted unchanged as message 13 on the handler.
        mBaseHandler.sendMessage(mBaseHandler.obtainMessage(13, code));
    }

    @Override
    protected int getVideoMaxDuration() {
        // Returns a fixed 15 as this page's maximum video duration.
        return 15;
    }
}
