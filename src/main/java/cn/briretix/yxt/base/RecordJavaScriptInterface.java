/*
 * Connects a web page's JavaScript calls to a native MP3 recorder and reports each outcome to page
 * callbacks. Every bridge call stores its raw JSON array in mRecorderParams, and the handler
 * re-parses the first element into a RecordBean to find the callback names. Starting resolves an
 * Activity and requests RECORD_AUDIO on the UI thread. Once it is granted, record() creates a
 * timestamped file and starts recording. Every result is posted as a Message to WeakHandler, which
 * calls the success or failure JavaScript callback on whichever of the WebView or the wrapper was
 * supplied.
 */
package cn.briretix.yxt.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.briretix.yxt.http.model.liveclass.RecordBean;
import cn.briretix.yxt.util.file.FileUtils;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.jsb.JsbUtil;
import cn.briretix.yxt.web.wrapper.IWebViewWrapper;

import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.briretix.mp3recorder.MP3Recorder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordJavaScriptInterface {
    private static final String TAG = RecordJavaScriptInterface.class.getSimpleName();
    /**
     * Permission list given to XXPermissions; recording needs only the audio permission.
     */
    private final String[] mPermissions = {"android.permission.RECORD_AUDIO"};
    private final Context mContext;
    /**
     * Exactly one of mWebView and mIWebView is non-null, depending on which constructor ran; every
     * callback path checks mWebView first.
     */
    private final WebView mWebView;
    private final IWebViewWrapper mIWebView;
    private MP3Recorder mp3Recorder;
    /**
     * Absolute path of the current recording, set only by record(); the stop path and the
     * RECORD_STOP handler both read it, and it stays set after the file is deleted.
     */
    private String mp3Name;
    public WeakHandler mHandler;
    /**
     * Overwritten by every start, pause and stop call, so the handler always uses the callbacks of
     * the most recent call; when it is empty, record() does nothing and the handler drops every
     * message.
     */
    private String mRecorderParams;
    private volatile boolean mDestroyed;

    public RecordJavaScriptInterface(Context context, WebView webView) {
        mContext = context;
        mIWebView = null;
        mWebView = webView;
        mHandler = new WeakHandler(context);
    }

    public RecordJavaScriptInterface(Context context, IWebViewWrapper iWebView) {
        mContext = context;
        mIWebView = iWebView;
        mWebView = null;
        mHandler = new WeakHandler(context);
    }

    @JavascriptInterface
    public void startNativeRecorder(String params) {
        YXTLog.i(TAG, "startNativeRecorder: " + params);
        // Stored before the activity check so the failure path still has an onFailed callback to
        // report to.
        mRecorderParams = params;
        Activity activity = resolveActivity();
        // A missing, finishing or destroyed activity cannot host the permission dialog, so the
        // page gets a NO_PERMISSION failure (status 1).
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            YXTLog.w(TAG, "startNativeRecorder: activity unavailable, activity=" +
                    (activity == null ? "null" : activity.getClass().getSimpleName()) +
                    ", isFinishing=" + (activity != null && activity.isFinishing()) +
                    ", isDestroyed=" + (activity != null && activity.isDestroyed()) +
                    ", context=" + (mContext != null ? mContext.getClass().getSimpleName() : "null"));
            notifyPermissionDenied();
            return;
        }
        YXTLog.d(TAG, "startNativeRecorder: request permission on " + activity.getClass().getSimpleName());
        // Posted to the UI thread because JavaScript interface methods are invoked on a WebView
        // background thread.
        activity.runOnUiThread(() -> requestRecordPermission(activity));
    }

    private void requestRecordPermission(Activity activity) {
        XXPermissions.with(activity)
                .permission(mPermissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        YXTLog.d(TAG, "requestRecordPermission: onGranted, allGranted=" + all +
                                ", permissions=" + permissions);
                        // A partial grant counts as a denial; with a single permission requested,
                        // recording starts only when all is true.
                        if (all) {
                            record();
                        } else {
                            notifyPermissionDenied();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        YXTLog.d(TAG, "requestRecordPermission: onDenied, doNotAskAgain=" + never +
                                ", permissions=" + permissions);
                        notifyPermissionDenied();
                    }
                });
    }

    /**
     * Tries mContext first, then the WebView's context, then the wrapper view's context, and
     * returns the first Activity found, or null.
     */
    private Activity resolveActivity() {
        Activity activity = findActivity(mContext);
        if (activity != null) {
            return activity;
        }
        if (mWebView != null) {
            activity = findActivity(mWebView.getContext());
            if (activity != null) {
                return activity;
            }
        }
        if (mIWebView != null && mIWebView.getView() != null) {
            return findActivity(mIWebView.getView().getContext());
        }
        return null;
    }

    /**
     * Unwraps ContextWrapper layers recursively through getBaseContext, so a ContextThemeWrapper
     * around an Activity yields that Activity, and a non-wrapper, non-Activity context yields
     * null.
     */
    private Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    private void notifyPermissionDenied() {
        if (mHandler != null) {
            Message message = new Message();
            message.what = RecordState.RECORD_START_FAILED;
            // The fail code travels as Message.obj; the handler turns it back into an int with
            // toString and parseInt and passes it to parseFail.
            message.obj = RecordFailCode.NO_PERMISSION;
            mHandler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void pauseNativeRecorder(String params) {
        YXTLog.i(TAG, "pauseNativeRecorder: " + params);
        mRecorderParams = params;
        if (mp3Recorder != null) {
            mp3Recorder.pause();
        }
        if (mHandler != null) {
            // RECORD_PAUSE reaches the handler but triggers no page callback.
            mHandler.sendEmptyMessage(RecordState.RECORD_PAUSE);
        }
    }


    @JavascriptInterface
    public void stopNativeRecorder(String params) {
        YXTLog.i(TAG, "stopNativeRecorder: " + params);
        mRecorderParams = params;
        if (mp3Recorder != null) {
            mp3Recorder.stop();
        }

        if (mHandler == null) {
            return;
        }

        // If no recording was ever started, the page receives a NO_FILE failure (status 3) through
        // the failure callback.
        if (TextUtils.isEmpty(mp3Name)) {
            Message message = new Message();
            message.what = RecordState.RECORD_START_FAILED;
            message.obj = RecordFailCode.NO_FILE;
            mHandler.sendMessage(message);
            return;
        }

        File mp3File = new File(mp3Name);
        // This check also catches a second stop: the previous RECORD_STOP already deleted the file
        // while mp3Name still points to it.
        if (!mp3File.exists()) {
            Message message = new Message();
            message.what = RecordState.RECORD_START_FAILED;
            message.obj = RecordFailCode.NO_FILE;
            mHandler.sendMessage(message);
            return;
        }

        // Carries no obj; the handler reads mp3Name itself when the message is processed.
        mHandler.sendEmptyMessage(RecordState.RECORD_STOP);

    }

    @JavascriptInterface
    public void writeLog(String params) {
        JsbUtil.writeLog(params);
    }

    /**
     * 开始录音
     */
    public void record() {
        // Without parameters from startNativeRecorder, this returns without any callback to the
        // page.
        if (mDestroyed || TextUtils.isEmpty(mRecorderParams)) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(mRecorderParams);
            // Only the first array element is used; an empty array throws here and is reported as
            // NO_RECORD.
            RecordBean recordBean = new Gson().fromJson(jsonArray.get(0).toString(), RecordBean.class);
            if (recordBean == null) {
                return;
            }

            if (mp3Recorder != null && mp3Recorder.isRecording()) {
                mp3Recorder.stop();
                if (!TextUtils.isEmpty(mp3Name)) {
                    FileUtils.deleteFile(new File(mp3Name));
                }
            }
            // Unique per millisecond, for example <filesDir>/1234567890.mp3, inside app-private
            // storage.
            mp3Name = mContext.getFilesDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".mp3";
            YXTLog.i(TAG, "mp3Name: " + mp3Name);
            mp3Recorder = new MP3Recorder(new File(mp3Name));
            mp3Recorder.start();
            if (mHandler != null) {
                // Sent only after start() returns without throwing.
                mHandler.sendEmptyMessage(RecordState.RECORD_START_SUCCESS);
            }
        } catch (Exception e) {
            // Any exception from parsing, creating or starting is reported as NO_RECORD (status
            // 2), and an existing recorder is stopped.
            if (mHandler != null) {
                Message message = new Message();
                message.what = RecordState.RECORD_START_FAILED;
                message.obj = RecordFailCode.NO_RECORD;
                mHandler.sendMessage(message);
            }
            if (mp3Recorder != null) {
                mp3Recorder.stop();
            }
            e.printStackTrace();
        }
    }

    /**
     * 将录音状态回调给网页
     */
    public class WeakHandler extends Handler {

        /**
         * Holds the context weakly so that queued messages do not keep it alive; once it has been
         * collected, messages are dropped.
         */
        WeakReference<Context> weakReference;

        public WeakHandler(Context context) {
            weakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Context context = weakReference.get();
            if (context == null || TextUtils.isEmpty(mRecorderParams)) {
                return;
            }

            // Callbacks are resolved when the message is handled, not when it is sent. A JSON
            // error leaves recordBean null, and the message is then dropped.
            RecordBean recordBean = null;
            try {
                JSONArray jsonArray = new JSONArray(mRecorderParams);
                recordBean = new Gson().fromJson(jsonArray.get(0).toString(), RecordBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (recordBean==null){
                return;
            }

            Map<String, Object> writeMap = new HashMap<>();
            // Stays 0 for messages without obj; only failure messages carry a fail code.
            int state = 0;
            if (msg.obj != null) {
                state = Integer.parseInt(msg.obj.toString());
            }
            switch (msg.what) {
                case RecordState.RECORD_START_FAILED:
                    parseFail(state, recordBean.getOnFailed());
                    break;
                case RecordState.RECORD_PAUSE:
                    break;
                case RecordState.RECORD_START_SUCCESS:
                    if (mWebView != null) {
                        // Start success calls onSuccess with an empty JSON object.
                        JsUtil.exeWinRecordCallback(mWebView, recordBean.getOnSuccess(), "{}");
                    } else if (mIWebView != null) {
                        JsUtil.exeWinRecordCallback(mIWebView, recordBean.getOnSuccess(), "{}");
                    }
                    break;
                case RecordState.RECORD_STOP:
                    // Sends {duration, data}, where data is the whole file in Base64, to onSuccess
                    // and then deletes the file, so the recording exists only until stop has been
                    // reported.
                    writeMap.put("duration", FileUtils.getFileVideoDuration(mp3Name));
                    File file = new File(mp3Name);
                    String data = FileUtils.fileToBase64(file);
                    writeMap.put("data", data);
                    if (mWebView != null) {
                        JsUtil.exeWinRecordCallback(mWebView, recordBean.getOnSuccess(), new JSONObject(writeMap).toString());
                    } else if (mIWebView != null) {
                        JsUtil.exeWinRecordCallback(mIWebView, recordBean.getOnSuccess(), new JSONObject(writeMap).toString());
                    }
                    //录音结束，删除录音文件。
                    FileUtils.deleteFile(file);
                    break;
            }
        }
    }

    /**
     * Maps a fail code to a status and a localized message; for example, NO_FILE (3) gives
     * {"status":3,"message":...}. An unmatched code sends an empty object to the callback.
     */
    private void parseFail(int state, String callback) {
        Map<String, Object> writeMap = new HashMap<>();
        switch (state) {
            case RecordFailCode.NO_PERMISSION:
                writeMap.put("status", 1);
                writeMap.put("message", mContext.getResources().getString(R.string.need_open_record_permission));
                break;
            case RecordFailCode.NO_RECORD:
                writeMap.put("status", 2);
                writeMap.put("message", mContext.getResources().getString(R.string.no_record));
                break;
            case RecordFailCode.NO_FILE:
                writeMap.put("status", 3);
                writeMap.put("message", mContext.getResources().getString(R.string.no_record_file));
                break;
        }

        if (mWebView != null) {
            JsUtil.exeWinRecordCallback(mWebView, callback, new JSONObject(writeMap));
        } else if (mIWebView != null) {
            JsUtil.exeWinRecordCallback(mIWebView, callback, new JSONObject(writeMap));
        }
    }

    /**
     * @Description 关闭录音
     */
    public void destroy() {
        mDestroyed = true;
        // Stops only a recorder that is still recording, then drops pending messages so no
        // callback reaches the page after destroy.
        if (mp3Recorder != null && mp3Recorder.isRecording()) {
            mp3Recorder.stop();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sent as Message.obj with RECORD_START_FAILED; parseFail reports the same numbers to the page
     * as status.
     */
    public interface RecordFailCode {
        int NO_PERMISSION = 1;
        int NO_RECORD = 2;
        int NO_FILE = 3;
    }

    /**
     * Message.what values that WeakHandler switches on.
     */
    public interface RecordState {
        int BASE = 0;
        int RECORD_START_SUCCESS = 1;
        int RECORD_START_FAILED = 2;
        int RECORD_PAUSE = 3;
        int RECORD_STOP = 4;
    }
}
