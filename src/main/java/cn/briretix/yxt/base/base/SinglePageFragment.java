/*
 * Hosts a WebView page and exposes many @JavascriptInterface methods that the page calls with a
 * JSON array string, usually carrying a callback name. Bridge calls parse their arguments, start
 * native work (picking or shooting pictures, recording audio or video, compressing, uploading,
 * opening annotation or class screens, screen capture, a local web server) and remember the
 * callback in a field. Results come back later through the WeakHandler, EventBus subscribers,
 * launcher and listener callbacks, which run the stored callback in the page through JsUtil. Many
 * fields are shared between a bridge call and the callback that answers it, so a second call of
 * the same kind before the first answers overwrites the stored callback. onCreate sets up the
 * handler, video recorder and EventBus registration that later calls rely on, and onDestroy
 * releases them.
 */
package cn.briretix.yxt.base.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import cn.briretix.yxt.base.R;
import cn.briretix.yxt.base.RecordJavaScriptInterface;
import cn.briretix.yxt.base.activity.CommonWebFragment;
import cn.briretix.yxt.base.download.DownloadFileBean;
import cn.briretix.yxt.base.download.DownloadFileManager;
import cn.briretix.yxt.base.download.DownloadPictureUtil;
import cn.briretix.yxt.base.event.SyncEvent;
import cn.briretix.yxt.base.homework.BaseInfoPListUtil;
import cn.briretix.yxt.base.homework.FunctionUtil;
import cn.briretix.yxt.base.liveclass.fastlive.util.EnterFastLiveManager;
import cn.briretix.yxt.base.liveclass.util.LiveInfoEntityUtil;
import cn.briretix.yxt.base.liveclass.util.enterclass.EnterClassManager;
import cn.briretix.yxt.base.localserver.LocalWebServer;
import cn.briretix.yxt.base.model.event.DataCenterMultiSelectEvent;
import cn.briretix.yxt.base.model.event.ThirdLinkEvent;
import cn.briretix.yxt.base.model.event.UploadWorkFileEvent;
import cn.briretix.yxt.base.p403.WebWrapperUtil;
import cn.briretix.yxt.base.record.RecordVideo;
import cn.briretix.yxt.base.util.BaseFragmentUtil;
import cn.briretix.yxt.base.util.BaseJsbUtil;
import cn.briretix.yxt.base.util.BaseUtil;
import cn.briretix.yxt.base.util.InfoPlistUtil;
import cn.briretix.yxt.base.util.ScreenUtil;
import cn.briretix.yxt.base.util.download.LocalCacheUtil;
import cn.briretix.yxt.base.util.homework.DocCenterQuote;
import cn.briretix.yxt.base.util.homework.HomeworkDraftInfoSync;
import cn.briretix.yxt.base.util.homework.HomeworkUploadProgressCoordinator;
import cn.briretix.yxt.base.util.homework.ZySendToOSSUtil;
import cn.briretix.yxt.base.util.minilesson.InsertMiniLessonUtil;
import cn.briretix.yxt.base.util.minilesson.MiniNameUtil;
import cn.briretix.yxt.commonui.dialog.loading.LoadingDialog;
import cn.briretix.yxt.commonui.dialog.progress.AppraiseGlobalLoading;
import cn.briretix.yxt.commonui.dialog.progress.CustomProgressDialog;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.commonui.util.StringResUtil;
import cn.briretix.yxt.commonui.util.image.CompressImageUtil;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.http.api.request.LocalCacheRequest;
import cn.briretix.yxt.http.api.response.LocalCacheInfo;
import cn.briretix.yxt.http.api.response.UploadFileWorkResponse;
import cn.briretix.yxt.http.bean.filecommon.FileCommon;
import cn.briretix.yxt.http.model.ClassInfo;
import cn.briretix.yxt.http.model.CommonFileEntity;
import cn.briretix.yxt.http.model.WorkAnnotationBean;
import cn.briretix.yxt.http.model.liveclass.event.ClassEvent;
import cn.briretix.yxt.http.model.liveclass.event.LiveExitEvent;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.http.util.oss.OssUtil;
import cn.briretix.yxt.http.util.oss.UploadBatchProgress;
import cn.briretix.yxt.router.RouterManager;
import cn.briretix.yxt.router.homework.AnnotationParams;
import cn.briretix.yxt.util.ObjectUtils;
import cn.briretix.yxt.util.app.YxtAppUtil;
import cn.briretix.yxt.util.file.FileUtils;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.map.MapUtil;
import cn.briretix.yxt.util.sp.MainRecreateGuardSp;
import cn.briretix.yxt.util.string.StringUtil;
import cn.briretix.yxt.util.system.DeviceUtil;
import cn.briretix.yxt.util.system.NetworkUtils;
import cn.briretix.yxt.web.bean.VideoFile;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.jsb.JsbTool;
import cn.briretix.yxt.web.jsb.JsbUtil;
import cn.briretix.yxt.web.url.SingleUrlGetter;
import cn.briretix.yxt.web.url.WebViewParams;

import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.briretix.mp3recorder.MP3Recorder;
import com.briretix.plasoliveclassandroidsdk.ScreenShotService;
import com.briretix.util.SoftKeyboardUtil;
import com.briretix.util.ZIP;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.evtatec.image.picturelib.PictureFrom;
import net.evtatec.image.picturelib.PictureProcess;
import net.evtatec.image.picturelib.exception.CameraOpenException;
import net.evtatec.image.picturelib.listener.OnPicturePickListener;
import net.evtatec.image.picturelib.listener.OnShotListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title 单页面Webview写类
 */
public class SinglePageFragment extends BaseWebViewFragment {

    /**
     * Key looked up in the download metadata object; its presence alone also marks an object as
     * that metadata in isDownloadThreadFileMetaObject.
     */
    private static final String APPRAISE_SYNC_JSON_KEY = "appraiseSync";

    private static final String TAG = SinglePageFragment.class.getCanonicalName();

    /**
     * Moves results back to the thread that created it, which is the thread onCreate runs on, and
     * there runs the matching page callback. Bridge methods and library callbacks post here by
     * message code instead of touching the WebView directly. The fragment is held weakly so a
     * message arriving after the fragment is gone is dropped.
     */
    public class WeakHandler extends Handler {
        WeakReference<SinglePageFragment> weakReference;

        public WeakHandler(SinglePageFragment fragment) {
            weakReference = new WeakReference<SinglePageFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A cleared reference means the fragment was collected; the message is ignored rather
            // than calling into a dead page.
            SinglePageFragment fragment = weakReference.get();
            if (fragment == null)
                return;
            // Codes are the constants declared below; obj carries the payload, a JSON string in
            // most cases, a String[] for mini program results.
            switch (msg.what) {
                case START_RECORD_SUCC:// 开始录音成功
                    JsUtil.exeRecordCallback(webView, fragment.startRecordCb, 0);
                    break;
                case START_RECORD_FAIL:// 开始录音失败
                    JsUtil.exeRecordCallback(webView, fragment.startRecordCb, 1);
                    break;
                case TAKE_PHOTO_SUCCESS:// 拍照成功
                    String imagePath = (String) msg.obj;
                    YXTLog.i(TAG, "Photo path: " + imagePath);
                    try {
                        // An insertImages call leaves insertImageJson with at least the callback
                        // at index 2; insertMultimedia sets it to null so its results fall to the
                        // videoCb branch instead.
                        if (fragment.insertImageJson != null && fragment.insertImageJson.length() > 2) {
                            if (!fragment.cb.isEmpty()) {//choose image success
                                String startEditor = fragment.insertImageJson.get(2).toString();
                                // In editor mode the callback also gets the sizes
                                // CompressImageUtil kept from its last run, joined as a JSON-like
                                // array; for sizes 100 and 200 the builder yields "[100,200]".
                                final int size = CompressImageUtil.list_size.size();
                                StringBuilder list_size = new StringBuilder();
                                list_size.append("[");
                                for (int i = 0; i < size; i++) {
                                    list_size.append(CompressImageUtil.list_size.get(i));
                                    if (i != size - 1) {
                                        list_size.append(",");
                                    }
                                }
                                list_size.append("]");
                                JsUtil.exeWinRecordCallback(webView, startEditor, imagePath, list_size);
                            } else {
                                // Outside editor mode only the image path list goes to the
                                // callback named at index 2; videoCb is cleared so a later result
                                // is not routed to a stale video callback.
                                String insertImageParams = fragment.insertImageJson.get(2).toString();
                                JsUtil.exeWinRecordCallback(webView, insertImageParams, imagePath);
                                videoCb = "";
                            }
                        } else if (!TextUtils.isEmpty(videoCb)) {
                            JsUtil.exeWinRecordCallback(webView, videoCb, imagePath);
                            videoCb = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case STOP_RECORD:// 结束录音
                    // The recorder is stopped here, on the handler thread, before the file path
                    // reaches the page, so the page gets a finished file.
                    mp3Recorder.stop();
                    String filePath = (String) msg.obj;
                    JsUtil.exeWinRecordFileCallback(webView, stopRecordCb, filePath);
                    break;
                case FINISH_EDITOR:// 打卡/提交或保存草稿回调
                    String result = (String) msg.obj;
                    if(!TextUtils.isEmpty(result)){
                        YXTLog.d(TAG, "最终返回结果  " + result);
                    }
                    // A non-empty cb means finishEditor took the punch-clock path and showed
                    // loadingDialog; otherwise the homework upload progress UI is the one to
                    // close.
                    if (!cb.isEmpty()) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }else {
                        HomeworkUploadProgressCoordinator.dismiss();
                    }
                    JsUtil.exeWinRecordCallback(webView, finishEditorCb, result);
                    break;
                case PIGAI_SUCC://批阅回调
                    JsUtil.exeWinPigaiSuccCallback(webView, fragment.pigaiCb, (String) msg.obj);
                    break;

                case DOWNLOAD_SUCC://下载成功后回调
                    // Sends the first homework path as a one-element array string; a path "/x/hw"
                    // becomes ["/x/hw"]. pathList must not be empty here.
                    JsUtil.exeWinRecordCallback(webView, fragment.pigaiCb, "[\"" + pathList.get(0) + "\"]");
                    break;

                case PUBLISH_ANSWER_SUCC://发布答案
                    String uploadResult = (String) msg.obj;
                    JsUtil.exeWinRecordCallback(webView, publishAnswerCb, uploadResult);
                    break;
                case ASSIGN_UPIME:
                    String fastResult = (String) msg.obj;
                    JsUtil.exeWinRecordCallback(webView, recordUpimeCb, fastResult);
                    break;
                case PUNCH_CLOCK:
                    String punchResult = (String) msg.obj;
                    JsUtil.exeWinRecordCallback(webView, recordUpimeCb, punchResult);
                    break;
                case SHARE_SUCCESS:
                    // Resets the shared picture state so the next share starts with no type (-1)
                    // and no image data.
                    type = -1;
                    imageData = "";
                    JsUtil.exeWinRecordCallback(webView, shareCallBack);
                    break;
                case MSG_MINI_PROGRAM_RESULT:
                    // obj is a two-element array: index 1 names the callback, index 0 is the
                    // result handed to it.
                    String[] webResult = (String[]) msg.obj;
                    YXTLog.i(TAG, Arrays.toString(webResult));
                    JsUtil.exeWinRecordCallback(webView, webResult[1], webResult[0]);
                    break;
                case SAVE_INVITE:
                    String json = (String) msg.obj;
                    BaseFragmentUtil.saveInvite(fragment.mContext, json);
                    break;
                case VIDEO_PATH:
                    String videoInfo = (String) msg.obj;
                    YXTLog.d(TAG, "视频上传后，发送给前端的信息--" + videoInfo);
                    // An empty video description returns early, which ends handling the same way a
                    // break would.
                    if (TextUtils.isEmpty(videoInfo)) {
                        return;
                    }
                    if (!TextUtils.isEmpty(videoCb)) {
                        JsUtil.exeWinRecordCallback(webView, videoCb, videoInfo);
                    }
                    break;
                case GO_TO_LANDSPACE://跳转至横屏模式
                    webView.toLandscape();
                    break;
                case GO_TO_PORTRAIT:
                    // No break: this case falls into default, which only breaks, so nothing else
                    // runs.
                    webView.toPortrait();
                default:
                    break;
                // Although placed after default, this label is still matched by its own code; it
                // sends the annex JSON to the stored annex callback and clears videoCb.
                case SUCCESS_INSERT_ANNEX:// 插入附件回调
                    String annexJson = (String) msg.obj;
                    JsUtil.exeWinRecordCallback(webView, fragment.mInsertAnnexCallBack, annexJson);
                    videoCb = "";
                    break;
            }
        }
    }

    /**
     * Set to the host activity in onCreate; used as the Context for files, dialogs, receivers and
     * services.
     */
    public Context mContext;
    public String mZuoyesId;
    /**
     * Last insertImages argument array: [source, directory, callback, optional max count]. Read
     * again by the TAKE_PHOTO_SUCCESS handler.
     */
    public JSONArray insertImageJson;
    public JSONArray downLoadInfoArray;
    public String recordUpimeCb;
    /**
     * Root folder created by startEditor in editor mode; also the fallback directory for
     * insertImages, record and writeCmds.
     */
    public String rootFolderName;
    public String finishEditorCb;
    public String publishAnswerCb;
    public String stopRecordCb;
    public String mLiveConnectCb;
    public JSONArray image_array;

    protected String info_plist;
    protected String videoStatus;
    protected String productId;
    protected String teacherId;

    /**
     * Callback given to startEditor. Its emptiness selects a mode across the class: folder tree
     * versus homework files in startEditor, punch clock versus submission in finishEditor, size
     * list in photo results, and recorder choice in upimeRecorder.
     */
    public String cb = "";
    /**
     * Cleared when requireFullscreen hides the main navigation and set again when it shows it.
     */
    public boolean inmain = true;
    /**
     * When false, the keyboard listener reports height 0 to the page whatever the real keyboard
     * height.
     */
    public boolean inFirstPage = true;
    public boolean needPause = false;
    public LoadingDialog loadingDialog;
    /** The picture a page shares (type, base64 data) and its callback. */
    protected int type;
    protected String imageData;
    protected String shareCallBack;
    public LoadingDialog myDialog;
    public String mScreenShotCb;
    public MP3Recorder mp3Recorder;
    public PictureProcess mPictureProcess;
    protected RelativeLayout mRoot;
    public static final int ANSWER_PIZHU = 4444;
    public static final String PIZHU_SUCC = "pizhu_succ";
    public static final String PI_ZHU = "pizhu";
    public static final String SHAREDIR = "shareDir";
    public static final String SHARE_PICTURE_SUCCESS = "share_picture_success";
    public static final String CLOSE_CHECK_HOMEWORK = "close_check_homework";
    public static final String EXTRA_PIGAI_SYNC_RETURN = "extra_pigai_sync_return";
    public static final String TEACHING_ACTIVE = "teachingActive";
    public static final String COVER = "cover";
    public static final String CAMERA = "cam";
    public static final String HEAD = "head";
    public static final String RCMDS = "rcmds";
    public static final String PRODUCT_ID = "product_id";
    public static final String GO_TO_MARKET_DETAIL = "go_to_market_detail";
    public static final String GOTOMARKET = "go_to_market";
    /**
     * Static, so it is shared by every instance; the native recorder bridge methods forward to it
     * only when it is set, and onDestroy destroys it.
     */
    public static RecordJavaScriptInterface mRecordJavaScriptInterface;
    StringBuilder gifPath;
    SoftKeyboardUtil keyboardUtil;
    protected LocalWebServer localWebServer;
    /**
     * Review duration read from index 7 of the downloadThreadFile arguments and passed to the
     * annotation screen.
     */
    public long pgDuration = 0;
    public String pigaiFileId;
    public String pigaiCb;
    public String pigaiType;
    public String pigaiUrl;
    public String zyId;
    /**
     * Callback taken from the onClose key in launchNewWebView arguments.
     */
    public String webRefreshCb;
    public String videoPath = "";
    public boolean isZYJ;
    public int zyStatus;
    /**
     * Shared by forbidScreenRecord and forbidScreenshot; reapplied to the window after a screen
     * shot finishes or is denied, since capture may lift the restriction.
     */
    private boolean mForbidScreenRecord = false;

    private RecordVideo mRecordVideo;

    /**
     * Time of the last accepted downloadThreadFile call, used for its one-second debounce.
     */
    protected long startTime = 0;
    public String mp3Name;
    /**
     * Static handler used only to delay restoring the screen-record flag after a shot.
     */
    private static Handler mHandler = new Handler();
    /**
     * Message codes for WeakHandler; each value must stay unique since the switch matches on them.
     */
    public static final int START_RECORD_SUCC = 0;
    public static final int START_RECORD_FAIL = 1;
    public static final int STOP_RECORD = 2;
    public static final int TAKE_PHOTO_SUCCESS = 3;
    public static final int FINISH_EDITOR = 4;
    public static final int PIGAI_SUCC = 5;
    public static final int DOWNLOAD_SUCC = 6;
    public static final int PUBLISH_ANSWER_SUCC = 7;
    public static final int ASSIGN_UPIME = 8;//布置任务
    public static final int PUNCH_CLOCK = 10;//打卡
    public static final int SHARE_SUCCESS = 11;//分享成功
    public static final int MSG_MINI_PROGRAM_RESULT = 12;//小程序返回结果
    public static final int SAVE_INVITE = 13;
    public static final int VIDEO_PATH = 257;//录像临时地址
    public static final int GO_TO_LANDSPACE = 273;//跳转至横屏
    public static final int GO_TO_PORTRAIT = 274;//跳转至竖屏
    public static boolean quote = false;
    public String quote_cb = "";
    /**
     * Index of the image to open first in the annotation screen; -1 until downloadThreadFile reads
     * it.
     */
    private int mSelectImgIndex = -1;
    private boolean mNoEvaluation = false;
    protected boolean mIsLivePage = false;   // 判断是否直播的界面
    protected boolean mIsHomeworkPage = false;   // 判断是否是草稿界面
    protected boolean mHasDrafts = false;   // 判断是否有草稿
    private WorkAnnotationBean mCoursewareInfo;
    private Gson mGson;
    private String mWorkPlistPath;
    private String mAnnotationCmd;
    private String mZyDetailId;
    private String mCoursewareCallback;
    private UploadFileWorkResponse mUploadFileWorkResponse;
    private List<String> mAnnotationPictureNames = new ArrayList<>();
    private List<String> mAnnotationPicturePaths = new ArrayList<>();
    /**
     * Both scores stay at -1 unless the download metadata has the matching key, so -1 marks a
     * score the page did not send.
     */
    private float mAnswerSheetTotalScore = -1f;
    private float mAnswerSheetStudentScore = -1f;
    private int mReviseTime;
    private String mName;
    private long mCreateTime;
    private String mApproveDetail;
    /**
     * Passed as the homework root to the answer annotation screen.
     */
    protected String mHomeworkRootPath = "";
    /**
     * Folder of the current draft; set by downloadThreadFile or getAnnotationPictures and read by
     * annotation routing and by the ANSWER_PIZHU result.
     */
    protected String mDraftPath = "";
    private int studentId;
    public String videoLocalPath;

    /**
     * 在批阅结果参数中加入是否批阅下一份的标记
     */
    public static String buildPigaiSuccCallbackParam(String result, int annotateNext) {
        // Adds isAnnotateNext to a result object; {"a":1} with annotateNext 1 gives
        // {"a":1,"isAnnotateNext":1}. Empty input gives "", and text that is not a JSON object
        // comes back unchanged.
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            jsonObject.put("isAnnotateNext", annotateNext);
            return jsonObject.toString();
        } catch (JSONException e) {
            YXTLog.e("SinglePageFragment", "buildPigaiSuccCallbackParam: " + e);
            return result;
        }
    }

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the fragment is created. It receives the user's answer to the screen capture request
     * started from screenShot.
     */
    private final ActivityResultLauncher<Intent> mLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) requireActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // The projection manager is stored in the service's static field so the service can
            // build the projection from the result code and data passed in the intent.
            ScreenShotService.mProjectionManager = mediaProjectionManager;
            Intent intent = new Intent(mContext, ScreenShotService.class);
            intent.putExtra("resultCode", result.getResultCode());
            intent.putExtra("data", result.getData());
            // The receiver is registered before the service starts so its success or failure
            // broadcast cannot arrive unheard.
            registerShotBroadcast();
            // The callback flag chooses the start: false starts a foreground service at once, true
            // starts it one second later with startService.
            ScreenUtil.runWhenScreenshotBlacklistReady(requireActivity(), delayedAfterOemIf -> {
                if (!delayedAfterOemIf) {
                    mContext.startForegroundService(intent);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mContext.startService(intent);
                        }
                    }, 1000);
                }
            }, null);
        } else {
            // On denial the screen-record restriction is put back and the page callback still
            // runs, so the page does not wait for a shot that will never come.
            YXTLog.e(TAG, "Screen shot failed, media projection denied, resultCode=" + result.getResultCode());
            ScreenUtil.setRecordScreen(getActivity(), mForbidScreenRecord);
            JsUtil.exeRecordCallback(webView, mScreenShotCb);
        }
    });

    /**
     * Takes the shot of mRoot with the current projection; results go to mShotListener, failures
     * to handleScreenShotFailed.
     */
    private void performSafeScreenShot() {
        ScreenUtil.safeScreenShot(getActivity(), mRoot, ScreenShotService.mMediaProjection, mShotListener, this::handleScreenShotFailed);
    }

    /**
     * Common failure path: logs, shows a short toast and runs the page callback with no result.
     */
    private void handleScreenShotFailed() {
        YXTLog.e(TAG, "Screen shot failed");
        ToastUtil.showShort(getContext(), R.string.tip_screen_shot_failed);
        JsUtil.exeRecordCallback(webView, mScreenShotCb);
    }

    private void registerShotBroadcast() {
        // Receiver for the service's outcome; either action ends the attempt.
        mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                YXTLog.i(TAG, "onReceive action: " + action);
                if (ScreenShotService.PROJECTION_EGT_SUCCESS.equals(action)) {
                    performSafeScreenShot();
                } else if (ScreenShotService.PROJECTION_GET_FAILED.equals(action)) {
                    handleScreenShotFailed();
                }
                // One-shot: after any action the receiver unregisters itself and stops the
                // service, so each screenShot needs a fresh registration.
                unResigterShotBroadcast();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ScreenShotService.PROJECTION_EGT_SUCCESS);
        intentFilter.addAction(ScreenShotService.PROJECTION_GET_FAILED);
        // From API level 34 a receiver registered at runtime must state whether it is exported, so
        // the flag form is used there.
        if (android.os.Build.VERSION.SDK_INT >= 34) {
            mContext.registerReceiver(mScreenReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mScreenReceiver, intentFilter);
        }
    }

    /**
     * Undoes registerShotBroadcast and stops ScreenShotService; calling it without a prior
     * registration would make unregisterReceiver throw.
     */
    private void unResigterShotBroadcast() {
        mContext.unregisterReceiver(mScreenReceiver);
        mContext.stopService(new Intent(mContext, ScreenShotService.class));
    }

    /**
     * 取消本地视频压缩
     * @param params
     */
    @android.webkit.JavascriptInterface
    public void cancelVideoZip(String params) {
        YXTLog.i(this.TAG, "cancelVideoZip:" + params);
        try {
            // The first element is either the word "close", which stops every compression, or the
            // id of one video to cancel; an empty id does nothing.
            String id = (String) new JSONArray(params).get(0);
            if (TextUtils.equals("close", id)) {
                mRecordVideo.closeAllCompress();
            } else {
                if (TextUtils.isEmpty(id)) return;
                mRecordVideo.cancleCompress(id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            YXTLog.e(this.TAG, e);
        }
    }

    /**
     * Wraps one video in a list because JsbTool builds the page's status JSON from a list.
     */
    private void handlerCompressRsult(VideoFile info) {
        List<VideoFile> list = new ArrayList<>();
        list.add(info);
        String result = JsbTool.getLocalVideoListInfo(list);
        JsUtil.exeWinUpdateZipStatus(webView, result);
    }

    /**
     * Receives recording and compression events from mRecordVideo, configured in onCreate.
     */
    private RecordVideo.Callback mRecordCallback = new RecordVideo.Callback() {

        @Override
        public void onSuccess(VideoFile info) {
            YXTLog.i(TAG, "info:" + info);
            List<VideoFile> list = new ArrayList<>();
            list.add(info);
            // Only a video reported with progress 0, just recorded and not yet compressed, is sent
            // to the page as a new entry.
            if (info.getProgress() == 0) 
                handlerMultiVides(list);
        }

        @Override
        public void onCompressMultiSuccess(List<VideoFile> list) {
        }

        @Override
        public void onCompress(VideoFile info) {
            // 如果压缩队列中出现webview中有的视频的话，会按0-1的数量进行进度回调
            if (webView != null && info != null) {
                // Progress arrives as a percent and the page wants a fraction; 45 becomes 0.45.
                float value = (float) (info.getProgress() * 1.0 / 100);
                JsUtil.exeWinUpdateZipProgress(webView, info.getDestPath(), value);
            }
            // 100 means compression finished and -1 means it ended without success; both send a
            // final status for that video.
            if (info.getProgress() == 100 || info.getProgress() == -1) {
                handlerCompressRsult(info);
            }
        }
    };

    /**
     * Sends the video list JSON to the handler as VIDEO_PATH, which delivers it to videoCb on the
     * handler thread.
     */
    protected void handlerMultiVides(List<VideoFile> list) {
        Message message = new Message();
        message.what = VIDEO_PATH;
        message.obj = JsbTool.getLocalVideoListInfo(list);
        mBaseHandler.sendMessage(message);
    }

    /**
     * Callback for insertMultimedia results; cleared by insertImages and by the handler after use,
     * so its emptiness tells photo results which format to send.
     */
    String videoCb = "";
    public String uploadVideo_cb = "";
    public String uploadVideoParams = "";
    /**
     * Receives picked or shot files from mPictureProcess. Videos go to compression; images are
     * compressed into imagePath and their paths posted as TAKE_PHOTO_SUCCESS.
     */
    OnPicturePickListener mPicturePickListener = new OnPicturePickListener() {

        @Override
        public void onSuccess(List<String> list) {
            if (ObjectUtils.isEmpty(list)) {
                YXTLog.i(TAG, "Image is null.");
                return;
            }
            YXTLog.i(TAG, "Select image success. size: " + list.size());
            String path = list.get(0);
            // The whole pick is treated as video when its first path ends in .mp4, so mixed picks
            // are decided by their first item.
            if (path.endsWith(".mp4") || path.endsWith(".MP4")) {
                solveVideoes(list);

            } else {
                // Filter out pictures with a file size larger than 200M.
                if (FileUtils.hasBigFileInFileList(list, 200 * 1024 * 1024)) {
                    ToastUtil.showShort(mContext, R.string.max_file_size_tip);
                    return;
                }

                // A single .temp file is the camera's shot; it is compressed on its own without
                // the GIF split.
                if (list.size() == 1 && list.get(0).endsWith(".temp")) {
                    CompressImageUtil compressImageUtil = new CompressImageUtil();
                    compressImageUtil.compressImage(mContext, imagePath, list, true,
                            new CompressImageUtil.CompressCallBack() {
                                @Override
                                public void success(String compressResult) {
                                    Message message = new Message();
                                    message.what = TAKE_PHOTO_SUCCESS;
                                    // For insertMultimedia calls the paths are turned into the
                                    // richer description by getPathString; for insertImages they
                                    // are only wrapped in brackets.
                                    if (!videoCb.isEmpty()) {
                                        message.obj = BaseFragmentUtil.getPathString(null, compressResult, "image", 0, 0);
                                    } else {
                                        message.obj = "[" + compressResult + "]";
                                    }
                                    mBaseHandler.sendMessage(message);
                                }
                            });
                } else {
                    // 分离 gif 和普通图片路径
                    List<String> gifPaths = new ArrayList<>();
                    List<String> normalImagePaths = new ArrayList<>();
                    for (String imgPath : list) {
                        if (imgPath.endsWith(".gif") || imgPath.endsWith(".GIF")) {
                            gifPaths.add(imgPath);
                        } else {
                            normalImagePaths.add(imgPath);
                        }
                    }
                    YXTLog.i(TAG, "Split picked images. total=" + list.size()
                            + " gif=" + gifPaths.size() + " normal=" + normalImagePaths.size());

                    // 1. 处理 GIF：复制到 imagePath 并收集路径（JS 需要 ["path1","path2"] 数组格式）
                    gifPath = new StringBuilder();
                    if (!gifPaths.isEmpty()) {
                        int size = gifPaths.size();
                        for (int i = 0; i < size; i++) {
                            // Each GIF gets a random name in imagePath; GIFs are copied rather
                            // than compressed.
                            String gifSave = imagePath + "/" + StringUtil.getRandomId() + ".gif";
                            File gifFile = new File(gifPaths.get(i));
                            // A missing source or destination file is created empty before the
                            // copy; a creation failure is only logged and the copy still runs.
                            if (!gifFile.exists()) {
                                try {
                                    gifFile.createNewFile();
                                } catch (IOException e) {
                                    YXTLog.e(TAG, "Create gif src placeholder failed. path=" + gifPaths.get(i), e);
                                }
                            }
                            File setFile = new File(gifSave);
                            if (!setFile.exists()) {
                                try {
                                    setFile.createNewFile();
                                } catch (IOException e) {
                                    YXTLog.e(TAG, "Create gif dest failed. path=" + gifSave, e);
                                }
                            }
                            // Paths are quoted and comma joined without brackets; two GIFs give
                            // "a.gif","b.gif" (quotes included), and the brackets are added when
                            // the message is built.
                            if (i != size - 1) {
                                gifPath.append("\"" + FileUtils.copyFile3(gifFile, setFile) + "\",");
                            } else {
                                gifPath.append("\"" + FileUtils.copyFile3(gifFile, setFile) + "\"");
                            }
                        }
                    }
                    // 保存 GIF 路径快照
                    String gifPathStr = gifPath.toString();

                    // 2. 普通图片压缩后合并 GIF 路径一起返回给 JS
                    if (!normalImagePaths.isEmpty()) {
                        // The snapshot above is used in the async callback because gifPath is
                        // reassigned by every later pick.
                        CompressImageUtil compressImageUtil = new CompressImageUtil();
                        compressImageUtil.compressImage(mContext, imagePath, normalImagePaths, true,
                                new CompressImageUtil.CompressCallBack() {
                                    @Override
                                    public void success(String compressResult) {
                                        YXTLog.i(TAG, "Compressed image successfully. path: " + compressResult);
                                        String finalResult;
                                        // GIF paths go first, then compressed images; "a.gif" plus
                                        // "b.jpg" becomes "a.gif","b.jpg" before bracketing.
                                        if (!TextUtils.isEmpty(gifPathStr)) {
                                            finalResult = gifPathStr + "," + compressResult;
                                        } else {
                                            finalResult = compressResult;
                                        }
                                        Message message = new Message();
                                        message.what = TAKE_PHOTO_SUCCESS;
                                        if (!videoCb.isEmpty()) {
                                            message.obj = BaseFragmentUtil.getPathString(null, finalResult, "image", 0, 0);
                                        } else {
                                            message.obj = "[" + finalResult + "]";
                                        }
                                        mBaseHandler.sendMessage(message);
                                    }
                                });
                    } else if (!TextUtils.isEmpty(gifPathStr)) {
                        // 只有 GIF 没有普通图片时，直接返回 GIF 路径
                        Message message = new Message();
                        // With GIFs only there is nothing to compress, so the message is posted
                        // directly.
                        message.what = TAKE_PHOTO_SUCCESS;
                        if (!videoCb.isEmpty()) {
                            message.obj = BaseFragmentUtil.getPathString(null, gifPathStr, "image", 0, 0);
                        } else {
                            message.obj = "[" + gifPathStr + "]";
                        }
                        mBaseHandler.sendMessage(message);
                    }
                }
            }

        }

        @Override
        public void onError(Exception e) {
            YXTLog.e(TAG, "OnPicturePickListener: " + e);
            e.printStackTrace();
            // A camera that fails to open gets a dialog; it is shown through runOnUiThread because
            // the listener may be called off the UI thread, and other errors are only logged.
            if (e instanceof CameraOpenException) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToastDialog(mContext, R.string.err_open_camera);
                    }
                });
            }
        }
    };

    /**
     * Result of ScreenUtil's capture. The bitmap is not used here; the page only learns that the
     * shot finished.
     */
    private OnShotListener mShotListener = new OnShotListener() {
        @Override
        public void onSuccess(Bitmap bitmap) {
            // The record-screen flag is restored 200 ms later rather than at once, giving the
            // capture time to complete first.
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScreenUtil.setRecordScreen(getActivity(), mForbidScreenRecord);
                    }
                }, 200);
            }
            YXTLog.i(TAG, "Screen shot success.");
            JsUtil.exeRecordCallback(webView, mScreenShotCb);
        }

        @Override
        public void onFailed(String error) {
            YXTLog.e(TAG, "Screen shot failed, error=" + error);
            ToastUtil.showShort(getContext(), R.string.tip_screen_shot_failed);
            JsUtil.exeRecordCallback(webView, mScreenShotCb);
        }
    };
    private BroadcastReceiver mScreenReceiver;

    public String imagePath;

    /**
     * Starts watching the soft keyboard and reports its height, in dp, to the page; onDestroy
     * stops the observation.
     */
    public void getKeyBoardHeight() {
        keyboardUtil = new SoftKeyboardUtil();
        keyboardUtil.setListener(new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int height, boolean visible) {
                // Pages other than the first always get 0, so their layout is not shifted.
                if (!inFirstPage) {
                    YXTLog.i(TAG, "Is not first page.");
                    JsUtil.exeWinOnKeyboardHeightChanged(webView, 0);
                    return;
                }
                if (visible) {
                    int heightDp = ViewUtil.px2dip(mContext, height);
                    YXTLog.i(TAG, "Soft keybard height: " + heightDp);
                    // Only live and homework pages receive the real height; other pages are told 0
                    // even with the keyboard open.
                    if (mIsLivePage || mIsHomeworkPage) {
                        JsUtil.exeWinOnKeyboardHeightChanged(webView, heightDp);
                    } else {
                        JsUtil.exeWinOnKeyboardHeightChanged(webView, 0);
                    }
                } else {
                    // When the keyboard closes, subclasses that return true from needHideStatusBar
                    // get the status bar hidden again.
                    if (needHideStatusBar()) {
                        ScreenUtil.hideStatusBar(requireActivity());
                    }
                    JsUtil.exeWinOnKeyboardHeightChanged(webView, 0);
                }
            }
        });
        keyboardUtil.observeSoftKeyboard(getActivity());

    }

    //处理所有视频
    public void solveVideoes(List<String> list) {
        // Compressed copies go to a video folder under the first homework path; pathList must not
        // be empty.
        List<VideoFile> videoFiles = new ArrayList<>();
        List<String> dest_uri = new ArrayList<>();
        String destPath = pathList.get(0) + "/video";
        mRecordVideo.setDestPath(destPath);
        for (String sourcePath: list) {
            VideoFile video = mRecordVideo.createVideoFile(sourcePath);
            videoFiles.add(video);
            dest_uri.add(video.getDestPath());
        }
        // The page is told about every video before any compression starts, so it can show entries
        // while progress arrives through onCompress.
        handlerMultiVides(videoFiles);
        for (VideoFile video: videoFiles) {
            mRecordVideo.execute(getActivity(), video);
        }
    }

    /**
     * Arguments: [callback, optional object with topic, title, createTime and isAnswer]. The
     * object is read only when the second element is not a string; MiniNameUtil is reset first so
     * values from an earlier call do not leak in.
     */
    @android.webkit.JavascriptInterface
    public void upimeRecorder(String params) {
        YXTLog.i(TAG, "Params of upimeRecorder: " + params);
        MiniNameUtil.init();
        try {
            JSONArray jsonArray = new JSONArray(params);
            recordUpimeCb = jsonArray.opt(0).toString();
            if (jsonArray.length() >= 2 && !(jsonArray.get(1) instanceof String)) {
                JSONObject param = jsonArray.getJSONObject(1);
                if (param != null) {
                    MiniNameUtil.topic = param.optString("topic");
                    MiniNameUtil.title = param.optString("title");
                    MiniNameUtil.createTime = param.optLong("createTime");
                    MiniNameUtil.isAnswer = param.optBoolean("isAnswer", false);
                }
            }
            // In editor mode the P403 recorder starts with assign and punch-clock flags; otherwise
            // a mini lesson recording starts in a new timestamped folder.
            if (!cb.equals("")) {
                Intent intent = new Intent();
                intent.putExtra("assignUpime", true);
                intent.putExtra("punch_clock", true);
                WebWrapperUtil.startP403Record(mContext, intent);
            } else {
                InsertMiniLessonUtil insert = new InsertMiniLessonUtil(getActivity(), true);
                // The path embeds the literal text groupId followed by a timestamp, and another
                // timestamp as the last folder, so each call gets a new folder.
                String currentPath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/" + "mini" + "/" + "groupId" + System.currentTimeMillis() + "/" + new Date().getTime();
                String miniName = MiniNameUtil.getGongguName(getActivity());
                insert.launchUpimeMiniCourse(currentPath, miniName, 1, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Fetches the work's info plist into mWorkPlistPath so uploadWorkCmdFile can later merge
     * annotation commands into it.
     */
    private void downloadWorkCmdFile(String configUrl) {
        if (TextUtils.isEmpty(configUrl)) {
            YXTLog.w(TAG, "downloadWorkCmdFile skipped, zyInfoPlistUrl empty, zuoyesId=" + mZuoyesId);
            return;
        }
        // The parent folder is derived by cutting at the last separator; "/a/b/info.plist" gives
        // "/a/b". An old file is deleted before the synchronous download replaces it.
        if (FileUtils.createFile(
                mWorkPlistPath.substring(0, mWorkPlistPath.lastIndexOf(File.separator)))) {
            FileUtils.deleteFile(mWorkPlistPath);
            YXTLog.i(TAG, "downloadWorkCmdFile start, zuoyesId=" + mZuoyesId);
            OssUtil.syncDownloadFile(configUrl, mWorkPlistPath, null, true);
        }
    }

    /**
     * Runs after an UploadWorkFileEvent: merges mAnnotationCmd and the upload response into the
     * plist, writes it back, then uploads the plist's folder.
     */
    private void uploadWorkCmdFile() {
        if (TextUtils.isEmpty(mWorkPlistPath)) {
            return;
        }
        try {
            // If the file cannot be written the upload is skipped and the page gets no callback.
            String info = BaseInfoPListUtil.updateCoursewareAnnotationCmds(mWorkPlistPath, mAnnotationCmd, mUploadFileWorkResponse);
            if (!FileUtils.writeFile(mWorkPlistPath, info, false)) {
                return;
            }
            String dir = mWorkPlistPath.substring(0, mWorkPlistPath.lastIndexOf(File.separator));
            ZySendToOSSUtil.uploadSingleFile(mZyDetailId, dir, new OssUtil.SendSucceed() {
                @Override
                public void succeed(String url, String name, ArrayList<Map<String, Object>> sizeList) {
                    // The upload callback may arrive on another thread; the page callback is run
                    // on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            /* 上传作业成功回调到web */
                            String result = mGson.toJson(mUploadFileWorkResponse);
                            JsUtil.exeWinRecordCallback(webView, mCoursewareCallback, result);
                            // Cleared so the callback fires only once per coursewareAnnotation
                            // call.
                            mCoursewareCallback = "";
                        }
                    });
                }

                @Override
                public void fail() {

                }
            });
        } catch (JSONException e) {
            YXTLog.e(TAG, "Update courseware annotation cmds failed. " + e);
        }
    }

    /**
     * Values read from the download metadata; null means the page did not send the key, and
     * goToCheckHomeWork leaves those settings alone.
     */
    private String mAppraiseSyncJsonFromWeb;
    private Boolean mShowMarkWrongQuestionFromWeb;
    private Boolean mPeerPublicFromWeb;

    /**
     * Registered in onCreate and unregistered in onDestroy; a separate object keeps the subscriber
     * methods in a public class.
     */
    private final Object mEventListener = new EventListener();

    /** The page's EventBus handlers (a public class: EventBus calls them by reflection). */
    public class EventListener {

        /**
         * 问卷调查回调
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(ClassEvent classEvent) {
            // Calls the page's popQuestionnaire with the meeting id as a quoted string.
            if (webView != null && classEvent != null) {
                String methods = "javascript:window.popQuestionnaire(" + "\"" + classEvent.getMeetingId() + "\");";
                webView.evaluateJavascript(methods, null);
            }
        }

        /**
         * 多选佣工信息框回调
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(DataCenterMultiSelectEvent event) {
            // Pad files take precedence over phone files; if both are empty the callback gets an
            // empty string.
            DocCenterQuote.setQuote(false);
            Gson gson = new Gson();
            List<FileCommon> select_files = event.getPadFiles();
            List<CommonFileEntity> phone_files = event.getPhoneFiles();
            String result = "";
            if (!ObjectUtils.isEmpty(select_files)) {
                result = gson.toJson(select_files);
            } else if (!ObjectUtils.isEmpty(phone_files)) {
                result = gson.toJson(phone_files);
            }
            JsUtil.exeWinRecordCallback(webView, quote_cb, result);
        }

        /**
         * 手机/平板端上传文件
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(UploadWorkFileEvent event) {
            if (event == null) {
                return;
            }
            // The response is stored first because uploadWorkCmdFile reads it from the field.
            mUploadFileWorkResponse = event.getResult();
            uploadWorkCmdFile();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(LiveExitEvent liveExitEvent) {
            if (liveExitEvent == null) {
                return;
            }
            if (TextUtils.isEmpty(mLiveConnectCb) || webView == null) {
                return;
            }
            // Exit code 4 reports 1 to the page; every other code reports 2.
            if (4 == liveExitEvent.getExitCode()) {
                JsUtil.exeRecordCallback(webView, mLiveConnectCb, 1);
            } else {
                JsUtil.exeRecordCallback(webView, mLiveConnectCb, 2);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(ThirdLinkEvent event) {
            if (event == null) {
                return;
            }
            // The event names its own callback, which runs with an empty result.
            JsUtil.exeWinRecordCallback(webView, event.getCallback(), "");
        }

    }

    /**
     * 作业开放评价是否二次批阅
     */
    public String evaluate_label;
    /**
     * 作业开放评价分数
     */
    public String evaluate_score;
    /**
     * 作业开放评价评语
     */
    public String evaluate_comment;

    /**
     * Routes results by request code: WebView file choosers, answer annotation, picture picking,
     * folder selection, and everything else to the video recorder.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 由 WebView 自行处理的请求
        if (requestCode == 14865) {
            if (webView != null) {
                // Returning when the WebView handled the request skips the super call and the
                // other branches.
                if (webView.onActivityResult(requestCode, resultCode, data)) {
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ANSWER_PIZHU) {
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(answerPizhu_cb)) {
                String pizhuLabel = data.getStringExtra("answer_pizhu_label");
                String videoPath = data.getStringExtra("answer_pizhu_videopath");
                // The label is inserted without quotes, so it must already be a JS literal; cb
                // "x", label true, draft "/d" and video "/v.mp4" give
                // window.__record_callback('x',true,'/d','/v.mp4');.
                webView.evaluateJavascript(String.format("window.__record_callback('%s',%s,'%s','%s');", answerPizhu_cb, pizhuLabel, mDraftPath, videoPath), null);
            }
        } else if (requestCode == PictureProcess.REQUEST_GALLERY
                || requestCode == PictureProcess.REQUEST_CAMERA
                || requestCode == PictureProcess.REQUEST_CROP) {
            // 图片选择/拍照结果
            if (mPictureProcess != null) {
                mPictureProcess.onProcessResult(requestCode, resultCode, data);
            }
        } else if (4096 == requestCode) {
            // 处理 优先选择文件夹操作
            handleSelectedFile(data);
        } else {
            // Any unmatched code, including camera video recording started by insertMultimedia,
            // goes to RecordVideo.
            mRecordVideo.onActivityResult(requestCode, data);
        }
    }

    /**
     * Sets up the state every bridge method relies on; bridge calls made before this would find
     * mBaseHandler and mRecordVideo unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mBaseHandler = new WeakHandler(this);
        mRecordVideo = new RecordVideo();
        // The recorder compresses its output and reports through mRecordCallback; maxLength's unit
        // is defined by RecordVideo.
        mRecordVideo.needCompress()
                .maxLength(5)
                .addCallback(mRecordCallback)
                .setMActivity(getActivity());
        mGson = new Gson();
        mWorkPlistPath = BaseUtil.getInfoPlistTempPath();
        // Must pair with the unregister in onDestroy, or EventBus keeps the listener and its
        // fragment.
        EventBus.getDefault().register(mEventListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        YXTLog.d(TAG, "onResume");

        if (webView != null) {
            webView.forceOnResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        YXTLog.d(TAG, "onPause");
        // In picture-in-picture mode the WebView is not paused, so playback continues in the small
        // window.
        if (mIsCurPipMode){return;}
        if (webView != null) {
            webView.forceOnPause();
        }
    }

    /**
     * Arguments: [file names, optional callback]. The callback is replaced only when present, so
     * an earlier cb stays in force otherwise.
     */
    @android.webkit.JavascriptInterface
    public void startEditor(String params) {
        YXTLog.i(TAG, "Params of startEditor. " + params);
        try {
            JSONArray array = new JSONArray(params);
            if (array.length() > 1) {
                cb = (String) array.get(1);
            }
            JSONArray zyFiles = (JSONArray) array.get(0);
            // Without a callback the names are homework files: the homework folder is created and
            // pathList is rebuilt from scratch with each accepted file.
            if (TextUtils.isEmpty(cb)) {
                String path = FileUtils.getLocalInsertedPath(mContext, "/homework");
                FileUtils.createFile(path);
                pathList.clear();
                for (int i = 0; i < zyFiles.length(); i++) {
                    String name = path + "/" + zyFiles.get(i);
                    // Names that resolve outside the folder, such as "../x", are logged and
                    // skipped.
                    if (!isPathInsideDir(path, name)) {
                        YXTLog.e(TAG, "startEditor: path outside homework folder, name=" + zyFiles.get(i));
                        continue;
                    }
                    FileUtils.createFile(name);
                    pathList.add(name);
                }
            } else {
                String newPath;
                String filesDir = mContext.getFilesDir().getAbsolutePath();
                for (int i = 0; i < zyFiles.length(); i++) {
                    // With a callback the first name becomes the root under the app files folder;
                    // for ["r","cmds"] this creates files/r, files/r/r and files/r/cmds. If the
                    // root escapes the files folder the loop stops and rootFolderName keeps its
                    // previous value.
                    if (i == 0) {
                        newPath = filesDir + "/" + zyFiles.get(0).toString();
                        if (!isPathInsideDir(filesDir, newPath)) {
                            YXTLog.e(TAG, "startEditor: root folder outside files dir, name=" + zyFiles.get(0));
                            break;
                        }
                        rootFolderName = newPath;
                        new File(newPath).mkdirs();
                    }
                    newPath = rootFolderName + "/" + zyFiles.get(i);
                    if (!isPathInsideDir(rootFolderName, newPath)) {
                        YXTLog.e(TAG, "startEditor: folder outside root folder, name=" + zyFiles.get(i));
                        continue;
                    }
                    new File(newPath).mkdirs();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The root path is sent on the UI thread since bridge methods do not run there.
        if (!cb.isEmpty()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JsUtil.exeWinRecordCallback2(webView, cb, rootFolderName);
                }
            });
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator suffix stops
     * "/data/files2" from matching base "/data/files"; the base itself counts as inside. Any
     * IOException gives false.
     */
    private static boolean isPathInsideDir(String baseDir, String path) {
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Callback name stored wrapped in double quotes by record.
     */
    public String startRecordCb;
    /**
     * Callback for the ANSWER_PIZHU result.
     */
    public String answerPizhu_cb;

    /**
     * Insert image or camera pictures.
     *
     * @param params
     */
    @JavascriptInterface
    public void insertImages(String params) {
        YXTLog.i(TAG, "Params of insertImages. " + params);
        ensurePictureProcess();
        YXTLog.d(TAG, "insertImages:" + params);
        try {
            // Arguments: [source, directory key, callback, optional max count]. The array is kept
            // for the photo handler, and videoCb is cleared so the result uses the callback at
            // index 2.
            insertImageJson = new JSONArray(params);
            videoCb = "";
            // An empty key uses the editor root; head, shareDir, cover and teachingActive use
            // fixed folders under the app files folder; any other key is resolved against the
            // homework paths.
            String dirPath = insertImageJson.get(1).toString();
            if (TextUtils.isEmpty(dirPath)) {
                imagePath = rootFolderName + "/";
            } else if (TextUtils.equals(dirPath, HEAD)) {
                imagePath = getContext().getFilesDir().getAbsolutePath() + "/head";
                new File(imagePath).mkdirs();
            } else if (TextUtils.equals(dirPath, SHAREDIR)) {
                imagePath = getContext().getFilesDir().getAbsolutePath() + "/shareDir";
                new File(imagePath).mkdirs();
            } else if (TextUtils.equals(dirPath, COVER)) {
                imagePath = getContext().getFilesDir().getAbsolutePath() + "/cover";
                new File(imagePath).mkdirs();
            } else if (TextUtils.equals(dirPath, TEACHING_ACTIVE)) {
                imagePath = getContext().getFilesDir().getAbsolutePath() + "/teachingActive";
                new File(imagePath).mkdirs();
            } else {
                imagePath = BaseFragmentUtil.resolveMultimediaImagePath(
                        BaseFragmentUtil.ensureHomeworkPathList(mContext, pathList), dirPath);
                if (TextUtils.isEmpty(imagePath)) {
                    YXTLog.e(TAG, "insertImages: image path is empty, dirPath=" + dirPath);
                    return;
                }
            }
            // "cam" shoots one clipped photo; anything else opens the gallery.
            if (insertImageJson.get(0).toString().equals(CAMERA)) {
                mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
                mPictureProcess.setClip(true);
                mPictureProcess.setMaxPictureCount(1);
                mPictureProcess.execute(mPicturePickListener);
            } else {
                mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
                mPictureProcess.setClip(false);
                if (insertImageJson.length() > 3) {
                    // The count must be a JSON integer, since the value is cast to Integer;
                    // without it up to 9 pictures may be chosen.
                    mPictureProcess.setMaxPictureCount((Integer) insertImageJson.get(3));
                } else {
                    mPictureProcess.setMaxPictureCount(9);
                }
                mPictureProcess.execute(mPicturePickListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Makes the picture processor on first use, turned the way the device is held. */
    private void ensurePictureProcess() {
        if (mPictureProcess == null) {
            mPictureProcess = new PictureProcess(this);
            if (DeviceUtil.isPad()) {
                mPictureProcess.setOrientation(6);
            } else {
                mPictureProcess.setOrientation(1);
            }
        }
    }

    /**
     * 插入图片或视频
     */
    @JavascriptInterface
    public void insertMultimedia(String params) {
        YXTLog.i(TAG, "Params of insertMultimedia. " + params);
        ensurePictureProcess();
        try {
            // Arguments: [{source, type, path, pwd}, callback]. Missing source or type keys throw
            // and are caught by the outer handler.
            JSONArray array = new JSONArray(params);
            JSONObject media = array.getJSONObject(0);
            String homeworkPath = null;
            // Cleared so the photo handler sends results to videoCb rather than to an insertImages
            // callback.
            insertImageJson = null;
            videoCb = array.getString(1);
            List<String> homeworkPaths = pathList;
            try {
                homeworkPath = media.getString("path");
            } catch (JSONException e) {
                YXTLog.i(TAG, "There is no path in params. ");
            }
            // A path in the request replaces the current homework paths; if that gives nothing,
            // the current list is made to exist through ensureHomeworkPathList.
            if (!TextUtils.isEmpty(homeworkPath)) {
                homeworkPaths = BaseFragmentUtil.parseHomeworkPath(mContext, homeworkPath);
            }
            if (ObjectUtils.isEmpty(homeworkPaths)) {
                homeworkPaths = BaseFragmentUtil.ensureHomeworkPathList(mContext, pathList);
            }
            String pwd = media.optString("pwd", "");
            // Camera plus video records through RecordVideo; camera plus image shoots one clipped
            // photo into the resolved folder.
            if (media.getString("source").equals(CAMERA)) {
                if (media.getString("type").equals("video")) {
                    if (getActivity() != null) {
                        mRecordVideo.execute(this, mRecordCallback);
                    }
                } else {
                    imagePath = BaseFragmentUtil.resolveMultimediaImagePath(homeworkPaths, pwd);
                    if (TextUtils.isEmpty(imagePath)) {
                        YXTLog.e(TAG, "insertMultimedia: image path is empty, pwd=" + pwd);
                        return;
                    }
                    File imageDir = new File(imagePath);
                    if (!imageDir.exists()) {
                        imageDir.mkdir();
                    }
                    mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
                    mPictureProcess.setClip(true);
                    mPictureProcess.setMaxPictureCount(1);
                    mPictureProcess.execute(mPicturePickListener);
                }
            } else if (media.getString("type").equals("video")) {
                YXTLog.i(TAG, "insertMultimedia: " + media.getString("type"));
                mPictureProcess.setPictureFrom(PictureFrom.VIDEO);
                mPictureProcess.setClip(false);
                // Gallery videos: up to three, limited in length by getVideoMaxDuration.
                mPictureProcess.setVideoMaxMinutes(getVideoMaxDuration());
                mPictureProcess.setMaxPictureCount(3);
                mPictureProcess.execute(mPicturePickListener);
            } else {
                imagePath = BaseFragmentUtil.resolveMultimediaImagePath(homeworkPaths, pwd);
                if (TextUtils.isEmpty(imagePath)) {
                    YXTLog.e(TAG, "insertMultimedia: image path is empty, pwd=" + pwd);
                    return;
                }
                File imageDir = new File(imagePath);
                if (!imageDir.exists()) {
                    imageDir.mkdir();
                }
                mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
                mPictureProcess.setClip(false);
                mPictureProcess.setMaxPictureCount(9);
                mPictureProcess.execute(mPicturePickListener);
            }
        } catch (Exception e) {
            YXTLog.e(TAG, "insertMultimedia: " + e);
        }
    }

    /**
     * Passed unchanged to JsbUtil.
     */
    @JavascriptInterface
    public void deleteFile(String params) {
        JsbUtil.deleteFile(params);
    }

    /**
     * 开始录音
     *
     * @param params
     */
    @JavascriptInterface
    public void startRecord(String params) {
        YXTLog.i(TAG, "Params of startRecord. " + params);
        // Recording starts only if every requested permission is granted; otherwise the page gets
        // no callback.
        XXPermissions.with(this).permission("android.permission.RECORD_AUDIO").request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (allGranted) {
                    record(params);
                }
            }
        });
    }

    /**
     * Arguments: [kind, callback, optional {path}]. mRecordFilePath is cleared first so a failed
     * start leaves no stale path.
     */
    private void record(String params) {
        mRecordFilePath = null;
        try {
            JSONArray array = new JSONArray(params);
            // The callback is stored wrapped in quotes, as mScreenShotCb and mLiveConnectCb are.
            startRecordCb = "\"" + array.get(1).toString() + "\"";
            mp3Name = StringUtil.getRandomId() + ".mp3";
            List<String> recordPaths = pathList;
            if (!ObjectUtils.isOutOfBounds(array, 2)) {
                JSONObject option = array.getJSONObject(2);
                String path = "";
                if (option != null) {
                    path = option.getString("path");
                }
                if (!TextUtils.isEmpty(path)) {
                    recordPaths = BaseFragmentUtil.parseHomeworkPath(mContext, path);
                }
            }
            // A running recorder is stopped and the thread waits 400 ms before a new recorder
            // opens.
            if (mp3Recorder != null && mp3Recorder.isRecording()) {
                YXTLog.i(TAG, "startRecord stop previous recorder");
                mp3Recorder.stop();
                Thread.sleep(400);
            }
            File recordFile;
            // "cmds" records into the second homework path and "rcmds" into the third; any other
            // kind uses the editor root. A short path list throws and reports failure.
            if (array.get(0).equals("cmds")) {
                recordFile = new File(recordPaths.get(1) + File.separator + mp3Name);
            } else if (array.get(0).equals(RCMDS)) {
                recordFile = new File(recordPaths.get(2) + File.separator + mp3Name);
            } else {
                recordFile = new File(rootFolderName + File.separator + mp3Name);
            }
            mRecordFilePath = recordFile.getAbsolutePath();
            mp3Recorder = new MP3Recorder(recordFile);
            mp3Recorder.start();
            mBaseHandler.sendEmptyMessage(START_RECORD_SUCC);
        } catch (Exception e) {
            // Any exception, from parsing, indexing or the recorder, reports START_RECORD_FAIL to
            // the page.
            mBaseHandler.sendEmptyMessage(START_RECORD_FAIL);
            e.printStackTrace();
        }
    }

    /**
     * 结束录音
     *
     * @param params
     */
    @JavascriptInterface
    public void finishRecord(String params) {
        // Arguments: [kind, callback]. Stopping happens in the handler, so the file is complete
        // before its path reaches the page.
        Message message = new Message();
        try {
            JSONArray array = new JSONArray(params);
            stopRecordCb = array.get(1).toString();
            message.obj = resolveFinishRecordPath(array.get(0).toString(), mp3Name, rootFolderName);
            message.what = STOP_RECORD;
            mBaseHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Folder "abc" deletes the homework folder "abc_pizhu" once a submission has uploaded.
     */
    private void deleteAnswerPizhuDraftAfterSubmit(String folderPath) {
        if (TextUtils.isEmpty(folderPath)) {
            return;
        }
        deletePizhuDir(BaseUtil.getHomeworkFolderPath(mContext, folderPath + "_pizhu"));
    }

    /**
     * The suffix check limits deletion to annotation draft folders even if a caller passes another
     * path.
     */
    private static void deletePizhuDir(String dir) {
        // 只删除批注草稿目录
        if (!TextUtils.isEmpty(dir) && dir.endsWith("_pizhu")) {
            YXTLog.i(TAG, "delete pizhu draft " + dir);
            FileUtils.deleteFile(dir, true);
        }
    }

    /**
     * 打卡或提交作业
     *
     * @param params
     */
    @JavascriptInterface
    public void finishEditor(String params) {
        // Two modes chosen by cb. Editor mode: [url, cmds, params, callback] writes the plist and
        // punches the clock. Otherwise: [folder, cmds, submit JSON, callback, optional upload
        // path] writes the plist, uploads, then submits.
        YXTLog.i(TAG, "Params of finishEditor. " + params);
        if (!TextUtils.isEmpty(cb)) {
            // Dismissed by the FINISH_EDITOR message, which is the answer to this request.
            loadingDialog = CustomProgressDialog.getMyDialog(mContext, R.string.punch_clocking, true);
            loadingDialog.show();
            try {
                JSONArray array = new JSONArray(params);
                String url = array.get(0).toString();
                finishEditorCb = (String) array.get(3);
                // writeCmds gives null for empty commands, and that null is passed on.
                punchClock(url, writeCmds((String) array.get(1)), array.get(2).toString());
            } catch (JSONException e) {
                YXTLog.e(TAG, "Parse params exception. " + e);
            }
        } else {
            try {
                JSONArray array = new JSONArray(params);
                finishEditorCb = (String) array.get(3);
                String folderPath = array.get(0).toString();
                String cmds = array.get(1).toString();
                String uploadPath = !ObjectUtils.isOutOfBounds(array, 4) ? array.getString(4) : "";
                String uploadRoot = BaseFragmentUtil.resolveFinishEditorUploadRoot(mContext, uploadPath, folderPath);
                YXTLog.i(TAG, "finishEditor uploadRoot=" + uploadRoot + " folderPath=" + folderPath);
                // A missing or non-folder upload root answers at once with code -9 instead of
                // starting an upload.
                if (TextUtils.isEmpty(uploadRoot) || !new File(uploadRoot).isDirectory()) {
                    YXTLog.e(TAG, "finishEditor invalid uploadRoot, callback fail. folderPath=" + folderPath
                            + " uploadRoot=" + uploadRoot);
                    requireActivity().runOnUiThread(() -> {
                        if (webView != null && !TextUtils.isEmpty(finishEditorCb)) {
                            JsUtil.exeWinRecordCallback(webView, finishEditorCb, "{\"code\" : \"-9\"}");
                        }
                    });
                    return;
                }
                // If the plist cannot be written the page also gets -9 and nothing is uploaded.
                if (!InfoPlistUtil.writeCmds2(cmds, uploadRoot)) {
                    YXTLog.e(TAG, "finishEditor write plist failed, callback fail. uploadRoot=" + uploadRoot);
                    requireActivity().runOnUiThread(() -> {
                        if (webView != null && !TextUtils.isEmpty(finishEditorCb)) {
                            JsUtil.exeWinRecordCallback(webView, finishEditorCb, "{\"code\" : \"-9\"}");
                        }
                    });
                    return;
                }
                // Local file names are replaced from the plist and the progress UI is prepared
                // before upload starts, since the upload reads the prepared folder.
                HomeworkDraftInfoSync.replaceLocalFileNamesFromPlist(uploadRoot, cmds);
                HomeworkUploadProgressCoordinator.prepareFromSubmitEditor(mContext, folderPath, cmds, params, uploadRoot);
                JSONObject submitInfo = new JSONObject(array.get(2).toString());
                String requireUrl = submitInfo.optString("requireUrl");
                String fileId = submitInfo.optString("fileId", "");
                String submitJson = array.get(2).toString();
                ZySendToOSSUtil.initParam(params, uploadRoot, requireActivity(), new OssUtil.SendSucceed() {
                    @Override
                    public void succeed(String url, String name, ArrayList<Map<String, Object>> sizeList) {
                        // The submission uses the uploaded URL and name; the annotation draft is
                        // deleted only after this success.
                        DataService.getService().submitHomeWork2(requireUrl, url, submitJson, name, fileId);
                        deleteAnswerPizhuDraftAfterSubmit(folderPath);
                    }

                    @Override
                    public void fail() {
                        // On failure a toast appears only when there is no network, and the page
                        // gets -9 either way.
                        requireActivity().runOnUiThread(() -> {
                            if (!NetworkUtils.isNetworkConnected(requireContext())) {
                                ToastUtil.showShort(requireContext(), R.string.network_failed);
                            }
                            if (webView != null && !TextUtils.isEmpty(finishEditorCb)) {
                                JsUtil.exeWinRecordCallback(webView, finishEditorCb, "{\"code\" : \"-9\"}");
                            }
                        });
                    }
                });
            } catch (Exception e) {
                YXTLog.e(TAG, "Parse params failed. " + e);
            }
        }
    }

    /**
     * 上传视频
     *
     * @param uploadVideoParams
     */
    @JavascriptInterface
    public void uploadVideo(String uploadVideoParams) {
        YXTLog.d(TAG, "视频上传参数 " + uploadVideoParams);
        // Three routes: an org set to ossvideo uploads to OSS with batch progress; a mode other
        // than POLYV only stores the callback; POLYV uploads directly when a write token exists.
        if (OrgSettingUtil.Companion.getInstance().getOrgSettingResp() != null
                && TextUtils.equals(OrgSettingUtil.Companion.getInstance().getOrgSettingResp().videoProvide, "ossvideo")) {
            try {
                JSONArray array = new JSONArray(uploadVideoParams);
                String localPath = array.optString(0);
                uploadVideo_cb = array.optString(1);
                int expectedTotal = HomeworkUploadProgressCoordinator.parseH5ExpectedTotalFromUploadVideoParams(uploadVideoParams);
                UploadBatchProgress progress = HomeworkUploadProgressCoordinator.onVideoUploadStart(getActivity(), localPath, expectedTotal);
                OssUtil.uploadVideoToOSS(getActivity(), localPath, progress,
                        HomeworkUploadProgressCoordinator.parseAutoGenFileInfoFromUploadVideoParams(uploadVideoParams));
            } catch (JSONException e) {
                YXTLog.e(TAG, e.toString());
            }
            return;
        }
        if (!OrgSettingUtil.Companion.getInstance().getUploadMode().equals("POLYV")) {
            try {
                uploadVideo_cb = new JSONArray(uploadVideoParams).optString(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (DataService.writetoken == null) {
            // Without a token the arguments are kept and a signature is requested; this call
            // uploads nothing itself.
            this.uploadVideoParams = uploadVideoParams;
            DataService.getService().getPolyvSign();
        } else {
            try {
                // Arguments: [local path, callback, ...]; the rest is parsed for generated file
                // info by HomeworkUploadProgressCoordinator.
                JSONArray array = new JSONArray(uploadVideoParams);
                String localPath = array.optString(0);
                uploadVideo_cb = array.optString(1);
                File videoFile = new File(localPath);
                DataService.getService().sendVideoToPolyv(DataService.writetoken, videoFile, DataService.sign,
                        HomeworkUploadProgressCoordinator.parseAutoGenFileInfoFromUploadVideoParams(uploadVideoParams));
            } catch (Exception e) {
                YXTLog.e(TAG, e.toString());
            }
        }
    }

    @JavascriptInterface
    public void upimeBridge_player(String params) {
        try {
            // Arguments: [type, file id]; only type 5 opens the P403 player, other types are
            // ignored.
            JSONArray array = new JSONArray(params);
            int type = (Integer) array.get(0);
            String fileId = array.get(1).toString();
            if (type == 5) {
                Intent intent = new Intent();
                intent.putExtra("P403_COMMON_FILE_ID", fileId);
                WebWrapperUtil.startP403Player(mContext, intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入课堂
     *
     * @param params
     */
    @JavascriptInterface
    public void upimeBridge_launch(String params) {
        YXTLog.i(TAG, "Params of upimeBridge_launch. params: " + params);
        try {
            // The first element is a class object mapped onto ClassInfo. Picture-in-picture is
            // closed before entering a class.
            JSONObject classJson = (JSONObject) new JSONArray(params).get(0);
            ClassInfo classInfo = new Gson().fromJson(classJson.toString(), ClassInfo.class);
            EventBus.getDefault().post(SyncEvent.CLOSE_PICTURE_IN_PICTURE_MODE);
            if (classInfo.taskType == LiveInfoEntityUtil.TASK_TYPE_WEB) {
                YXTLog.i(TAG, "enterFastLive.");
                EnterFastLiveManager.toFastLiveActivity(requireContext(), YxtAppUtil.getOem(), classInfo.myid.toString(),
                        String.valueOf(classInfo.orgId), classInfo.isPreview);
            } else {
                // Non-web tasks go through EnterClassManager; the org id is narrowed to int for
                // ClassParams.
                EnterClassManager.ClassParams classParams = new EnterClassManager.ClassParams((int) classInfo.liveclassOrgId,
                        classInfo.myid.intValue(), classInfo.title, classInfo.taskGen, false, false, false, false);
                YXTLog.i(TAG, "enterClass: params=" + classParams);
                EnterClassManager.Companion.getInstance().enterClass(getActivity(), classParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the request is caught and dropped, so nothing is reported from here.
     */
    private void punchClock(String url, File plistFile, String params) {
        try {
            DataService.getService().punch_clock_request(LoginRespUtil.getToken(), url, plistFile, params);
        } catch (Exception e) {
        }
    }

    /**
     * Writes the command text as info.plist in the editor root and returns that file even if
     * writing failed; empty text returns null.
     */
    private File writeCmds(String cmds) {
        if (cmds.isEmpty()) {
            return null;
        }
        File plistFile = new File(rootFolderName + "/info.plist");
        try {
            FileOutputStream outputStream = new FileOutputStream(plistFile);
            outputStream.write(cmds.getBytes());
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return plistFile;
    }

    /**
     * Arguments: [url, name, callback]; arrays with fewer than three items are ignored. The
     * callback gets "true" or "false".
     */
    @JavascriptInterface
    public void savePhotoToAlbum(String params) {
        YXTLog.i(TAG, "savePhotoToAlbum");
        requireActivity().runOnUiThread(() -> {
            try {
                JSONArray array = new JSONArray(params);
                if (array.length() > 2) {
                    String url = array.getString(0);
                    String name = array.getString(1);
                    String callback = array.getString(2);
                    DownloadPictureUtil.INSTANCE.savePicture(requireActivity(), url, name, success -> {
                        String result = success ? "true" : "false";
                        JsUtil.exeWinRecordCallback(webView, callback, result);
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Finishes the host activity whatever the arguments.
     */
    @Override
    @JavascriptInterface
    public void navigationBack(String params) {
        getActivity().finish();
    }

    /**
     * [true] hides the main navigation by broadcast and [false] shows it. A pending recreate guard
     * is cleared; if it is not returning to the market tab the hide is skipped.
     */
    @JavascriptInterface
    public void requireFullscreen(String params) {
        YXTLog.i(TAG, "requireFullscreen" + params);
        try {
            Boolean fullscreen = (Boolean) new JSONArray(params).get(0);
            if (Boolean.TRUE.equals(fullscreen)) {
                if (MainRecreateGuardSp.isPending()) {
                    if (!MainRecreateGuardSp.isReturnToMarket()) {
                        YXTLog.i(TAG, "requireFullscreen: skip main na hide, not return to market tab");
                        MainRecreateGuardSp.clear();
                        return;
                    }
                    MainRecreateGuardSp.clear();
                }
                inmain = false;
                getActivity().sendBroadcast(new Intent("main na hide"));
            } else {
                inmain = true;
                getActivity().sendBroadcast(new Intent("main na show"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zips srcPath into zipPath and submits the archive; if no archive was produced a send error
     * toast is shown instead.
     */
    public void ZipFile(String srcPath, String zipPath, String params) {
        ZIP.ZipFolder(srcPath, zipPath);
        File zipFile = new File(zipPath);
        if (zipFile.exists()) {
            try {
                YXTLog.d(TAG, "ZipFile 压缩包的size为 " + zipFile.length());
                YXTLog.d(TAG, "ZipFile后，执行submitHomeWork");
                DataService.getService().submitHomeWork(LoginRespUtil.getToken(), zipPath, params);
            } catch (Exception e) {
                YXTLog.d(TAG, "ZipFile运行报错" + e.toString());
                e.printStackTrace();
            }
        } else {
            ToastUtil.showShort(mContext, R.string.send_error);
        }
    }

    /**
     * Closes the global appraise loading only while it is showing and the activity is still alive.
     */
    @JavascriptInterface
    public void finishAppraiseNextLoading(String params) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(() -> {
                if (!AppraiseGlobalLoading.isShowing()) {
                    return;
                }
                AppraiseGlobalLoading.dismiss();
            });
        }
    }

    /**
     * [1] or any positive number forbids recording; [0] or [""] allows it.
     */
    @android.webkit.JavascriptInterface
    public void forbidScreenRecord(String params) {
        YXTLog.i(TAG, "Is forbid screen record in Webview player. " + params);
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(params);
            String temp = jsonArray.get(0).toString();
            // An empty value counts as 0, so the restriction is lifted.
            int forbid = TextUtils.isEmpty(temp) ? 0 : Integer.parseInt(temp);
            mForbidScreenRecord = forbid > 0;
            ScreenUtil.setRecordScreen(getActivity(), mForbidScreenRecord);
        } catch (JSONException e) {
            YXTLog.e(TAG, "Forbid screen recording errors. " + e);
        }
    }

    /**
     * Same flag and rule as forbidScreenRecord; both calls write mForbidScreenRecord.
     */
    @android.webkit.JavascriptInterface
    public void forbidScreenshot(String params) {
        YXTLog.i(TAG, "Is forbid screen shot in Webview player. " + params);
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(params);
            String temp = jsonArray.get(0).toString();
            int forbid = TextUtils.isEmpty(temp) ? 0 : Integer.parseInt(temp);
            mForbidScreenRecord = forbid > 0;
            ScreenUtil.setRecordScreen(getActivity(), mForbidScreenRecord);
        } catch (JSONException e) {
            YXTLog.e(TAG, "Forbid screen shot errors. " + e);
        }
    }

    /**
     * Argument: [callback]. The callback is stored quoted; a parse error leaves the previous
     * callback and capture still goes ahead.
     */
    @android.webkit.JavascriptInterface
    public void screenShot(String params) {
        YXTLog.i(TAG, "screenShot params" + params);
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(params);
            if (jsonArray.length() <= 0) {
                return;
            }
            mScreenShotCb = "\"" + jsonArray.get(0).toString() + "\"";
        } catch (JSONException e) {
            YXTLog.e(TAG, "JSON exception on screenShot. " + e);
        }
        /* Start the real screen shot. */
        if (mRoot == null) {
            // Without a root view there is nothing to capture, so the failure path answers the
            // page.
            YXTLog.e(TAG, "Screen shot failed, root view null");
            handleScreenShotFailed();
            return;
        }
        // The last lambda asks for media projection through mLauncher, whose result arrives in the
        // launcher callback; if that request cannot be made, the page is told the shot failed.
        ScreenUtil.startScreenShotAfterAllowingCapture(requireActivity(), mRoot, ScreenShotService.mMediaProjection, mShotListener, this::handleScreenShotFailed, () -> ScreenUtil.requestMediaProjectionPermission(requireActivity(), mLauncher, () -> ScreenUtil.notifyScreenShotFailed(this.requireActivity(), this.webView, this.mScreenShotCb)));
    }

    /**
     * Delegates to BaseJsbUtil with the root view.
     */
    @JavascriptInterface
    public void saveScreenShot(String params) {
        BaseJsbUtil.saveScreenShot(requireActivity(), mRoot, params);
    }

    /**
     * 下载批阅所需的作业文件
     *
     * @param params
     */
    @JavascriptInterface
    public void downloadThreadFile(String params) {
        // Arguments: [files, url, type, unused here, work id, file id, callback, duration, label,
        // score, comment, unused here, status, student id, video status, extra object]. Downloads
        // the files unless a draft already exists, then opens the matching review screen.
        YXTLog.i(TAG, "Params of downloadThreadFile: " + params);
        MiniNameUtil.init();
        try {
            JSONArray array = new JSONArray(params);
            String type = array.optString(2);
            // Types that open annotation are ignored when repeated within a second of the last
            // accepted call.
            if (shouldDebounceDownloadThreadFile(type) && System.currentTimeMillis() - startTime <= 1000) {
                YXTLog.w(TAG, "downloadThreadFile ignore duplicate within 1s type=" + type);
                return;
            }
            // Only accepted calls move startTime, so a burst is measured from its first call.
            startTime = System.currentTimeMillis();
            image_array = null;
            // Images are collected as the OSS paths of entries with type img; no images leaves
            // image_array null.
            JSONArray files = new JSONArray(array.get(0).toString());
            int length = files.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject file = (JSONObject) files.get(i);
                    if (file.optString("type").equals("img")) {
                        if (image_array == null) {
                            image_array = new JSONArray();
                        }
                        image_array.put(file.opt("ossPath"));
                    }
                }
            }
            downLoadInfoArray = new JSONArray(array.get(0).toString());
            mAppraiseSyncJsonFromWeb = extractAppraiseSyncFromParamsRoot(array);
            mShowMarkWrongQuestionFromWeb = extractShowMarkWrongQuestionFromParamsRoot(array);
            mPeerPublicFromWeb = extractPeerPublicFromParamsRoot(array);
            pigaiUrl = array.get(1).toString();
            pigaiType = array.get(2).toString();
            zyId = array.get(4).toString();
            pigaiFileId = array.get(5).toString();
            pigaiCb = array.get(6).toString();
            evaluate_label = array.optString(8, "0");
            evaluate_score = array.optString(9, "");
            evaluate_comment = array.optString(10, "");
            // Missing values default to label "0", empty score and comment, status 12 and student
            // 0.
            zyStatus = array.optInt(12, 12);
            studentId = array.optInt(13);
            if (array.length() >= 16) {
                // The extra object at index 15 sets names and selection for the annotation screen;
                // each score is updated only when its key is present.
                JSONObject extraInfo = array.optJSONObject(15);
                if (extraInfo != null) {
                    MiniNameUtil.topic = "";
                    MiniNameUtil.title = extraInfo.optString("homeworkTitle");
                    MiniNameUtil.studentName = extraInfo.optString("studentName");
                    MiniNameUtil.createTime = extraInfo.optLong("createTime");
                    mSelectImgIndex = extraInfo.optInt("selectImgIndex");
                    mNoEvaluation = extraInfo.optBoolean("noEvaluation");
                    if (extraInfo.has("answerSheetScore")) {
                        mAnswerSheetTotalScore = (float) extraInfo.optDouble("answerSheetScore");
                    }
                    if (extraInfo.has("studentAnswerSheetScore")) {
                        mAnswerSheetStudentScore = (float) extraInfo.optDouble("studentAnswerSheetScore");
                    }
                }
            }
            if (array.length() >= 15) {
                videoStatus = array.optString(14);
            }
            // Read with getLong, so a present but non-numeric duration aborts the call through the
            // outer catch.
            if (array.length() > 7) {
                pgDuration = array.getLong(7);
            }
            myDialog = CustomProgressDialog.getMyDialog(mContext, R.string.loading, true);
            if (myDialog != null && !myDialog.isShowing()) {
                myDialog.show();
            }
            // Without a file id the files go into the first homework path; with one they go into a
            // draft folder named work id, underscore, file id, e.g. 12_34.
            if (TextUtils.isEmpty(pigaiFileId)) {
                mDraftPath = pathList.get(0);
                BaseFragmentUtil.downloadSourceFile(mDraftPath, downLoadInfoArray, mDownloadFileListener);
            } else {
                mDraftPath = BaseUtil.getHomeworkFolderPath(mContext, zyId + "_" + pigaiFileId);
                mHasDrafts = FileUtils.isExist(mDraftPath + File.separator + "info.plist");
                // An existing info.plist means a draft; the download is skipped and routing
                // happens at once, as in mDownloadFileListener.onSuccess: no type answers, pizhu
                // annotates, any other type posts DOWNLOAD_SUCC.
                if (mHasDrafts) {
                    myDialog.dismiss();
                    if (TextUtils.isEmpty(pigaiType)) {
                        answerCheckHomeWork();
                        return;
                    }
                    if (pigaiType.equals(PI_ZHU)) {
                        goToCheckHomeWork();
                    } else {
                        mBaseHandler.sendEmptyMessage(DOWNLOAD_SUCC);
                    }
                } else {
                    BaseFragmentUtil.downloadSourceFile(mDraftPath, downLoadInfoArray, mDownloadFileListener);
                }
            }
        } catch (Exception e) {
            YXTLog.e(TAG, "Parse params exception on downloadThreadFile. " + e);
        }
    }

    /**
     * Empty type and pizhu are debounced; other types run every time.
     */
    private static boolean shouldDebounceDownloadThreadFile(String type) {
        return TextUtils.isEmpty(type) || PI_ZHU.equals(type);
    }

    /**
     * The value may be an object, a string or another type; each comes back as text, and a missing
     * key gives null.
     */
    private static String extractAppraiseSyncFromParamsRoot(JSONArray array) {
        JSONObject meta = findDownloadThreadFileMetaObject(array);
        if (meta != null && meta.has(APPRAISE_SYNC_JSON_KEY)) {
            try {
                Object appraiseSync = meta.opt(APPRAISE_SYNC_JSON_KEY);
                if (appraiseSync instanceof JSONObject) {
                    return ((JSONObject) appraiseSync).toString();
                }
                if (appraiseSync instanceof String) {
                    return (String) appraiseSync;
                }
                if (appraiseSync != null) {
                    return appraiseSync.toString();
                }
            } catch (Exception e) {
                YXTLog.e("SinglePageFragment", "extractAppraiseSyncFromParamsRoot: " + e);
            }
        }
        return null;
    }

    /**
     * Returns null rather than false when the key is absent, so the annotation screen keeps its
     * own default.
     */
    private static Boolean extractShowMarkWrongQuestionFromParamsRoot(JSONArray array) {
        JSONObject meta = findDownloadThreadFileMetaObject(array);
        if (meta != null && meta.has("showMarkWrongQuestion")) {
            return meta.optBoolean("showMarkWrongQuestion");
        }
        return null;
    }

    private static Boolean extractPeerPublicFromParamsRoot(JSONArray array) {
        JSONObject meta = findDownloadThreadFileMetaObject(array);
        if (meta != null && meta.has("peerPublic")) {
            boolean peerPublic = meta.optBoolean("peerPublic");
            YXTLog.i(TAG, "downloadThreadFile peerPublic=" + peerPublic);
            return peerPublic;
        }
        return null;
    }

    /**
     * 优先取第 16 个参数，否则从后往前查找带有批阅配置的对象
     */
    private static JSONObject findDownloadThreadFileMetaObject(JSONArray array) {
        // Prefers index 15 if it carries a metadata key; otherwise scans from the end, so the last
        // matching object wins. In a 14-item array with peerPublic in item 13, the scan finds item
        // 13.
        if (array == null) {
            return null;
        }
        JSONObject meta = null;
        if (array.length() >= 16) {
            meta = array.optJSONObject(15);
            if (meta != null && !isDownloadThreadFileMetaObject(meta)) {
                meta = null;
            }
        }
        if (meta != null) {
            return meta;
        }
        for (int i = array.length() - 1; i >= 0; i--) {
            if (array.opt(i) instanceof JSONObject) {
                JSONObject candidate = array.optJSONObject(i);
                if (candidate != null && isDownloadThreadFileMetaObject(candidate)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * An object counts as metadata if it has any of the three keys.
     */
    private static boolean isDownloadThreadFileMetaObject(JSONObject object) {
        return object.has(APPRAISE_SYNC_JSON_KEY) || object.has("showMarkWrongQuestion") || object.has("peerPublic");
    }

    /**
     * 课件批注
     *
     * @param params
     */
    @JavascriptInterface
    public void coursewareAnnotation(String params) {
        // Argument: one object with topic, file ids, plist URLs, callback, cmd, ids, statistics,
        // revise time and student name. Opens courseware annotation, either new or built from a
        // server copy.
        YXTLog.i(TAG, "Params of coursewareAnnotation. " + params);
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONArray(params).getJSONObject(0);
            if (jsonObject == null) {
                return;
            }
            String topic = jsonObject.optString("topic", "");
            String fileId = jsonObject.optString("fileId", "");
            String fileUrl = jsonObject.optString("fileUrl", "");
            String infoPlistUrl = jsonObject.optString("infoPlistUrl", "");
            String zyInfoPlistUrl = jsonObject.optString("zyInfoPlistUrl", "");
            mCoursewareCallback = jsonObject.optString("callB", "");
            mAnnotationCmd = jsonObject.optString("cmd", "");
            mZyDetailId = jsonObject.optString("zyDetailId", "");
            mZuoyesId = jsonObject.optString("zuoyesId", "");
            // Empty statistics clear the courseware info so an earlier call's value is not reused.
            String statistics = jsonObject.optString("cwStatistics", "");
            if (TextUtils.isEmpty(statistics)) {
                mCoursewareInfo = null;
            } else {
                mCoursewareInfo = mGson.fromJson(statistics, WorkAnnotationBean.class);
            }
            mReviseTime = jsonObject.optInt("reviseTime");
            MiniNameUtil.studentName = jsonObject.optString("studentName", "");
            // cmd is itself a JSON array whose index 2 is the group id; getAnnotationPictures sets
            // mDraftPath and mHasDrafts, which the branch below reads.
            if (!TextUtils.isEmpty(mAnnotationCmd)) {
                getAnnotationPictures(String.valueOf(new JSONArray(mAnnotationCmd).getLong(2)));
            }
            // A work without a file id first fetches its plist so later annotation commands can be
            // merged and uploaded.
            if (TextUtils.isEmpty(fileId)) {
                downloadWorkCmdFile(zyInfoPlistUrl);
            }
            // A local draft opens directly, marked new only when there is no file id; no file id
            // means a new book; otherwise the server copy is fetched.
            if (mHasDrafts) {
                createCoursewareAnnotation(topic, fileId, fileUrl, TextUtils.isEmpty(fileId));
            } else if (TextUtils.isEmpty(fileId)) {
                createCoursewareAnnotation(topic, fileId, fileUrl, true);
            } else {
                updateCoursewareAnnotation(fileId, infoPlistUrl, mDraftPath);
            }
        } catch (JSONException e) {
            YXTLog.e(TAG, "Parsing params failed on coursewareAnnotation. " + e);
        }
    }

    /**
     * Builds annotation parameters for a mini book and routes to the review screen without
     * expecting a result.
     */
    private void createCoursewareAnnotation(String topic, String fileId, String fileUrl, boolean isNewMiniBook) {
        AnnotationParams annotationParams = new AnnotationParams();
        annotationParams.setHomeworkId(mZuoyesId);
        annotationParams.setPlistPath(mDraftPath);
        annotationParams.setCoursewareAnnotation(true);
        annotationParams.setCoursewareInfo(mCoursewareInfo);
        annotationParams.setHasDrafts(mHasDrafts);
        annotationParams.setWorkReviseTime(mReviseTime);
        annotationParams.setWorkFileUrl(fileUrl);
        annotationParams.setMiniBookAnnotation(true);
        annotationParams.setShowStudentName(true);
        annotationParams.setMiniBookName(topic);
        annotationParams.setMiniBookGroupId(fileId);
        annotationParams.setNewMiniBook(isNewMiniBook);
        // Drafts use the current time; new books pass 0.
        annotationParams.setMiniBookCreateTime(mHasDrafts ? System.currentTimeMillis() : 0);
        annotationParams.setMiniBookImageNameList(mAnnotationPictureNames);
        annotationParams.setMiniBookImagePathList(mAnnotationPicturePaths);
        RouterManager.routeTo("/homework/CheckHomeWorkActivity", "annotation", annotationParams);
    }

    /**
     * Fetches file info and plist content, writes the plist into path and lets FunctionUtil
     * rebuild the images before opening annotation.
     */
    private void updateCoursewareAnnotation(String fileId, String infoPlistPath, String path) {
        DataService.getService().getMiniBookInfo(fileId, infoPlistPath, new DataService.GetFileInfoResult() {
            @Override
            public void miniBoookInfo(String fileInfo, String plistContent) {
                if (TextUtils.isEmpty(fileInfo)) {
                    return;
                }
                try {
                    JSONObject infoJson = new JSONObject(fileInfo);
                    mName = infoJson.optString("name");
                    mApproveDetail = infoJson.optString("approveDetail");
                    mCreateTime = infoJson.optLong("createTime");
                    String plistPath = path + File.separator + "info.plist";
                    // The plist is written before processInfoPlist reads it from plistPath.
                    FileUtils.writeFile(plistPath, plistContent, false);
                    FunctionUtil.processInfoPlist(getActivity(), path, infoPlistPath, plistPath,
                            new FunctionUtil.ModifyMiniBook() {
                                @Override
                                public void succeed(List<String> imagePaths, List<String> imageNames) {
                                    AnnotationParams annotationParams = new AnnotationParams();
                                    annotationParams.setHomeworkId(mZuoyesId);
                                    annotationParams.setPlistPath(mDraftPath);
                                    annotationParams.setCoursewareAnnotation(true);
                                    annotationParams.setCoursewareInfo(mCoursewareInfo);
                                    annotationParams.setHasDrafts(mHasDrafts);
                                    annotationParams.setVideoStatus(mApproveDetail);
                                    annotationParams.setWorkReviseTime(mReviseTime);
                                    annotationParams.setMiniBookAnnotation(true);
                                    annotationParams.setShowStudentName(true);
                                    annotationParams.setMiniBookName(mName);
                                    annotationParams.setMiniBookGroupId(fileId);
                                    annotationParams.setNewMiniBook(false);
                                    // Drafts use the current time; otherwise the server's create
                                    // time is kept.
                                    annotationParams.setMiniBookCreateTime(mHasDrafts ? System.currentTimeMillis() : mCreateTime);
                                    annotationParams.setMiniBookImageNameList(imageNames);
                                    annotationParams.setMiniBookImagePathList(imagePaths);
                                    RouterManager.routeTo("/homework/CheckHomeWorkActivity", "annotation", annotationParams);
                                }

                                @Override
                                public void fail() {

                                }
                            });
                } catch (Exception e) {
                    YXTLog.e(TAG, "Parsing fileIdMessage failed on updateCoursewareAnnotation. " + e);
                }
            }

            @Override
            public void fail() {

            }
        });
    }

    /**
     * Copies homework images into the annotation folders first, then opens annotation for a result
     * under ANSWER_PIZHU, handled in onActivityResult.
     */
    protected void answerCheckHomeWork() {
        processImage();
        AnnotationParams annotationParams = new AnnotationParams();
        annotationParams.setHomeworkId("");
        annotationParams.setPlistPath(mDraftPath);
        annotationParams.setHomeworkRootPath(mHomeworkRootPath);
        annotationParams.setHasDrafts(mHasDrafts);
        annotationParams.setVideoStatus(videoStatus);
        annotationParams.setAnswerPiZhu(true);
        annotationParams.setAnswerPiZhuVideoPath(videoLocalPath);
        RouterManager.routeResultTo("/homework/CheckHomeWorkActivity", "annotation", annotationParams, this, ANSWER_PIZHU);
    }

    /**
     * Opens review annotation with all values gathered by downloadThreadFile; the two optional
     * flags are set only when the page sent them.
     */
    private void goToCheckHomeWork() {
        AnnotationParams annotationParams = new AnnotationParams();
        annotationParams.setHomeworkId(zyId);
        annotationParams.setHasDrafts(mHasDrafts);
        annotationParams.setVideoStatus(videoStatus);
        annotationParams.setPlistPath(mDraftPath);
        if (!pathList.isEmpty()) {
            annotationParams.setWebHomeworkRootPath(pathList.get(0));
        }
        annotationParams.setImagePathList(image_array != null ? image_array.toString() : null);
        annotationParams.setPiZhuFileId(pigaiFileId);
        annotationParams.setPiZhuUrl(pigaiUrl);
        annotationParams.setZYJ(isZYJ);
        annotationParams.setPiZhuDuration(pgDuration);
        annotationParams.setZyStatus(zyStatus);
        annotationParams.setSelectImgIndex(mSelectImgIndex);
        annotationParams.setStudentId(studentId);
        annotationParams.setNeedEvaluation(mNoEvaluation);
        annotationParams.setEvaluateLabel(evaluate_label);
        annotationParams.setEvaluateScore(evaluate_score);
        annotationParams.setEvaluateComment(evaluate_comment);
        annotationParams.setAnswerSheetTotalScore(mAnswerSheetTotalScore);
        annotationParams.setAnswerSheetStudentScore(mAnswerSheetStudentScore);
        annotationParams.setShowStudentName(true);
        annotationParams.setAppraiseSyncJson(mAppraiseSyncJsonFromWeb);
        if (mShowMarkWrongQuestionFromWeb != null) {
            annotationParams.setShowMarkWrongQuestion(mShowMarkWrongQuestionFromWeb);
        }
        if (mPeerPublicFromWeb != null) {
            annotationParams.setPeerPublic(mPeerPublicFromWeb);
        }
        RouterManager.routeTo("/homework/CheckHomeWorkActivity", "annotation", annotationParams);
    }

    // 把作业图片拷贝到批注目录
    private void processImage() {
        // Reads cmds and rcmds from info_plist. An image already annotated (listed in rcmds) is
        // copied from the homework rcmds folder to the draft; others are copied from the cmds
        // folder into the homework rcmds folder and, without drafts, into the draft too.
        try {
            JSONObject plist = new JSONObject(info_plist);
            JSONArray cmds = plist.getJSONArray("cmds");
            // Draft images take precedence when the draft cmds folder holds any files.
            File cmdsDir = new File(pathList.get(0) + "/cmds");
            if (!TextUtils.isEmpty(mDraftPath)) {
                File draftCmdsDir = new File(mDraftPath + "/cmds");
                File[] draftFiles = draftCmdsDir.isDirectory() ? draftCmdsDir.listFiles() : null;
                if (draftFiles != null && draftFiles.length > 0) {
                    cmdsDir = draftCmdsDir;
                }
            }
            JSONArray rcmds = plist.getJSONArray(RCMDS);
            List<String> annotatedNames = new ArrayList<>();
            if (rcmds.length() != 0) {
                for (int i = 0; i < rcmds.length(); i++) {
                    JSONArray cmd = rcmds.getJSONArray(i);
                    // For rcmds entries with code 207, the name is the first item of element 4,
                    // cut to its second slash segment: "rcmds/a.png" gives "a.png".
                    if (cmd.getInt(1) == 207) {
                        String name = cmd.getJSONArray(4).getString(0);
                        if (name.contains("/")) {
                            name = name.split("/")[1];
                        }
                        annotatedNames.add(name);
                    }
                }
            }
            if (cmdsDir.isDirectory()) {
                File[] files = cmdsDir.listFiles();
                if (files != null && files.length != 0) {
                    // Only cmds entries with code 201 are considered; their name is the first item
                    // of element 4.
                    for (int i = 0; i < cmds.length(); i++) {
                        JSONArray cmd = cmds.getJSONArray(i);
                        if (cmd.getInt(1) == 201) {
                            String name = cmd.getJSONArray(4).getString(0);
                            // Existing draft files are not overwritten.
                            if (annotatedNames.contains(name)) {
                                if (!TextUtils.isEmpty(mDraftPath)) {
                                    File source = new File(pathList.get(0) + "/rcmds" + File.separator + name);
                                    File target = new File(mDraftPath + "/rcmds" + File.separator + name);
                                    if (source.exists() && !target.exists()) {
                                        FileUtils.copyFileUsingFileChannels(source, target);
                                    }
                                }
                            } else {
                                File image = FileUtils.getFileByName(files, name);
                                if (image != null) {
                                    FileUtils.copyFileUsingFileChannels(image,
                                            new File(pathList.get(0) + "/rcmds" + File.separator + image.getName()));
                                    if (!mHasDrafts && !TextUtils.isEmpty(mDraftPath)) {
                                        File target = new File(mDraftPath + "/rcmds" + File.separator + image.getName());
                                        if (!target.exists()) {
                                            FileUtils.copyFileUsingFileChannels(image, target);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            YXTLog.d(TAG, "processImage:" + e);
        }
    }

    /**
     * Argument: one JSON string with package, folder and file ids, source way and expiry. If
     * parsing fails the request stays null and is still passed to download.
     */
    @android.webkit.JavascriptInterface
    public void downloadCourseOrVideo(String params) {
        LocalCacheRequest localCacheRequest = null;
        try {
            JSONArray jsonArray = new JSONArray(params);
            String data = jsonArray.get(0).toString();
            JSONObject jsonObject = new JSONObject(data);
            String packageId = jsonObject.optString("xfgId");
            String packageName = jsonObject.optString("dirId");
            String folderId = jsonObject.optString("fileId");
            int courseID = jsonObject.optInt("packageId");
            int sourceWay = jsonObject.optInt("sourceWay");
            String originLCFileCommonId = jsonObject.optString("originLCFileCommonId");
            long expireTime = jsonObject.optLong("expireTime");
            localCacheRequest = new LocalCacheRequest(packageId
                    , packageName, folderId, sourceWay, null, originLCFileCommonId, expireTime, courseID);
        } catch (JSONException e) {
            YXTLog.e(TAG, "JSON exception on screenShot. " + e);
        }
        // Success and failure are shown as toast dialogs; the page gets no callback.
        LocalCacheUtil.getInstance().download(localCacheRequest, new LocalCacheUtil.OnStartDownloadListener() {
            @Override
            public void onStartSuccess() {
                ToastUtil.showToastDialog(getContext(), R.string.download_toast_file_added);
            }

            @Override
            public void onStartFailed(String msg) {
                ToastUtil.showToastDialog(getContext(), R.string.network_failed);
            }
        });
    }

    /**
     * Argument: one object with camera, meetingId, orgId and cb. Ids arrive as strings; a
     * non-numeric id throws and is only logged.
     */
    @JavascriptInterface
    public void openLiveConnectClassWindow(String params) {
        YXTLog.i(TAG, "openLiveConnectClassWindow params: " + params);
        try {
            JSONArray array = new JSONArray(params);
            if (array.length() <= 0) {
                YXTLog.e(TAG, "openLiveConnectClassWindow params error: " + params);
                return;
            }
            JSONObject jsonObject = array.getJSONObject(0);
            boolean camera = jsonObject.optBoolean("camera");
            int meetingId = Integer.parseInt(jsonObject.optString("meetingId"));
            int orgId = Integer.parseInt(jsonObject.optString("orgId"));
            // Stored quoted; the LiveExitEvent subscriber uses it to report how the class ended.
            mLiveConnectCb = "\"" + jsonObject.optString("cb") + "\"";
            EnterClassManager.ClassParams classParams = new EnterClassManager.ClassParams(orgId, meetingId, "", 0, false,
                    true, camera, false);
            YXTLog.i(TAG, "enterClass: params=" + classParams);
            EnterClassManager.Companion.getInstance().enterClass(getActivity(), classParams);
        } catch (Exception e) {
            YXTLog.e(TAG, "Exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void copyToClipboard(String params) {
        StringResUtil.copyTextToClipboard(mContext, TAG, params);
    }

    /**
     * Points mDraftPath at the mini book folder for the group and sets mHasDrafts from its
     * info.plist.
     */
    private void getAnnotationPictures(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        mDraftPath = FileUtils.getLocalInsertedPath(mContext, "/minibook" + File.separator + groupId);
        String plistPath = mDraftPath + File.separator + "info.plist";
        mHasDrafts = FileUtils.isExist(plistPath);
        // Both lists are emptied first, so no draft leaves empty lists.
        if (!ObjectUtils.isEmpty(mAnnotationPictureNames)) {
            mAnnotationPictureNames.clear();
        }
        if (!ObjectUtils.isEmpty(mAnnotationPicturePaths)) {
            mAnnotationPicturePaths.clear();
        }
        if (mHasDrafts) {
            // With a draft, the names come from its plist, and each non-empty name maps to the
            // rcmds folder of the draft.
            mAnnotationPictureNames = BaseInfoPListUtil.getImageNamesFromPlist(FileUtils.readFile2(plistPath));
            if (!ObjectUtils.isEmpty(mAnnotationPictureNames)) {
                mAnnotationPicturePaths = new ArrayList<>();
                for (String name : mAnnotationPictureNames) {
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    mAnnotationPicturePaths.add(mDraftPath + "/rcmds" + File.separator + name);
                }
            }
        }
    }

    /**
     * Argument: [{cb}]. A null list from the cache is sent as an empty list.
     */
    @JavascriptInterface
    public void getAllCacheInfo(String params) {
        try {
            JSONArray array = new JSONArray(params);
            if (array.length() <= 0) {
                YXTLog.e(TAG, "getAllCacheInfo params error: " + params);
                return;
            }
            String cacheCb = array.getJSONObject(0).optString("cb");
            LocalCacheUtil.getInstance().getAllCacheInfo(new LocalCacheUtil.OnGetCacheInfoListener() {
                @Override
                public void onGetCacheInfo(List<LocalCacheInfo> list) {
                    List<LocalCacheInfo> cacheInfos = list == null ? new ArrayList<>() : list;
                    JsUtil.exeWinRecordCallbackFromBgThread(requireActivity(), webView, cacheCb, cacheInfos);
                }
            });
        } catch (JSONException e) {
            YXTLog.e(TAG, "getAllCacheInfo error: " + e.getMessage());
        }
    }

    /**
     * Argument: [{cb}]. Answers {"status":0,"serverPath":...} when the server started and
     * {"status":1} otherwise.
     */
    @JavascriptInterface
    public void getLocalServerStatus(String params) {
        try {
            JSONArray array = new JSONArray(params);
            if (array.length() <= 0) {
                YXTLog.e(TAG, "getLocalServerStatus params error: " + params);
                return;
            }
            String statusCb = array.getJSONObject(0).optString("cb");
            Map<String, Object> status = new HashMap<>();
            if (isServerStarted) {
                status.put("status", 0);
                status.put("serverPath", LocalWebServer.getServerPath());
            } else {
                status.put("status", 1);
            }
            JSONObject result = MapUtil.mapToJSONObject(status);
            JsUtil.exeWinRecordCallbackFromBgThread(requireActivity(), webView, statusCb, result);
        } catch (JSONException e) {
            YXTLog.e(TAG, "getLocalServerStatus error: " + e.getMessage());
        }
    }

    /**
     * Creates the server on first use and starts it only if not running; isServerStarted changes
     * only when the start listener reports.
     */
    @JavascriptInterface
    public void startLocalServer(String params) {
        if (localWebServer == null) {
            localWebServer = new LocalWebServer();
        }
        if (!localWebServer.isRunning()) {
            localWebServer.startServer(mContext, new LocalWebServer.onServerStartListener() {
                @Override
                public void onStart() {
                    isServerStarted = true;
                }

                @Override
                public void onFailed() {
                    isServerStarted = false;
                }
            });
        }
    }

    @JavascriptInterface
    public void stopLocalServer(String params) {
        stopLocalServer();
    }

    /**
     * Dropping the instance means the next start builds a new server.
     */
    public void stopLocalServer() {
        if (localWebServer != null) {
            localWebServer.stopServer();
            isServerStarted = false;
            localWebServer = null;
        }
    }

    /**
     * Falls back to getContext when mContext is not set; nothing loads without a context or
     * WebView.
     */
    public void loadProductDetail(String id) {
        Context context = mContext;
        if (context == null) {
            context = getContext();
        }
        if (context != null && webView != null) {
            String url = SingleUrlGetter.shopFragmentNewDetail(context, id);
            webView.loadUrl(url);
        }
    }

    /**
     * Opens a new web activity whose URL is built from the parsed app type and query; nothing
     * opens if parsing fails.
     */
    @JavascriptInterface
    public void launchNewWebView(String params) {
        YXTLog.i(TAG, "launchNewWebView " + params);
        WebViewParams webViewParams = parseLaunchNewWebViewParams(params);
        if (webViewParams != null) {
            String url = SingleUrlGetter.commonWebViewUrl(webViewParams);
            CommonWebFragment.Companion.launchActivityFrom(requireActivity(), url);
        }
    }

    /**
     * appType and onClose are removed and all other keys become the query;
     * {"appType":"a","onClose":"c","id":5} gives type a, query {id=5} and webRefreshCb "c". A
     * missing appType or onClose returns null.
     */
    private WebViewParams parseLaunchNewWebViewParams(String params) {
        try {
            JSONObject jsonObject = new JSONArray(params).getJSONObject(0);
            String appType = jsonObject.getString("appType");
            jsonObject.remove("appType");
            webRefreshCb = jsonObject.getString("onClose");
            jsonObject.remove("onClose");
            Map<String, Object> query = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                query.put(key, jsonObject.get(key));
            }
            return new WebViewParams(appType, query);
        } catch (Exception e) {
            YXTLog.e(TAG, "parseLaunchNewWebViewParams parse params error");
            return null;
        }
    }

    /**
     * Subclasses return true to have the status bar hidden again when the keyboard closes.
     */
    protected boolean needHideStatusBar() {
        return false;
    }

    /**
     * Stops recording, closes the global loading, stops keyboard observation, destroys the shared
     * recorder interface, deletes the temporary plist folder, unregisters EventBus and stops the
     * local server before super.
     */
    @Override
    public void onDestroy() {
        if (mp3Recorder != null) {
            if (mp3Recorder.isRecording()) {
                YXTLog.i(TAG, "onDestroy stop recorder");
                mp3Recorder.stop();
            }
        }
        /* Hide the global loading dialog. */
        AppraiseGlobalLoading.dismiss();
        if (keyboardUtil != null) {
            keyboardUtil.unobserverSoftBoard(getActivity());
        }
        if (mRecordJavaScriptInterface != null) {
            mRecordJavaScriptInterface.destroy();
        }
        // Deletes the whole folder holding mWorkPlistPath, using the same parent-path cut as
        // downloadWorkCmdFile.
        FileUtils.deleteFile(mWorkPlistPath.substring(0, mWorkPlistPath.lastIndexOf(File.separator)));
        EventBus.getDefault().unregister(mEventListener);
        stopLocalServer();
        super.onDestroy();
    }

    /**
     * Set by the local server start listener and cleared by stopLocalServer; read by
     * getLocalServerStatus.
     */
    protected boolean isServerStarted = false;

    /**
     * Completes downloadThreadFile: closes the loading dialog and routes by pigaiType like the
     * draft branch. A failure only closes the dialog.
     */
    protected DownloadFileManager.DownloadListener mDownloadFileListener = new DownloadFileManager.DownloadListener() {
        @Override
        public void onSuccess() {
            myDialog.dismiss();
            if (TextUtils.isEmpty(pigaiType)) {
                answerCheckHomeWork();
                return;
            }
            if (pigaiType.equals(PI_ZHU)) {
                goToCheckHomeWork();
            } else if (mBaseHandler != null) {
                mBaseHandler.sendEmptyMessage(DOWNLOAD_SUCC);
            }
        }

        @Override
        public void onFailed(int code, DownloadFileBean bean) {
            YXTLog.e(TAG, "Download review files failed, code=" + code);
            if (myDialog != null) {
                myDialog.dismiss();
            }
        }

        @Override
        public void onProgress(Integer progress) {

        }
    };

    /**
     * The three native recorder methods forward to the static mRecordJavaScriptInterface and do
     * nothing when it is not set.
     */
    @android.webkit.JavascriptInterface
    public void startNativeRecorder(String params) {
        if (mRecordJavaScriptInterface != null) {
            mRecordJavaScriptInterface.startNativeRecorder(params);
        }
    }

    @android.webkit.JavascriptInterface
    public void pauseNativeRecorder(String params) {
        if (mRecordJavaScriptInterface != null) {
            mRecordJavaScriptInterface.pauseNativeRecorder(params);
        }
    }
    @android.webkit.JavascriptInterface
    public void stopNativeRecorder(String params) {
        if (mRecordJavaScriptInterface != null) {
            mRecordJavaScriptInterface.stopNativeRecorder(params);
        }
    }

}
