/*
 * Hosts a web page inside a fragment and exposes native abilities to the page's scripts through
 * @JavascriptInterface methods. These cover picture-in-picture, OSS and local-file uploads,
 * homework draft files, attachments, orientation, speech, native pay, navigation and location. A
 * typical bridge method parses a JSON array string from the page, reads its first element, and
 * answers by running a named callback in webView. Some calls only store state, such as callback
 * names, the upload folder or the attachment directory, and a later activity result, system event
 * or background copy reads it back. Lifecycle methods pair up: onResume starts memory polling and
 * onPause stops it. onDestroy releases the rotate controller, webView, speech engine, pay receiver
 * and pending OSS upload. webView and mBaseHandler are read but never assigned in this class.
 */
package cn.briretix.yxt.base.base;

import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Rational;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import cn.briretix.yxt.base.R;
import cn.briretix.yxt.base.activity.ThirdPartyPageActivity;
import cn.briretix.yxt.base.event.SyncEvent;
import cn.briretix.yxt.base.global.FragmentContainerUtil;
import cn.briretix.yxt.base.liveclass.upload.UploadFileManager;
import cn.briretix.yxt.base.memory.MemoryPressureHelper;
import cn.briretix.yxt.base.model.event.CloseWebContainerEvent;
import cn.briretix.yxt.base.p403.WebWrapperUtil;
import cn.briretix.yxt.base.util.BaseFragmentUtil;
import cn.briretix.yxt.base.util.BaseJsbUtil;
import cn.briretix.yxt.base.util.BaseUtil;
import cn.briretix.yxt.base.util.FileCommonUtil;
import cn.briretix.yxt.base.util.JumpToMini;
import cn.briretix.yxt.base.util.LocationUtils;
import cn.briretix.yxt.base.util.NativeAutoRotateController;
import cn.briretix.yxt.base.util.YxtDialogUtil;
import cn.briretix.yxt.base.util.homework.HomeworkDraftInfoSync;
import cn.briretix.yxt.base.util.homework.HomeworkUploadProgressCoordinator;
import cn.briretix.yxt.base.viewmodel.PlayerSettingViewModel;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.http.api.response.GetMyAddressResp;
import cn.briretix.yxt.http.bean.filecommon.FileCommon;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.http.util.oss.OssUploadHelper;
import cn.briretix.yxt.http.util.oss.OssUtil;
import cn.briretix.yxt.util.ObjectUtils;
import cn.briretix.yxt.util.file.FileSuffix;
import cn.briretix.yxt.util.file.FileUtils;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.map.MapUtil;
import cn.briretix.yxt.util.sp.SpUtil;
import cn.briretix.yxt.util.string.StringUtil;
import cn.briretix.yxt.util.system.DeviceUtil;
import cn.briretix.yxt.util.system.SystemUtil;
import cn.briretix.yxt.util.system.tts.TTSEvent;
import cn.briretix.yxt.util.system.tts.TTSListener;
import cn.briretix.yxt.util.system.tts.TTSManager;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.jsb.JsbUtil;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.Tencent;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment 级别的 WebView 容器，封装 PiP、JS Bridge、文件上传等通用能力。
 */
public class BaseWebViewFragment extends BaseFragment {

    /**
     * The hosting activity, captured in onCreate; most bridge methods use it as their Context, and
     * it stays null if onCreate ran while detached.
     */
    public Context mContext;

    protected static final String COMMENT = "comment";
    public static final int ASSIGN_UPIME = 8;
    /**
     * Equals 4096 (1024 shifted left by 2). insertAnnex opens the file manager with it;
     * onActivityResult has no branch for it, so its result reaches super.
     */
    public static final int REQUEST_CODE_FILE = 1024 << 2;
    /**
     * One above REQUEST_CODE_FILE; onActivityResult hands results for this code to
     * uploadSelectedLocalFiles and does not call super for it.
     */
    public static final int REQUEST_SELECT_LOCAL_FILE = 4097;
    /**
     * The `what` of the message writeFileToSdcard posts to mBaseHandler; its obj is a JSON string,
     * "[]" when the file was rejected or the copy failed.
     */
    public static final int SUCCESS_INSERT_ANNEX = 16;
    /**
     * A pwd value that makes insertAnnex and resolveFinishRecordPath use pathList index 1 instead
     * of index 2.
     */
    protected static final String CMDS = "cmds";

    public static final int WHAT_LOGOUT = 1000;

    /**
     * The bridge's only channel back to the page; every callback in this class is run through it,
     * and onDestroy destroys it.
     */
    public WebViewWrapper webView;

    //自定义注入方法名
    protected String funcName;

    // ==================== PiP 画中画 ====================
    protected boolean mIsCurPipMode;
    /**
     * Told of mode changes both by onPictureInPictureModeChanged and directly by openSmallWindow's
     * player path, so it can fire twice for one logical switch.
     */
    protected OnPipModeChangedListener modeChangedListener;

    // ==================== 文件上传 ====================
    protected int mFileGenFrom;
    /**
     * mDirId, mUploadFileCallBack and mFileGenFrom are written by uploadLocalFile and read when
     * the picker result arrives, so a second uploadLocalFile before that result replaces the first
     * request's values.
     */
    protected String mDirId;
    /**
     * Default directory list used by insertAnnex and resolveFinishRecordPath at indexes 1 and 2;
     * it starts empty, so those lookups need it filled first.
     */
    protected ArrayList<String> pathList = new ArrayList<>();
    protected String mUploadFileCallBack;
    /**
     * When non-empty, resolveFinishRecordPath returns it as-is and ignores pathList.
     */
    protected String mRecordFilePath;
    protected String mGrandFolderId;

    // ==================== 状态管理 ====================
    protected Handler mBaseHandler;

    private static final String TAG = BaseWebViewFragment.class.getSimpleName();
    /**
     * One controller per fragment: told the page is visible in onResume, driven by
     * setNativeAutoRotate and setNativeRotation, released in onDestroy.
     */
    private final NativeAutoRotateController mNativeAutoRotateController =
            new NativeAutoRotateController();
    private static final String EXTRA_ORDER_SN = "extra_order_sn";
    private static final String EXTRA_ORDER_DETAIL_ACTION = "extra_order_detail_action";
    /**
     * getVideoMaxDuration here returns the smaller OTHERS value; this protected one is available
     * to subclasses that override it.
     */
    protected static final int VIDEO_MAX_DURATION_HOMEWORK = 15;
    private static final int VIDEO_MAX_DURATION_OTHERS = 5;
    /**
     * At most one pay-result receiver is registered at a time; registering first unregisters any
     * earlier one.
     */
    private BroadcastReceiver mOrderPayResultReceiver;
    /**
     * Only the latest uploadFileToOSS request is tracked; a new request disposes the previous one
     * before starting.
     */
    private Disposable mOssUploadDisposable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity is read before super.onCreate, so mContext is already set for anything the
        // rest of creation does.
        mContext = getActivity();
        super.onCreate(savedInstanceState);
        // Marks permission as granted for the Tencent SDK when the fragment is created.
        Tencent.setIsPermissionGranted(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity act = getActivity();
        if (act != null) {
            // Polls web memory every 300,000 ms (five minutes), but only while the fragment is
            // resumed; onPause stops it.
            MemoryPressureHelper.startWebMemoryPolling(act, 300_000L);
        }
        mNativeAutoRotateController.onPageVisible(act, webView);
    }

    @Override
    public void onPause() {
        FragmentActivity act = getActivity();
        if (act != null) {
            // Stopped before super.onPause so polling never outlives the visible phase started in
            // onResume.
            MemoryPressureHelper.stopWebMemoryPolling(act);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Teardown order: rotate controller, page, speech engine, pay receiver, then the OSS
        // upload. Nulling mTTSManager makes a later bridge call build a fresh engine instead of
        // reusing a released one.
        mNativeAutoRotateController.release();
        if (webView != null) {
            webView.destroy();
        }
        if (mTTSManager != null) {
            mTTSManager.release();
            mTTSManager = null;
        }
        unregisterOrderPayResultReceiver();
        disposeOssUploadTask();
        super.onDestroy();
    }

    /**
     * Cancels the tracked OSS upload if it is still running and clears the field; calling it with
     * nothing pending only clears the field.
     */
    private void disposeOssUploadTask() {
        if (mOssUploadDisposable != null && !mOssUploadDisposable.isDisposed()) {
            mOssUploadDisposable.dispose();
        }
        mOssUploadDisposable = null;
    }

    /**
     * Guard for asynchronous results: a callback is sent only while the fragment is added, has an
     * activity, and has a page.
     */
    private boolean canInvokeWebCallback() {
        return isAdded() && getActivity() != null && webView != null;
    }

    /**
     * Sends an uploadFileToOSS result to the page. It drops the result when canInvokeWebCallback
     * fails, and logs an IllegalStateException from the call so it does not escape into the
     * upload's own callback.
     */
    private void invokeUploadFileToOssCallback(String callbackName, JSONObject result) {
        if (!canInvokeWebCallback()) {
            return;
        }
        try {
            JsUtil.exeWinRecordCallbackFromBgThread(getActivity(), webView, callbackName, result);
        } catch (IllegalStateException e) {
            YXTLog.e(TAG, "uploadFileToOSS callback failed. " + e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results for uploadLocalFile are handled here alone; super is not called for them.
        if (requestCode == REQUEST_SELECT_LOCAL_FILE) {
            uploadSelectedLocalFiles(resultCode, data);
            return;
        }
        // Results for request code 14865 are offered to webView first; super sees them only when
        // webView is absent or reports it did not consume them.
        if (requestCode == 14865) {
            if (webView != null && webView.onActivityResult(requestCode, resultCode, data)) {
                return;
            } else {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
        // Every other request code, REQUEST_CODE_FILE included, goes to super unchanged.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        YXTLog.i(TAG, "onPictureInPictureModeChanged: " + isInPictureInPictureMode);
        // If the change arrives while the fragment's lifecycle is only CREATED (stopped, not
        // started), the activity is finished; the remaining steps still run.
        if (Lifecycle.State.CREATED == getLifecycle().getCurrentState() && getActivity() != null) {
            getActivity().finish();
        }
        mIsCurPipMode = isInPictureInPictureMode;
        // Reports 1 (in PiP) or 0 to the callback stored by checkSmallWindowStatus;
        // sendWebOfPipStatus sends nothing when that name is empty.
        sendWebOfPipStatus(mCheckSmallWindowCallBack, isInPictureInPictureMode ? 1 : 0);
        if (mIsCurPipMode) {
            JsUtil.exeAppForeground(webView);
            // 切入画中画后手动恢复 webview
            if (webView != null) {
                webView.forceOnResume();
            }
        }
        if (modeChangedListener != null) {
            modeChangedListener.onPipModeChanged(isInPictureInPictureMode);
        }
        // super is called last, after the page and the listener have been told.
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    // ==================== JS Bridge ====================
    protected String mCheckSmallWindowCallBack;

    /**
     * Registers the page callback for later PiP status reports. The first array element is wrapped
     * in double quotes so it is passed as a JS string literal: params ["onPip"] store "\"onPip\"".
     * Empty params or bad JSON leave the previous callback in place.
     */
    @JavascriptInterface
    public void checkSmallWindowStatus(String params) {
        YXTLog.i(TAG, "Check small window. " + params);
        if (TextUtils.isEmpty(params)) return;
        try {
            JSONArray jsonArray = new JSONArray(params);
            mCheckSmallWindowCallBack = "\"" + jsonArray.get(0).toString() + "\"";
        } catch (JSONException e) {
            YXTLog.e(TAG, "JSON parse failed on checkSmallWindowStatus. " + e);
        }
    }

    @JavascriptInterface
    public void openSmallWindow(String params) {
        YXTLog.i(TAG, "Open small window. " + params);
        try {
            // When PiP is not enabled for the app, only the permission dialog is shown and nothing
            // else happens.
            if (SystemUtil.isNotOpenPipMode(mContext)) {
                YxtDialogUtil.showOpenPipPermissionDialog(mContext);
            } else {
                // No params, or an empty array, means system PiP for this activity itself via
                // enterPipModel.
                if (TextUtils.isEmpty(params)) {
                    enterPipModel();
                    return;
                }
                try {
                    JSONArray jsonArray = new JSONArray(params);
                    if (jsonArray.length() <= 0) {
                        enterPipModel();
                        return;
                    }
                    // Otherwise the first element must be an object whose "url" opens the player's
                    // own small window. mIsCurPipMode and the listener are updated at once,
                    // without waiting for a system callback. A missing "url" throws JSONException,
                    // which is logged, and a non-object element is caught by the outer handler.
                    JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                    String startUrl = "";
                    if (jsonObject != null) {
                        startUrl = jsonObject.getString("url");
                    }
                    mIsCurPipMode = true;
                    if (modeChangedListener != null) {
                        modeChangedListener.onPipModeChanged(true);
                    }
                    YXTLog.i(TAG, "openSmallWindow start player pip");
                    BaseUtil.startSmallWindow(startUrl);
                } catch (JSONException e) {
                    YXTLog.e(TAG, "Parse params exception on openSmallWindow", e);
                }
            }
        } catch (Exception e) {
            YXTLog.e(TAG, "Open small window exception: " + e);
        }
    }

    /**
     * Created lazily on the first enterPipModel call and reused for later ones, keeping the
     * settings applied earlier.
     */
    private PictureInPictureParams.Builder mPipParamsBuilder;

    private void enterPipModel() {
        YXTLog.i(TAG, "enter enterPipModel. ");
        // 16:9 为常规做法
        try {
            if (mPipParamsBuilder == null) {
                mPipParamsBuilder = new PictureInPictureParams.Builder();
            }
            // Fixes the PiP window at 16:9, for example 320×180.
            Rational aspectRatio = new Rational(16, 9);
            mPipParamsBuilder.setAspectRatio(aspectRatio).build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // 关闭无缝缩放，开启自动进入
                mPipParamsBuilder.setSeamlessResizeEnabled(false);
                // From Android 12 on, auto-enter lets the system move the activity into PiP by
                // itself when the user leaves it.
                mPipParamsBuilder.setAutoEnterEnabled(true);
            }

            if (getActivity() != null) {
                // A false return means the system refused: the flag is cleared and the page gets
                // 0. Success is reported later by onPictureInPictureModeChanged, not here.
                boolean entered = getActivity().enterPictureInPictureMode(mPipParamsBuilder.build());
                if (!entered) {
                    mIsCurPipMode = false;
                    sendWebOfPipStatus(mCheckSmallWindowCallBack, 0);
                    YXTLog.i(TAG, "enterPipModel not entered, report status 0");
                }
            }
        } catch (Exception e) {
            // 进入失败时向 web 上报未开启状态
            mIsCurPipMode = false;
            // Any exception, such as the PiP API being unavailable on the device, is reported to
            // the page the same way as a refusal.
            sendWebOfPipStatus(mCheckSmallWindowCallBack, 0);
            YXTLog.e(TAG, "enterPipModel error, report status 0", e);
        }
    }

    /**
     * Hands a back press to the page: the press is consumed at once, and when the page answers
     * anything but "true" (it does not handle back itself) the activity finishes.
     */
    protected boolean backThroughPage(WebViewWrapper page) {
        // The activity is looked up when the page answers, not when back is pressed, because the
        // fragment may have been detached in between.
        JsUtil.exeWinNativeBack(page, result -> {
            FragmentActivity activity = getActivity();
            if (!"true".equals(result) && activity != null) {
                activity.finish();
            }
        });
        return true;
    }

    /**
     * Posts the status to the page on the UI thread, since bridge methods that call this run off
     * it. It drops the report when the fragment has no activity or the callback name is empty.
     */
    protected void sendWebOfPipStatus(String callbackName, int status) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (!TextUtils.isEmpty(callbackName)) {
                YXTLog.i(TAG, "callback:" + callbackName + ", status: " + status);
                JsUtil.exeRecordCallback(webView, callbackName, status);
            }
        });
    }

    /**
     * 判断是否打开窗口
     * 需要JS回调，开启返回1，未开启返回0
     */
    @JavascriptInterface
    public void isOpenSmallWindow(String params) {
        YXTLog.i(TAG, "Is open small window. " + params);
        if (TextUtils.isEmpty(params)) return;
        try {
            JSONArray jsonArray = new JSONArray(params);
            // The callback name is quoted the same way as in checkSmallWindowStatus, and the
            // answer comes from mIsCurPipMode, which openSmallWindow's player path also sets.
            sendWebOfPipStatus("\"" + jsonArray.get(0).toString() + "\"", mIsCurPipMode ? 1 : 0);
        } catch (JSONException e) {
            YXTLog.e(TAG, "JSON parse failed on isOpenSmallWindow. " + e);
        }
    }

    /**************************************** 上传OSS ****************************************/

    @JavascriptInterface
    public void uploadFileToOSS(String params) {
        // Expects params like [{"paths":["/a.jpg","/b.mp4"],"callB":"done"}]. A missing "paths"
        // throws and is logged; an empty list or callback name returns with no callback at all.
        YXTLog.i(TAG, "uploadFileToOSS params: " + params);
        if (TextUtils.isEmpty(params)) return;
        try {
            JSONArray jsonArray = new JSONArray(params);
            if (jsonArray.length() == 0) return;

            JSONObject jsonObject = jsonArray.getJSONObject(0);
            JSONArray paths = jsonObject.getJSONArray("paths");
            String callback = jsonObject.optString("callB", "");
            if (paths.length() == 0 || TextUtils.isEmpty(callback)) {
                YXTLog.e(TAG, "uploadFileToOSS params invalid.");
                return;
            }

            List<String> localPaths = new ArrayList<>();
            for (int i = 0; i < paths.length(); i++) {
                localPaths.add(paths.getString(i));
            }
            // Any earlier upload is cancelled before the new one starts, so only the newest
            // request's callback reaches the page.
            disposeOssUploadTask();
            mOssUploadDisposable = OssUploadHelper.uploadLocalPaths(localPaths, new OssUtil.SendSucceed() {
                @Override
                public void succeed(String uploadCount, String token, ArrayList<Map<String, Object>> listR) {
                    try {
                        // Builds {"ossPaths":[...],"uploadToken":token}, keeping only items that
                        // carry result_path. Two items where one lacks it give one path;
                        // uploadCount is not passed on.
                        JSONArray ossPaths = new JSONArray();
                        if (listR != null) {
                            for (Map<String, Object> item : listR) {
                                Object resultPath = item.get("result_path");
                                if (resultPath != null) {
                                    ossPaths.put(resultPath.toString());
                                }
                            }
                        }
                        JSONObject obj = new JSONObject();
                        obj.put("ossPaths", ossPaths);
                        obj.put("uploadToken", token);
                        invokeUploadFileToOssCallback(callback, obj);
                    } catch (JSONException e) {
                        YXTLog.e(TAG, "Build callback failed on uploadFileToOSS. " + e);
                    }
                }

                @Override
                public void fail() {
                    // Failure answers {"code":1}; the success object has no code field, so the
                    // page tells them apart by which keys are present.
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", 1);
                    JSONObject obj = MapUtil.mapToJSONObject(map);
                    invokeUploadFileToOssCallback(callback, obj);
                }
            });
        } catch (JSONException e) {
            YXTLog.e(TAG, "Parse params failed on uploadFileToOSS. " + e);
        }
    }
    /**************************************** 上传OSS ****************************************/

    /**************************************** 文件管理 ****************************************/

    @JavascriptInterface
    public void uploadLocalFile(String params) {
        // Reads dirId, callB and genFrom in that order into fields, each required. If a later key
        // is missing, the earlier fields have already been overwritten and the picker is not
        // opened.
        YXTLog.i(TAG, "Params of uploadLocalFile. params: " + params);
        if (TextUtils.isEmpty(params)) return;
        try {
            JSONArray array = new JSONArray(params);
            if (ObjectUtils.isEmpty(array)) return;
            JSONObject jsonObject = new JSONObject(array.get(0).toString());

            mDirId = jsonObject.getString("dirId");
            mUploadFileCallBack = jsonObject.getString("callB");
            mFileGenFrom = jsonObject.getInt("genFrom");

            // The picker's result returns through onActivityResult with REQUEST_SELECT_LOCAL_FILE.
            BaseFragmentUtil.openSystemFiles(this, mContext, REQUEST_SELECT_LOCAL_FILE, mDirId);
        } catch (JSONException e) {
            YXTLog.e(TAG, "Parse of params exception on uploadLocalFile. " + e);
        }
    }

    /**
     * The files picked for uploadLocalFile join the upload queue under the page's folder; the page
     * hears the queued files, and reads their progress through queryUploadingFiles.
     */
    private void uploadSelectedLocalFiles(int resultCode, Intent data) {
        // A cancelled pick, no data, or too many files ends here without any callback to the page.
        if (resultCode != android.app.Activity.RESULT_OK || data == null
                || UploadFileManager.isOverMaxFileNum(mContext, data, UploadFileManager.MAX_UPLOAD_SIZE)) {
            return;
        }
        // 209715200 bytes is 200 × 1024 × 1024 (200 MB). The result may arrive after the fragment
        // has gone, hence the canInvokeWebCallback guard before answering mUploadFileCallBack.
        UploadFileManager.uploadFiles(mContext, data, mDirId, 209715200L, true, mFileGenFrom, files -> {
            if (canInvokeWebCallback()) {
                JsUtil.exeWinRecordCallback(webView, mUploadFileCallBack, FileCommonUtil.listToString(files));
            }
        });
    }
    /**************************************** 文件管理 ****************************************/

    @JavascriptInterface
    public void clientLogin(String params) {
        // Starts native login unless a user is already logged in. For params
        // [{"successTo":{"appType":"market","query":"id=3"}}] the mall variant opens with
        // extra_mall_back_query "id=3".
        YXTLog.i(TAG, "clientLogin params: " + params);
        if (TextUtils.isEmpty(params)) return;
        try {
            JSONArray jsonArray = new JSONArray(params);
            if (jsonArray.length() == 0) return;

            JSONObject jsonObject = jsonArray.getJSONObject(0);
            JSONObject successToObj = jsonObject.optJSONObject("successTo");
            // Without "successTo", appType stays null and the plain login branch is taken;
            // optString yields "" for missing keys inside it, so an absent query is skipped.
            String appType = successToObj != null ? successToObj.optString("appType") : null;
            String query = successToObj != null ? successToObj.optString("query") : null;

            // An existing user makes the whole call a no-op; no login page opens and the page gets
            // no answer.
            if (LoginRespUtil.getUser() != null) {
                YXTLog.i(TAG, "clientLogin: already logged in, skip native login.");
                return;
            }

            if ("market".equals(appType)) {
                Postcard askPayLogin = ARouter.getInstance()
                        .build("/app/LoginActivity")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .withString("extra_from_tab", "from_tab_market")
                        .withBoolean("extra_from_mall", true)
                        .withBoolean("extra_guest_allowed", false)
                        .withBoolean("extra_return_to_main", true)
                        .withBoolean("extra_finish_main_on_success", true);
                if (!TextUtils.isEmpty(query)) {
                    askPayLogin.withString("extra_mall_back_query", query);
                }
                askPayLogin.navigation();
            } else {
                ARouter.getInstance()
                        .build("/app/LoginActivity")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .withBoolean("extra_return_to_main", true)
                        .navigation();
            }
        } catch (JSONException e) {
            YXTLog.e(TAG, "clientLogin parse error: " + e);
        }
    }

    /**
     * Directory for the next attachment copy. insertAnnex sets it, and handleSelectedFile passes
     * it to writeFileToSdcard. It keeps its earlier value when the chosen index is out of range.
     */
    private String mAnnexPath;
    //直播插入附件成功回调
    protected String mInsertAnnexCallBack;

    /**
     * Params are [{"pwd":...,"path":...}, callbackName]. The callback name is saved before the
     * object is checked, so it replaces the previous one even if the call then returns early.
     */
    @JavascriptInterface
    public void insertAnnex(String params) {
        YXTLog.i(TAG, "Insert the parameters of the attachment: " + params);
        if (TextUtils.isEmpty(params)) return;
        try {
            JSONArray jsonArray = new JSONArray(params);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            mInsertAnnexCallBack = jsonArray.getString(1);
            if (jsonObject == null) return;
            String pwd = jsonObject.getString("pwd");
            List<String> pathList = this.pathList;
            final String path = jsonObject.getString("path");
            // 处理作业缓存路径
            if (!TextUtils.isEmpty(path)) {
                // A non-empty path replaces the default list with the homework paths derived from
                // it.
                pathList = BaseFragmentUtil.parseHomeworkPath(mContext, path);
            }
            // 根据 pwd 选择附件目录
            if (CMDS.equals(pwd)) {
                if (!ObjectUtils.isOutOfBounds(pathList, 1)) {
                    mAnnexPath = pathList.get(1);
                }
            } else {
                if (!ObjectUtils.isOutOfBounds(pathList, 2)) {
                    mAnnexPath = pathList.get(2);
                }
            }
            // mkdir creates only the last directory level; the file manager opens whether or not
            // this succeeds.
            File file = new File(mAnnexPath);
            if (!file.exists()) {
                file.mkdir();
            }
            // Opens the system file manager with the MIME types listed in resources; its result
            // comes back with REQUEST_CODE_FILE.
            FileUtils.openSystemFileManager(
                    this, mContext.getResources().getStringArray(R.array.file_mime_type), REQUEST_CODE_FILE, "*/*", false);
        } catch (JSONException e) {
            YXTLog.e(TAG, "Parsing exception on insertAnnex. " + e);
        }
    }

    /**
     * Picks where a finished recording lives, in order: mRecordFilePath, then pathList[1] for
     * "cmds", then path for an empty pwd, else pathList[2]. For example, pwd "x", fileName "r.mp3"
     * and pathList [p, q, "/d"] give "/d/r.mp3". pathList must hold the index used.
     */
    protected String resolveFinishRecordPath(String currentPwd, String fileName, String path) {
        if (!TextUtils.isEmpty(mRecordFilePath)) {
            return mRecordFilePath;
        }
        YXTLog.w(TAG, "finishRecord mRecordFilePath empty, fallback pathList");
        if (CMDS.equals(currentPwd)) {
            return pathList.get(1) + "/" + fileName;
        }
        if (TextUtils.isEmpty(currentPwd)) {
            return path + "/" + fileName;
        }
        return pathList.get(2) + "/" + fileName;

    }

    protected void handleSelectedFile(Intent data) {
        if (data == null) {
            return;
        }
        // The MIME type from the intent decides which of the two size limits applies.
        String type = data.resolveType(requireContext());
        Uri uri = data.getData();
        long fileSize = FileUtils.getFileSize(mContext, uri);
        YXTLog.i(TAG, "Handle selected file: uri: " + uri +
                ",mimeType: " + type + ",size: " + fileSize);
        // 209715200 bytes is 200 MB and 20971520 is 20 MB; both go to FileUtils.isOverFileSize
        // with the type. The dialog quotes 200 MB, and an oversized file stops here without a
        // message to mBaseHandler.
        if (FileUtils.isOverFileSize(fileSize, type, 209715200L, 20971520L)) {
            YxtDialogUtil.showOverFileSizeDialog(mContext, type, 200L);
            return;
        }
        Cursor cursor = mContext.getContentResolver().query(uri,
                null, null, null, null);
        if (cursor == null) {
            return;
        }
        // 获取列名
        int nameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
        // The display name comes from the first row; without that column or any row it stays null.
        // Duration is read before the cursor closes.
        String fileName = nameIndex >= 0 && cursor.moveToFirst() ? cursor.getString(nameIndex) : null;
        long duration = FileUtils.getDuration(mContext, uri);
        cursor.close();
        // A nameless file ends silently: no copy and no SUCCESS_INSERT_ANNEX message.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        YXTLog.i(TAG, "Get media file information: " + fileName + "," + fileSize + "," + duration);
        writeFileToSdcard(uri, mAnnexPath, fileName, fileSize, duration);
    }


    /**
     * 在后台线程将选中的文件复制到指定目录，并通过 mBaseHandler 回传结果
     */
    private void writeFileToSdcard(Uri uri, String path, String displayName, long fileSize, long duration) {
        if (uri == null) return;
        // The application context is taken here, on the calling thread, because requireContext
        // could throw once the fragment detaches while the copy runs.
        final Context appContext = requireContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Thread.currentThread().isInterrupted()) return;
                // A file claimed as mp3 whose content fails the check is not copied, and the
                // handler still gets "[]" so the page is answered.
                if (!UploadFileManager.passesClaimedMp3ContentCheck(
                        appContext, uri, displayName)) {
                    YXTLog.e(TAG, "insertAnnex rejected claimed mp3 before copy");
                    Message msg = new Message();
                    msg.what = SUCCESS_INSERT_ANNEX;
                    msg.obj = "[]";
                    if (mBaseHandler != null) {
                        mBaseHandler.sendMessage(msg);
                    }
                    return;
                }
                String fileName = "";
                if (!TextUtils.isEmpty(displayName)) {
                    int dotIndex = displayName.lastIndexOf(".");
                    // The copy gets a random name that keeps the last extension: "talk.final.mp3"
                    // becomes a random id plus ".mp3"; a name without a dot gets no extension.
                    fileName = StringUtil.getRandomId() + (dotIndex >= 0 ? displayName.substring(dotIndex) : "");
                }
                boolean result = FileUtils.writeFile(
                        appContext, uri, path, fileName);
                String resultCallBack = "[]";
                if (result == true) {
                    String filePath = path + File.separator + fileName;
                    String systemFileType = FileSuffix.getFileType(displayName);
                    // On success the callback JSON pairs the original display name and a type
                    // taken from it with the new random-named path.
                    resultCallBack = BaseFragmentUtil.getPathString(displayName, filePath, systemFileType, fileSize, duration);
                    YXTLog.i(TAG, "CallBack on writeFileToSdcard: " + resultCallBack);
                } else {
                    // A failed copy deletes any partial file with the random name and shows a
                    // toast on the UI thread, since this runs on the worker thread.
                    if (!TextUtils.isEmpty(fileName)) {
                        File tempDestFile = new File(path, fileName);
                        if (tempDestFile.isFile() && !tempDestFile.delete()) {
                            YXTLog.w(TAG, "writeFileToSdcard delete partial failed. name=" + fileName);
                        }
                    }
                    YXTLog.e(TAG, "writeFileToSdcard copy failed, callback empty. name=" + displayName);
                    final FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> ToastUtil.showShort(
                                activity, R.string.tip_annex_file_unreadable));
                    }
                }
                // Every path past the mp3 check posts exactly one SUCCESS_INSERT_ANNEX message,
                // "[]" on failure. It is dropped only if mBaseHandler is null.
                Message msg = new Message();
                msg.what = SUCCESS_INSERT_ANNEX;
                msg.obj = resultCallBack;
                if (mBaseHandler != null) {
                    mBaseHandler.sendMessage(msg);
                }
            }
        }).start();
    }
    /************************************ 作业缓存 **********************************************/

    @JavascriptInterface
    public void getDraft(String params) {
        // Returns {"code","infoPlist","draftInfo"}, where code 0 means both files were read and
        // the draft exists, 4 means the draft is missing or either file is empty, and 5 means bad
        // params. Empty params, a null object or an empty folderPath return without any callback.
        YXTLog.i(TAG, "Params of getDraft. " + params);
        if (TextUtils.isEmpty(params)) return;
        String infoPlist = "";
        String draftInfo = "";
        String callback = "";
        int code = 0;
        try {
            JSONArray jsonArray = new JSONArray(params);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            if (jsonObject == null) return;
            String folderPath = jsonObject.optString("folderPath", "");
            if (TextUtils.isEmpty(folderPath)) return;

            String infoFilePath = BaseUtil.getHomeworkPlistPath(mContext, folderPath);
            String draftInfoFilePath = BaseUtil.getHomeworkDraftPath(mContext, folderPath);
            callback = jsonObject.optString("callB", "");
            File file = new File(draftInfoFilePath);
            code = file.exists()? 0 : 4;
            infoPlist = FileUtils.readFile2(infoFilePath);
            draftInfo = FileUtils.readFile2(draftInfoFilePath);
            YXTLog.i(TAG, "Content of infoPlist on getDraft. " + infoPlist);
            YXTLog.i(TAG, "Content of draftInfo on getDraft. " + draftInfo);
            if(TextUtils.isEmpty(infoPlist) || TextUtils.isEmpty(draftInfo)) {
                code = 4;
            }
        } catch (JSONException e) {
            YXTLog.e(TAG, "Parsing params failed on getDraft. " + e);
            code = 5;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("infoPlist", infoPlist);
        map.put("draftInfo", draftInfo);
        JSONObject result = MapUtil.mapToJSONObject(map);
        // requireActivity throws IllegalStateException if the page calls after the fragment has
        // detached.
        JsUtil.exeWinRecordCallbackFromBgThread(requireActivity(), webView, callback, result);
    }

    @JavascriptInterface
    public void saveDraft(String params) {
        YXTLog.i(TAG, "Params of saveDraft. " + params);
        if (TextUtils.isEmpty(params)) return;
        int code = 0;
        String callback = "";
        try {
            JSONArray jsonArray = new JSONArray(params);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            if (jsonObject == null) return;
            String folderPath = jsonObject.optString("folderPath", "");
            String infoPlist = jsonObject.optString("infoPlist", "");
            String draftInfo = jsonObject.optString("draftInfo", "");
            callback = jsonObject.optString("callB", "");
            if (TextUtils.isEmpty(folderPath)) return;

            String infoFilePath = BaseUtil.getHomeworkPlistPath(mContext, folderPath);
            String draftInfoFilePath = BaseUtil.getHomeworkDraftPath(mContext, folderPath);
            boolean resultInfoPlist = FileUtils.writeFile(infoFilePath, infoPlist, false);
            boolean resultDraft = FileUtils.writeFile(draftInfoFilePath, draftInfo, false);
            String homeworkFolderPath = BaseUtil.getHomeworkFolderPath(mContext, folderPath);
            // Runs before the write results are checked, so local names follow the new plist even
            // when code 3 is reported.
            HomeworkDraftInfoSync.replaceLocalFileNamesFromPlist(homeworkFolderPath, infoPlist);
            if (!resultInfoPlist || !resultDraft) {
                YXTLog.e(TAG, "saveDraft write failed. info=" + resultInfoPlist + " draft=" + resultDraft);
                code = 3;
            } else {
                HomeworkUploadProgressCoordinator.prepareFromSaveDraft(mContext, folderPath, infoPlist);
            }
        } catch (JSONException e) {
            YXTLog.e(TAG, "Parsing params failed on saveDraft. " + e);
            code = 5;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        JSONObject result = MapUtil.mapToJSONObject(map);
        JsUtil.exeWinRecordCallbackFromBgThread(requireActivity(), webView, callback, result);

    }

    /**
     * Deletes a homework folder and answers {"code":0}, or 5 for bad params; the deletion's own
     * result is not reported.
     */
    @JavascriptInterface
    public void clearDraft(String params) {
        YXTLog.i(TAG, "Params of clearDraft. " + params);
        if (TextUtils.isEmpty(params)) return;
        int code = 0;
        String callback = "";
        try {
            JSONArray jsonArray = new JSONArray(params);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            if (jsonObject == null) return;
            String folderPath = jsonObject.optString("folderPath", "");
            callback = jsonObject.optString("callB", "");
            String recordType = jsonObject.optString("recordType", "");
            if (TextUtils.isEmpty(folderPath)) return;
            String fullPath = BaseUtil.getHomeworkFolderPath(mContext, folderPath);
            // For a recordType ending in "weikebook", folderPath is taken as a full path rather
            // than resolved under the homework folder.
            if (!TextUtils.isEmpty(recordType) && recordType.endsWith("weikebook")) {
                fullPath = folderPath;
            }
            FileUtils.deleteFile(fullPath, true);
        } catch (JSONException e) {
            YXTLog.e(TAG, "Parsing params failed on clearDraft. " + e);
            code = 5;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        JSONObject result = MapUtil.mapToJSONObject(map);
        JsUtil.exeWinRecordCallbackFromBgThread(requireActivity(), webView, callback, result);

    }
    /************************************ 作业缓存 **********************************************/

    public void parseUpimeData(String obj, int what){
        try {
            JSONObject object = new JSONObject(obj);
            int code = object.optInt("code", -1);
            if (code == 0) {
                JSONObject response = object.optJSONObject("obj");
                Message msg = new Message();
                msg.what = what;
                msg.obj = response.toString();
                mBaseHandler.sendMessage(msg);
            } else {
                ToastUtil.showNetErrorShort(mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers with the files the upload manager lists for dirId, the folder given to
     * uploadLocalFile, which lets the page read upload progress.
     */
    @JavascriptInterface
    public void queryUploadingFiles(String params) {
        YXTLog.i(TAG, "Query uploading files. " + params);
        if (TextUtils.isEmpty(params)) return;
        try {
            JSONArray array = new JSONArray(params);
            if (ObjectUtils.isEmpty(array)) return;
            JSONObject jsonObject = new JSONObject(array.get(0).toString());
            String dirId = jsonObject.getString("dirId");
            String syncCbs = jsonObject.getString("callB");
            List<FileCommon> fileCommonList = UploadFileManager.getInstance(mContext).getFileProvider().getFileList(dirId);
            JsUtil.exeWinRecordCallbackFromBgThread(requireActivity(), webView, syncCbs, FileCommonUtil.listToString(fileCommonList));
        } catch (JSONException e) {
            YXTLog.e(TAG, "JSON parse failed on queryUploadingFiles. " + e);
        }
    }

    /**
     * Has two modes keyed on the first map: "cb" reads the hide-mastered setting and answers on
     * the UI thread; otherwise "enable" stores it. For [{"enable":false}] it stores false, a JSON
     * null stores true, and when both keys are present "cb" wins.
     */
    @JavascriptInterface
    public void switchHideMasteredCourse(String params) {
        List<Map<String, Object>> listParams = new Gson().fromJson(params, new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        if(listParams.isEmpty()) return;
        Map<String, Object> objectMap = listParams.get(0);
        if(objectMap.containsKey("cb")) {
            String callBack = String.valueOf(objectMap.get("cb"));
            requireActivity().runOnUiThread(() -> {
                boolean isHideMastered = SpUtil.isHideCourseMastered();
                JsUtil.exeWinRecordCallback(webView, callBack, isHideMastered);
            });
        }else if(objectMap.containsKey("enable")) {
            Boolean enable = (Boolean) objectMap.get("enable");
            SpUtil.setHideCourseMastered(enable == null ? true : enable);
        }
    }

    /**
     * Ignored while detached; otherwise the controller applies the request to the activity and the
     * page.
     */
    @JavascriptInterface
    public void setNativeAutoRotate(String params) {
        YXTLog.i(TAG, "setNativeAutoRotate params: " + params);
        FragmentActivity act = getActivity();
        if (act == null) {
            return;
        }
        mNativeAutoRotateController.setNativeAutoRotate(act, webView, params);
    }

    @JavascriptInterface
    public void setNativeRotation(String params) {
        YXTLog.i(TAG, "setNativeRotation params: " + params);
        FragmentActivity act = getActivity();
        if (act == null) {
            return;
        }
        mNativeAutoRotateController.setNativeRotation(act, webView, params);
    }

    /**
     * 设置屏幕方向
     */
    @JavascriptInterface
    public void setScreenIsRotate(String params) {
        // Only phones react. [true] requests sensor landscape and sets fullscreen after 100 ms
        // through the page view's post. [false] restores portrait and clears fullscreen on the UI
        // thread. Any error is only logged.
        YXTLog.d(TAG,"屏幕方向参数---"+params);
        if (!DeviceUtil.isPad() && !TextUtils.isEmpty(params)) {
            try {
                JSONArray params2Array = new JSONArray(params);
                boolean isRotate = params2Array.getBoolean(0);
                // 只控制 Activity 方向，普通页面(isRotate=false)时恢复竖屏
                requireActivity().setRequestedOrientation(isRotate ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // 隐藏状态栏
                final Window window =  requireActivity().getWindow();
                if(isRotate){
                    if(window != null && webView != null) {
                        webView.getView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                        }, 100);
                    }
                }else{
                    if(window != null){
                        // 恢复普通模式
                        requireActivity().runOnUiThread(() ->
                                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN));
                    }
                }
            }catch (Exception e){
                YXTLog.d(TAG,"处理屏幕旋转出错--"+e);
            }
        }
    }

    @JavascriptInterface
    public void getNativeOrientation(String params) {
        YXTLog.i(TAG, "getNativeOrientation " + params);
        // Reads "callB" from the first object, then computes the angle on the UI thread, where
        // activity state is read.
        final String callbackName = (String) ((List<Map<String, Object>>)new Gson().fromJson(params,
                new TypeToken<List<Map<String, Object>>>() { }.getType())).get(0).get("callB");
        requireActivity().runOnUiThread(() -> {
            try {
                int orientation = NativeAutoRotateController.resolveCurrentOrientationAngle(requireActivity());
                JsUtil.exeWinRecordCallback(webView, callbackName, orientation);
            } catch (Exception e) {
                YXTLog.e(TAG, "getNativeOrientation error:" + e);
            }
        });
    }

    @JavascriptInterface
    public void getNativeConfig(String params) {
        // The answer is {"backendPlay":..., "themeMode":mode}. themeMode comes from a resource
        // integer; the background-play switch is read from the activity's PlayerSettingViewModel
        // on the UI thread.
        int mode = requireActivity().getResources().getInteger(cn.briretix.yxt.commonui.R.integer.themeMode);
        YXTLog.i(TAG, "getNativeConfig themeMode=" + mode + " " + params);
        final String callbackName = (String) ((List<Map<String, Object>>) new Gson().fromJson(params,
                new TypeToken<List<Map<String, Object>>>() {}.getType())).get(0).get("callB");
        Map<String, Object> config = new HashMap<>();
        requireActivity().runOnUiThread(() -> {
            try {
                config.put("backendPlay", new ViewModelProvider(requireActivity()).get(PlayerSettingViewModel.class).getPlayBackgroundSwitch());
                config.put("themeMode", mode);
                JSONObject jsonObject = MapUtil.mapToJSONObject(config);
                JsUtil.exeWinRecordCallbackFromBgThread(requireActivity(), webView, callbackName, jsonObject);
            }catch (Exception e){
                YXTLog.e(TAG, "getNativeConfig error:" + e);
            }
        });
    }

    @JavascriptInterface
    public void openWebPlayer(String params) {
        YXTLog.i(TAG, "Open web player. " + params);
        // Params are only logged; the call just posts the event that closes picture-in-picture.
        EventBus.getDefault().post(SyncEvent.CLOSE_PICTURE_IN_PICTURE_MODE);
    }

    /**
     * 打开网页
     */
    @JavascriptInterface
    public void openLink(String params) {
        // For [{"url":"u","callB":"c"}] it opens ThirdPartyPageActivity with "u", callback "c",
        // the more-menu hidden, and an orientation derived from the current activity.
        if(TextUtils.isEmpty(params)){
            YXTLog.i(TAG, "Params from openLink is empty:" + params);
            return;
        }
        YXTLog.i(TAG, "Params from openLink:" + params);
        try {
            JSONArray paramsJsonArray = new JSONArray(params);
            String paramsJson = paramsJsonArray.get(0).toString();
            if(TextUtils.isEmpty(paramsJson)){
                YXTLog.i(TAG, "ParamsJsonArray from openLink is empty:" + params);
                return;
            }
            JSONObject jsonObject = new JSONObject(paramsJson);
            //需要打开的链接
            String url = jsonObject.optString("url", "");
            //回调
            String callbackName = jsonObject.optString("callB", "");

            Intent intent = new Intent(getActivity(), ThirdPartyPageActivity.class);
            intent.putExtra("third_party_page_url", url);
            intent.putExtra("third_party_page_callback", callbackName);
            intent.putExtra("third_party_page_hide_more", true);
            intent.putExtra(
                    "third_party_page_orientation",
                    ThirdPartyPageActivity.resolveLaunchOrientation(getActivity())
            );
            startActivity(intent);
        } catch (JSONException e) {
            YXTLog.e(TAG, "JSONException from openLink:" + e);
        }
    }

    /**
     * H5发送请求
     */
    @JavascriptInterface
    public void sendRequestFromWeb(String params) {
        // Forwards url and params to DataService; the page gets no callback with the response from
        // this method.
        YXTLog.i(TAG, "Params of sendRequestFromWeb. params: " + params);
        if (TextUtils.isEmpty(params)) return;
        try {
            JSONArray jsonArray = new JSONArray(params);
            if(ObjectUtils.isEmpty(jsonArray)) return;
            JSONObject jsonObject = new JSONObject(jsonArray.get(0).toString());
            String url = jsonObject.getString("url");
            JSONObject paramsObj = jsonObject.getJSONObject("params");
            DataService.getService().sendRequestFromWeb(url, paramsObj.toString());
        } catch (JSONException e) {
            YXTLog.e(TAG, "Parse of params exception on sendRequestFromWeb. " + e);
        }
    }

    @JavascriptInterface
    public void writeLog(String params) {
        JsbUtil.writeLog(params);
    }

    /************************************** 获取或调整音量与亮度 ***********************************/
    @JavascriptInterface
    public void getSystemVolume(String params) {
        // Both getters pass webView so the answer can reach the page; the setters only need the
        // activity.
        YXTLog.i(TAG, "getSystemVolume params: " + params);
        JsbUtil.getSystemVolume(requireActivity(), webView, params);
    }

    @JavascriptInterface
    public void changeSystemVolume(String params) {
        YXTLog.i(TAG, "changeSystemVolume");
        JsbUtil.changeSystemVolume(requireActivity(), params);
    }

    @JavascriptInterface
    public void changeSystemBrightness(String params) {
        YXTLog.i(TAG, "changeSystemBrightness");
        JsbUtil.changeSystemBrightness(requireActivity(), params);
    }

    @JavascriptInterface
    public void getSystemBrightness(String params) {
        YXTLog.i(TAG, "getSystemBrightness params: " + params);
        JsbUtil.getSystemBrightness(requireActivity(), webView, params);
    }
    /************************************** 获取或调整音量与亮度 ***********************************/


    /**
     * 打包下载
     */
    @JavascriptInterface
    public void startBatchDownloadPage(String params) {
        // packageId stays -1 when params are missing, unparsable or lack the key, and a page-sent
        // -1 is treated the same way: it is logged and nothing opens.
        YXTLog.i(TAG, "startBatchDownloadPage params: " + params);
        int packageId = -1;
        try {
            JSONArray jsonArray = new JSONArray(params);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            packageId = jsonObject.getInt("packageId");
        }catch (Exception e){
            YXTLog.e(TAG,"startBatchDownloadPage error: "+e.getMessage());
        }
        if (packageId != -1) {
            FragmentContainerUtil.launchBatchDownloadActivity(
                    requireActivity(), 0, packageId);
        } else {
            YXTLog.e(TAG, "startBatchDownloadPage error packageId");
        }
    }

    @JavascriptInterface
    public void downloadFile(String params) {
        BaseJsbUtil.downloadFile(requireActivity(), params);
    }

    @JavascriptInterface
    public void downloadBoardBookPdf(String params) {
        BaseJsbUtil.downloadBoardBookPdf(requireActivity(), params);
    }

    /**
     * 直播页退出
     */
    @JavascriptInterface
    public void livePageExitComplete(String params) {
        // Finishes only if an activity is attached; navigationBack and closeCurrentPage use
        // requireActivity and throw instead when detached.
        YXTLog.i(TAG, "Webcast is ready to leave the live stream. " + "params: " + params);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 页面返回
     */
    @JavascriptInterface
    public void navigationBack(String params) {
        requireActivity().finish();
    }

    /**
     * 关闭当前页面
     * @param params 预留参数
     */
    @JavascriptInterface
    public void closeCurrentPage(String params) {
        YXTLog.i(TAG, "closeCurrentPage params: " + params);
        requireActivity().finish();
    }

    /**
     * 跳转至指定页面
     * @param params 包含 name、fileId、timestamp 的 JSON 数组
     */
    @JavascriptInterface
    public void navigateTo(String params) {
        // For [{"name":"n","fileId":"f","timestamp":30}] the player opens with fileId "f", name
        // "n" at 30; missing keys default to "" and 0.
        YXTLog.i(TAG, "navigateTo params: " + params);
        try {
            JSONArray paramsJsonArray = new JSONArray(params);
            if(paramsJsonArray.length() > 0){
                JSONObject object = paramsJsonArray.getJSONObject(0);
                String name = object.optString("name", "");
                String fileId = object.optString("fileId", "");
                int timestamp = object.optInt("timestamp", 0);
                YXTLog.i(TAG, "name:" + name + ", fileId:" + fileId + ", timestamp:" + timestamp);
                WebWrapperUtil.startP403Player(requireActivity(), fileId, name, timestamp);
            }else{
                YXTLog.e(TAG, "navigateTo error: Empty JSONArray");
            }
        } catch (JSONException e) {
            YXTLog.e(TAG, "navigateTo error: " + e);
        }
    }

    /**
     * Created lazily by isTTSAvailable or speakTTS and shared by them and stopTTS; onDestroy
     * releases it and sets it back to null.
     */
    private TTSManager mTTSManager;

    /**
     * 检测TTS引擎是否可用
     * @param params JSON数组包含一个对象，对象中有cb字段（回调函数名）
     *               回调返回格式：{code:0} code=0表示可用，code!=0表示不可用
     */
    @JavascriptInterface
    public void isTTSAvailable(String params) {
        YXTLog.i(TAG, "isTTSAvailable params: " + params);
        if (TextUtils.isEmpty(params)) return;
        try {
            JSONArray jsonArray = new JSONArray(params);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            if (jsonObject == null) return;
            String callbackName = jsonObject.optString("cb", "");
            if (mTTSManager == null) {
                mTTSManager = new TTSManager(mContext);
            }
            // The result arrives asynchronously, so the fragment is checked again before
            // answering; returning null satisfies the lambda's return type.
            mTTSManager.checkAvailableForWeb(result -> {
                if (isAdded() && getActivity() != null) {
                    Map<String, Object> response = new HashMap<>();
                    response.put("code", result.getCode());
                    JSONObject responseJson = MapUtil.mapToJSONObject(response);
                    if (!TextUtils.isEmpty(callbackName)) {
                        JsUtil.exeWinRecordCallbackFromBgThread(getActivity(), webView, callbackName, responseJson);
                    }
                }
                return null;
            });
        } catch (JSONException e) {
            YXTLog.e(TAG, "isTTSAvailable JSON parse failed: " + e);
        }
    }

    /**
     * 播放语音（标题或题干全文）
     * @param params JSON数组包含一个对象，对象中有text（要播放的文本）、cb（开始回调）、onEnd（结束回调）
     *               播放结束回调返回格式（onEnd）：{code:1}，code=1表示播放结束
     */
    @JavascriptInterface
    public void speakTTS(String params) {
        // Callback codes: "cb" gets 0 when speech starts and also 0 when the engine is not
        // initialized, and -1 on error; "onEnd" gets 1 when speech finishes. Empty text returns
        // with no callback.
        YXTLog.i(TAG, "speakTTS params: " + params);
        if (TextUtils.isEmpty(params)) return;
        try {
            JSONArray jsonArray = new JSONArray(params);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            if (jsonObject == null) return;
            String text = jsonObject.optString("text", "");
            String callbackName = jsonObject.optString("cb", "");
            String onEndCallbackName = jsonObject.optString("onEnd", "");
            if (TextUtils.isEmpty(text)) {
                YXTLog.e(TAG, "speakTTS: no text to speak");
                return;
            }
            if (mTTSManager == null) {
                mTTSManager = new TTSManager(mContext);
            }
            if (!mTTSManager.isInitialized()) {
                YXTLog.e(TAG, "speakTTS: TTS not initialized");
                if (!TextUtils.isEmpty(callbackName) && isAdded() && getActivity() != null) {
                    Map<String, Object> response = new HashMap<>();
                    response.put("code", 0);
                    JSONObject responseJson = MapUtil.mapToJSONObject(response);
                    JsUtil.exeWinRecordCallbackFromBgThread(getActivity(), webView, callbackName, responseJson);
                }
                return;
            }
            TTSListener listener = new TTSListener() {
                @Override
                public void onStart() {
                    if (isAdded() && getActivity() != null && !TextUtils.isEmpty(callbackName)) {
                        Map<String, Object> response = new HashMap<>();
                        response.put("code", 0);
                        JSONObject responseJson = MapUtil.mapToJSONObject(response);
                        JsUtil.exeWinRecordCallbackFromBgThread(getActivity(), webView, callbackName, responseJson);
                    }
                }

                @Override
                public void onDone() {
                    if (isAdded() && getActivity() != null && !TextUtils.isEmpty(onEndCallbackName)) {
                        Map<String, Object> response = new HashMap<>();
                        response.put("code", 1);
                        JSONObject responseJson = MapUtil.mapToJSONObject(response);
                        JsUtil.exeWinRecordCallbackFromBgThread(getActivity(), webView, onEndCallbackName, responseJson);
                    }
                }

                @Override
                public void onError(@NonNull String message) {
                    if (isAdded() && getActivity() != null) {
                        YXTLog.e(TAG, "speakTTS error: " + message);
                        if (!TextUtils.isEmpty(callbackName)) {
                            Map<String, Object> response = new HashMap<>();
                            response.put("code", -1);
                            JSONObject responseJson = MapUtil.mapToJSONObject(response);
                            JsUtil.exeWinRecordCallbackFromBgThread(getActivity(), webView, callbackName, responseJson);
                        }
                    }
                }
            };
            // Maps engine events onto the listener; event types other than Start, Done and Error
            // are ignored.
            mTTSManager.speak(text, event -> {
                if (event instanceof TTSEvent.Start) {
                    listener.onStart();
                } else if (event instanceof TTSEvent.Done) {
                    listener.onDone();
                } else if (event instanceof TTSEvent.Error) {
                    listener.onError(((TTSEvent.Error) event).getMessage());
                }
                return null;
            });
        } catch (JSONException e) {
            YXTLog.e(TAG, "speakTTS JSON parse failed: " + e);
        }
    }

    /**
     * 停止语音播放
     * @param params 预留参数
     */
    @JavascriptInterface
    public void stopTTS(String params) {
        // Does nothing when speech was never set up or the engine is not initialized.
        YXTLog.i(TAG, "stopTTS");
        if (mTTSManager != null && mTTSManager.isInitialized()) {
            mTTSManager.stop();
        }
    }

    @JavascriptInterface
    public void startNativePay(String params) {
        // Requires payMethodType 0 or 1 and a non-empty orderSn; otherwise the page gets
        // {"code":5} when it named a callback. With no callback name nothing happens, because the
        // pay result would have nowhere to go.
        YXTLog.i(TAG, "startNativePay params: " + params);
        if (TextUtils.isEmpty(params) || getActivity() == null) return;
        try {
            JSONArray jsonArray = new JSONArray(params);
            if (jsonArray.length() <= 0) return;
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            int payMethodType = jsonObject.optInt("payMethodType", -1);
            String orderSn = jsonObject.optString("orderSn", "");
            String callbackName = jsonObject.optString("callB", "");
            if (payMethodType != 0 && payMethodType != 1) {
                if (!TextUtils.isEmpty(callbackName)) {
                    Map<String, Object> response = new HashMap<>();
                    response.put("code", 5);
                    JsUtil.exeWinRecordCallbackFromBgThread(
                            requireActivity(), webView, callbackName, MapUtil.mapToJSONObject(response));
                }
                return;
            }
            if (TextUtils.isEmpty(orderSn)) {
                if (!TextUtils.isEmpty(callbackName)) {
                    Map<String, Object> response = new HashMap<>();
                    response.put("code", 5);
                    JsUtil.exeWinRecordCallbackFromBgThread(
                            requireActivity(), webView, callbackName, MapUtil.mapToJSONObject(response));
                }
                return;
            }
            if (TextUtils.isEmpty(callbackName)) {
                return;
            }
            requireActivity().runOnUiThread(() -> {
                if (!isAdded() || getActivity() == null) return;
                // The receiver is registered before payOrder is invoked, so a result broadcast
                // sent during the call is not missed. If the reflective call fails, it is removed
                // again and the page gets {"code":1}.
                registerOrderPayResultReceiver(callbackName);
                if (!invokeAppPayOrder(payMethodType, orderSn)) {
                    unregisterOrderPayResultReceiver();
                    Map<String, Object> response = new HashMap<>();
                    response.put("code", 1);
                    JsUtil.exeWinRecordCallbackFromBgThread(
                            getActivity(), webView, callbackName, MapUtil.mapToJSONObject(response));
                }
            });
        } catch (JSONException e) {
            YXTLog.e(TAG, "startNativePay parse error: " + e);
        }
    }

    /**
     * Removes the pay receiver and clears the field even if unregistering fails. Failures include
     * requireContext throwing once detached, and are only logged.
     */
    private void unregisterOrderPayResultReceiver() {
        if (mOrderPayResultReceiver == null) return;
        try {
            requireContext().unregisterReceiver(mOrderPayResultReceiver);
        } catch (Exception e) {
            YXTLog.e(TAG, "unregisterOrderPayResultReceiver: " + e);
        }
        mOrderPayResultReceiver = null;
    }

    /**
     * Listens for the three pay actions once: the first match unregisters the receiver and answers
     * the page. For action "pay succ" with data "r1" the answer is {"code":0,"requestId":"r1"};
     * "pay_fail" gives code 1. "extraData" is used when "data" is empty.
     */
    private void registerOrderPayResultReceiver(String callbackName) {
        unregisterOrderPayResultReceiver();
        mOrderPayResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || TextUtils.isEmpty(callbackName)) return;
                String action = intent.getAction();
                if (!"pay succ".equals(action) && !"pay succ old".equals(action) && !"pay_fail".equals(action)) return;
                boolean success = "pay succ".equals(action) || "pay succ old".equals(action);
                boolean failed = "pay_fail".equals(action);
                if (!success && !failed) return;
                unregisterOrderPayResultReceiver();
                String data = intent.getStringExtra("data");
                if (TextUtils.isEmpty(data)) {
                    data = intent.getStringExtra("extraData");
                }
                Map<String, Object> response = new HashMap<>();
                response.put("code", success ? 0 : 1);
                if (!TextUtils.isEmpty(data)) {
                    response.put("requestId", data);
                }
                if (isAdded() && getActivity() != null) {
                    JsUtil.exeWinRecordCallbackFromBgThread(
                            getActivity(), webView, callbackName, MapUtil.mapToJSONObject(response));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("pay succ");
        filter.addAction("pay succ old");
        filter.addAction("pay_fail");
        try {
            // From Android 13 on the receiver is registered as not exported, so broadcasts from
            // other apps do not reach it; on failure the field is cleared.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                requireContext().registerReceiver(mOrderPayResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                requireContext().registerReceiver(mOrderPayResultReceiver, filter);
            }
        } catch (Exception e) {
            YXTLog.e(TAG, "registerOrderPayResultReceiver: " + e);
            mOrderPayResultReceiver = null;
        }
    }

    /**
     * Resolves PayService by name at run time, creates it with its no-argument constructor and
     * calls payOrder(type, orderSn, activity, false). Any Throwable, a missing class included, is
     * logged and turns into false.
     */
    private boolean invokeAppPayOrder(int payMethodType, String orderSn) {
        try {
            Class<?> payServiceCls = Class.forName("com.briretix.student.lib.api.PayService");
            Object service = payServiceCls.getDeclaredConstructor().newInstance();
            java.lang.reflect.Method payOrder = payServiceCls.getMethod(
                    "payOrder", int.class, String.class, android.content.Context.class, boolean.class);
            payOrder.invoke(service, payMethodType, orderSn, requireActivity(), false);
            return true;
        } catch (Throwable e) {
            YXTLog.e(TAG, "invokeAppPayOrder failed: " + e);
            return false;
        }
    }

    @JavascriptInterface
    public void marketOrderDetail(String params) {
        // Needs an attached activity, a non-empty orderSn and a logged-in user; any failing check
        // only logs. The action extra may be "".
        YXTLog.i(TAG, "marketOrderDetail params: " + params);
        if (mContext == null || getActivity() == null) {
            YXTLog.e(TAG, "marketOrderDetail: activity or context is null.");
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray(params);
            if (jsonArray.length() <= 0) {
                YXTLog.e(TAG, "marketOrderDetail: params array is empty.");
                return;
            }

            JSONObject jsonObject = jsonArray.getJSONObject(0);
            String orderSn = jsonObject.optString("orderSn", "");
            String action = jsonObject.optString("action", "");
            if (TextUtils.isEmpty(orderSn)) {
                YXTLog.e(TAG, "marketOrderDetail: orderSn is empty.");
                return;
            }

            if (LoginRespUtil.getUser() == null) {
                YXTLog.e(TAG, "marketOrderDetail getUser is null.");
                return;
            }

            ARouter.getInstance()
                    .build("/app/MarketOrderDetailActivity")
                    .withString(EXTRA_ORDER_SN, orderSn)
                    .withString(EXTRA_ORDER_DETAIL_ACTION, action)
                    .navigation(requireActivity());
        } catch (JSONException e) {
            YXTLog.e(TAG, "marketOrderDetail parse error: " + e.getMessage());
        } catch (Exception e) {
            YXTLog.e(TAG, "marketOrderDetail open page error: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void marketDetail(String params) {
        // Broadcasts the product id, then posts CloseWebContainerEvent so the web container
        // closes; a missing productId is sent as "".
        YXTLog.i(TAG, "marketDetail params: " + params);
        try {
            JSONArray jsonArray = new JSONArray(params);
            if (jsonArray.length() <= 0) {
                return;
            }
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            String productId = jsonObject.optString("productId");
            mContext.sendBroadcast(new Intent("jump_shop_detail_productid")
                    .putExtra("productId", String.valueOf(productId)));
            EventBus.getDefault().post(new CloseWebContainerEvent());
        } catch (JSONException e) {
            YXTLog.e(TAG, "getAllCacheInfo error: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void tokenError(String params) {
        // Params are ignored; the call only broadcasts the token-error action.
        mContext.sendBroadcast(new Intent("token error no tip"));
    }

    @JavascriptInterface
    public void jumpTo(String params) {
        if (getActivity() == null) {
            return;
        }

        // Params are ignored; the broadcast is sent from the UI thread and only when an activity
        // is attached.
        getActivity().runOnUiThread(() -> {
            mContext.sendBroadcast(
                    new Intent("navigate_to_user_fragment"));
        });

    }

    @JavascriptInterface
    public void jumpLink(String params) {
        // Opens the first object's "url" with ACTION_VIEW. Bad JSON, a missing handler activity or
        // any other failure is only logged at debug level.
        try {
            YXTLog.d(TAG,"jumpLink--"+params);
            JSONArray array = new JSONArray(params);
            String link =  array.getJSONObject(0).optString("url", "");
            Intent intent = new Intent();
            intent.setData(Uri.parse(link));
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } catch (Exception e) {
          YXTLog.d(TAG,e.toString());
        }
    }

    @JavascriptInterface
    public void jumpToMini(String params) {
        // The optional second element replaces funcName; without it the previous value stays.
        // orderSn defaults to "" when absent.
        YXTLog.i(TAG, "jumpToMini params: " + params);
        try {
            JSONArray array = new JSONArray(params);
            String orderSn = array.getJSONObject(0).optString("orderSn", "");
            if (array.length() > 1) {
                funcName = array.getString(1);
            }
            JumpToMini.checkMiniIDAndToPay(mContext, orderSn);
        } catch (Exception e) {
            YXTLog.e(TAG, e.getMessage());
        }

    }

    /**
     * 发起定位请求
     */
    @JavascriptInterface
    public void requestLocation(String params) {
        // The page's "cb" is answered only after a fix and its reverse geocoding succeed. A
        // location failure is only logged, and a JSON error is rethrown unchecked on the calling
        // thread.
        YXTLog.i(TAG, "requestLocation params: " + params);
        try {
            JSONArray jsonArray = new JSONArray(params);
            if (jsonArray.length() <= 0) {
                YXTLog.e(TAG, "requestLocation params error: "+params);
                return;
            }
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            String locationCb = jsonObject.optString("cb");
            LocationUtils.INSTANCE.requestLocation(mContext, new LocationUtils.LocationResultListener() {
                @Override
                public void onLocationResult(@NonNull LocationUtils.LatLng result) {
                    YXTLog.i(TAG, "Latitude:" + result.getLatitude() + "--" + "Longitude:" + result.getLongitude());
                    getMyAddress(result, locationCb);
                }

                @Override
                public void onLocationFailure(@NonNull String error) {
                    YXTLog.e(TAG, "定位失败：" + error);
                }
            });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void getMyAddress(@NonNull LocationUtils.LatLng location, String locationCb) {
        // Failure gives the page no callback. On success the callback gets two quoted strings: a
        // place name from province, city and district (street passed as ""), and an address joined
        // without separators. Street "Main St", POI address "No.5" and name "Library" give "Main
        // StNo.5Library".
        LocationUtils.INSTANCE.getMyAddress(location,mContext, getChildFragmentManager(), new LocationUtils.LocationDetailsListener() {

            @Override
            public void onLocationDetailsResult(@NonNull LocationUtils.LatLng location, @NonNull GetMyAddressResp.Regeocode.Poi poi,
                                                @NonNull String province, @NonNull String city, @NonNull String district, @NonNull String street) {
                // 格式化地点信息
                String placeName = LocationUtils.INSTANCE.formatLocationInfo(province, city, district, "");
                // 地址
                String address = street + poi.getAddress() + poi.getName();
                JsUtil.exeWinRecordCallback(webView, locationCb, "\"" + placeName + "\"","\"" + address +"\"" );
            }

            @Override
            public void onLocationDetailsFailure(@NonNull String error) {
            }
        });
    }

    /******************************************** 定位 ************************************************/

    protected int getVideoMaxDuration() {
        // Returns the OTHERS limit, 5; a subclass overrides this to use
        // VIDEO_MAX_DURATION_HOMEWORK, 15.
        return VIDEO_MAX_DURATION_OTHERS;
    }
}
