/*
 * Runs a recording lesson whose UI is an embedded Flutter fragment, and passes that UI's events on
 * to a host IMiniLessonListener. During init the activity subscribes to two MessageCenter
 * channels, builds the fragment from getUpimeParams, and then recovers the listener. The listener
 * is kept both in the Globals singleton and in a ViewModel, so it survives recreation after a
 * configuration change. Finish, draft, content-change and close events always reach the listener
 * through getSafeListener, which reads the ViewModel copy first. onDestroy removes the
 * subscriptions and clears the global listener only when the activity is really finishing.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import cn.briretix.Globals;
import cn.briretix.bridge.msg.CtrlMessageKey;
import cn.briretix.bridge.msg.ExecEventMessage;
import cn.briretix.bridge.msg.Message;
import cn.briretix.bridge.msg.MessageCenter;
import cn.briretix.bridge.msg.MessageKey;
import cn.briretix.bridge.msg.MessageObserver;
import cn.briretix.bridge.msg.MiniLessonMessage;
import cn.briretix.server.req.control.ExecStateRequest;
import cn.briretix.server.req.dealtool.ImageToMsgRequest;
import cn.briretix.server.req.dealtool.RecordCourseRequest;
import cn.briretix.upime.IMiniLessonListener;
import cn.briretix.upime.IMiniLessonListener2;
import cn.briretix.upime.LessonInfo;
import cn.briretix.upime.UpimeConfig;
import cn.briretix.upime.UpimeObject;

import com.briretix.plasoliveclassandroidsdk.skin.SkinHelper;
import com.briretix.plasoliveclassandroidsdk.util.CommUtil;
import com.briretix.plasoliveclassandroidsdk.view.v2.MiniLessonControlBar;
import com.briretix.plasoliveclassandroidsdk.view.v2.PenSelectPopupWindow;
import com.briretix.plogger.upime.UpimeLog;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own MessageObserver: registerCommands subscribes this instance, so type 2003
 * messages arrive in onMessage, while exec events go to the lambda in initObserver.
 */
public class MiniLessonActivity extends BaseUpimeActivity implements MessageObserver {
    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    private String TAG = this.getClass().getSimpleName();
    public static final String EXTRA_LESSON_INFO = "lesson_info";
    public static final String LESSON_FILE_NAME = "filename";
    public static final String LESSON_DURATION = "duration";
    public static final String LESSON_COVERNAME = "covername";
    public final static int MODE_MINI = 1;
    /**
     * Intent keys read by initExtra; a missing mode defaults to MODE_MINI and a missing record
     * type defaults to RECORD_TYPE_AUDIO.
     */
    public static final String EXTRA_MODE = "extra_mode";
    public static final String EXTRA_RECORD_ID = "extra_record_id";
    public static final String EXTRA_TOPIC = "extra_topic";
    public static final String EXTRA_SAVE_PATH = "extra_save_path";
    public static final String EXTRA_RECORD_TYPE = "extra_record_type";
    public static final String EXTRA_FRAGMENT_DATA = "fragment data class";

    private int startMode;
    private String recordId;
    private String courseName;
    private String savePath;

    private final int RECORD_TYPE_AUDIO = 1;
    private final int RECORD_TYPE_VIDEO = 2;

    private int recordType;
    /**
     * Taken during init so that onFinishLesson can log whether the process id or the Globals
     * instance has changed since the activity started.
     */
    private int initPid;
    private int initGlobalsId;

    protected FrameLayout flPdfContainer;
    protected FrameLayout flContent;
    MiniLessonControlBar controlBar;

    /**
     * Outlives configuration-change recreation and carries the listener across it; Globals alone
     * may lose the listener.
     */
    private MiniLessonViewModel viewModel;

    @Override
    protected void init(@Nullable Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Window features must be requested before setContentView, so this order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mini_lesson);

        flPdfContainer = findViewById(R.id.flPdfContainer);
        flContent = findViewById(R.id.fl_content);
        controlBar = findViewById(R.id.statusbar);

        // Adds the 2003 subscription handled by onMessage; unregisterCommands in onDestroy removes
        // this and the initObserver subscription together.
        registerCommands();

        // The toolbar id is ignored by the override; the fragment is built only when upimeFragment
        // is still null.
        setupBaseUpimeUI(R.id.fl_toolbar, R.id.fl_container_w);
        initObserver();

        viewModel = new ViewModelProvider(this).get(MiniLessonViewModel.class);

        // The ViewModel survives recreation; put its listener back into Globals if that lost it
        if (viewModel.listener != null && Globals.INSTANCE.getMiniLessonListener() == null) {
            UpimeLog.i(TAG, "Init: Restoring global listener from ViewModel after recreation.");
            Globals.INSTANCE.setMiniLessonListener(viewModel.listener);
        }

        // The return value is dropped; the call copies a listener found only in Globals into the
        // ViewModel, so the check below sees it.
        getSafeListener();

        // Without a listener no finish, draft or close event could reach the host, so the activity
        // shows a notice and closes instead of running a session that leads nowhere.
        if (viewModel == null || viewModel.listener == null) {
            UpimeLog.e(TAG, "FATAL: Listener could not be recovered, likely due to process death. Finishing activity.");
            Toast.makeText(this, R.string.mini_lesson_interrupted, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        initPid = android.os.Process.myPid();
        initGlobalsId = System.identityHashCode(Globals.INSTANCE);
        UpimeLog.i(TAG, "init: isH264EncoderSupport=" + isH264EncoderSupport() + ", pid=" + initPid + ", Globals@" + initGlobalsId + ", listenerInViewModel=" + (viewModel.listener != null) + ", globalListenerNow=" + (Globals.INSTANCE.getMiniLessonListener() != null));
    }

    @Nullable
    private IMiniLessonListener getSafeListener() {
        if (viewModel != null && viewModel.listener != null) {
            return viewModel.listener;
        }
        IMiniLessonListener listenerFromGlobals = Globals.INSTANCE.getMiniLessonListener();
        if (listenerFromGlobals != null) {
            UpimeLog.i(TAG, "getSafeListener: Caching listener from Globals into ViewModel.");
            if (viewModel != null) {
                viewModel.listener = listenerFromGlobals;
                return viewModel.listener;
            }
            return listenerFromGlobals;
        }
        UpimeLog.w(TAG, "getSafeListener: Listener is null in both ViewModel and Globals.");
        return null;
    }

    /**
     * Scans every codec and returns true on the first encoder whose lowercased name contains "avc"
     * or "h264"; for example "c2.android.avc.encoder" matches. Decoders and empty names are
     * skipped, and the result is only logged in init.
     */
    private boolean isH264EncoderSupport() {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        int numberOfCodecs = mediaCodecList.getCodecInfos().length;
        for (int i = 0; i < numberOfCodecs; i++) {
            MediaCodecInfo mediaCodecInfo = mediaCodecList.getCodecInfos()[i];
            String codecName = mediaCodecInfo.getName();
            boolean isEncoder = mediaCodecInfo.isEncoder();
            UpimeLog.i(TAG, "codec name: " + codecName + " , isEncoder: " + isEncoder);
            if (isEncoder) {
                if (!TextUtils.isEmpty(codecName)) {
                    boolean isAVCEncoder = codecName.toLowerCase().contains("avc") || codecName.toLowerCase().contains("h264");
                    if (isAVCEncoder) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void initObserver() {
        // Handles exec events sent on control key 3000; each event code is mapped to one activity
        // action, and unknown codes are ignored.
        MessageCenter.INSTANCE.subscribe(this, (msg, from) -> {
            if (msg instanceof ExecEventMessage) {
                int eventCode = ((ExecEventMessage) msg).getEventCode();
                Map<String, Object> lessonInfo = ((ExecEventMessage) msg).getLessonInfo();
                switch (eventCode) {
                    // 17 ends the lesson without closing, 16 saves a draft and stays open, and 18
                    // saves a draft and then closes.
                    case ExecEventMessage.FINISH_RECORD:
                        onFinishLesson(lessonInfo);
                        break;
                    case ExecEventMessage.SAVEDRAFT_RECORD:
                        onSaveDraft(false, lessonInfo);
                        break;
                    case ExecEventMessage.QUIT_RECORD:
                        onSaveDraft(true, lessonInfo);
                        break;
                    case ExecEventMessage.LOCAL_FILE:
                        insertLocalFile();
                        break;
                    case ExecEventMessage.ALBUM:
                        // Gallery insertion aimed at the board, with a count of 1.
                        insertImageFromGallery(ImageToMsgRequest.IMAGE_TO_BOARD, 1);
                        break;

                    case ExecEventMessage.CAMERA:
                        insertImageFromCamera(ImageToMsgRequest.IMAGE_TO_BOARD);
                        break;

                    case ExecEventMessage.SHOT_PIC:
                        insertScreenShot();
                        break;

                    case ExecEventMessage.CLOUD_FILE:
                        // Code 6 does nothing when no resource provider has been set in Globals.
                        if (Globals.INSTANCE.getResourceProvider() != null) {
                            Globals.INSTANCE.getResourceProvider().showResourceCenter(true);
                        }
                        break;
                    default:
                        break;
                }

            }
            return false;
        }, new MessageKey[]{new CtrlMessageKey(3000, ExecEventMessage.class)});
    }

    @Override
    protected boolean insertAV(Object fd, boolean craftType, String mimeType, List files) {
        return super.insertAV(fd, craftType, mimeType, null);
    }

    @Override
    protected void onFinishCamera() {
        // Tells the Flutter side, through exec state 21, that the camera flow has ended.
        new ExecStateRequest(21).send();
    }

    @Override
    protected void onFinishLocalFile(@Nullable Intent data) {
        super.onFinishLocalFile(data);
        if (data != null) {
            Uri uri = data.getData();
            String fileName = CommUtil.getPath(mContext, uri);
            String fileMimeType = data.resolveType(mContext);
            if (fileMimeType != null && fileName != null) {
                int docType = UpimeObject.getSupportedType(fileMimeType);
                if (UpimeObject.TYPE_IMAGE != docType) {
                    new ExecStateRequest(22).send();
                } else if (UpimeObject.isGifImage(fileMimeType)) {
                    new ExecStateRequest(22).send();
                }
            }
        } else {
            new ExecStateRequest(22).send();
        }
    }

    @Override
    protected void setupBaseUpimeUI(int toolbarId, int fragmentId) {
        if (upimeFragment != null) {
            return;
        }
        Map<String, Object> params = getUpimeParams();
        flutterModule.startUpime(params);
        upimeFragment = flutterModule.buildUI();
        getSupportFragmentManager().beginTransaction().replace(fragmentId, upimeFragment).commit();
    }

    @Override
    protected void initExtra() {
        startMode = getIntent().getIntExtra(EXTRA_MODE, MODE_MINI);
        recordId = getIntent().getStringExtra(EXTRA_RECORD_ID);
        courseName = getIntent().getStringExtra(EXTRA_TOPIC);
        savePath = getIntent().getStringExtra(EXTRA_SAVE_PATH);
        recordType = getIntent().getIntExtra(EXTRA_RECORD_TYPE, RECORD_TYPE_AUDIO);
        if (recordType == RECORD_TYPE_VIDEO) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public Map<String, Object> getUpimeParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dirName", savePath);
        Uri uri = Uri.parse(Globals.INSTANCE.getHost());
        String env = uri.getHost();
        params.put("env", env);
        params.put("screenWidth", screenWidthInDp);
        params.put("screenHeight", screenHeightInDp);
        params.put("defaultRecordName", courseName);
        params.put("recordType", recordType);
        params.put("supportCloudDiskType", Globals.INSTANCE.supportCloudDiskType());
        PenSelectPopupWindow.setDefaultPen(params, "speaker");
        if (skinId == -1) {
            SkinHelper.setDefaultTheme(params);
        } else {
            SkinHelper.setDefaultTheme(params, skinId);
        }
        SkinHelper.setSkinId(this, skinId);
        UpimeConfig upimeConfig = Globals.INSTANCE.getUpimeConfig();
        if (upimeConfig != null) {
            upimeConfig.addConfigToMap(params);
        }
        return params;
    }

    @Override
    protected void onDestroy() {
        UpimeLog.i(TAG, "MiniLessonActivity onDestroy " + isFinishing());
        unregisterCommands();
        Globals.INSTANCE.setUpimeConfig(null);
        Globals.INSTANCE.resetEnablePdfScrollPageOverride();
        if (isFinishing()) {
            Globals.INSTANCE.setMiniLessonListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UpimeLog.i(TAG, "onConfigurationChanged: fontScale=" + newConfig.fontScale + ", locale=" + newConfig.locale + ", listenerNow=" + (Globals.INSTANCE.getMiniLessonListener() != null) + ", listenerInViewModel=" + (viewModel != null && viewModel.listener != null));
    }

    @Override
    public void onBackPressed() {
        sendExitToFlutter();
    }

    @Override
    public void finish() {
        super.finish();
        IMiniLessonListener safeListener = getSafeListener();
        UpimeLog.i(TAG, "onDestroyClose: listenerNow=" + (Globals.INSTANCE.getMiniLessonListener() != null) + ", listenerInViewModel=" + (viewModel != null && viewModel.listener != null) + ", isFinishing=" + isFinishing());
        if (safeListener != null) {
            UpimeLog.i(TAG, "Notify close event");
            runOnUiThread(() -> {
                safeListener.onClosed();
                UpimeLog.i(TAG, "onClosed callback delivered successfully");
            });
        } else {
            UpimeLog.e(TAG, "Close event lost: no listener found");
        }
    }

    @Override
    protected View getPreviewContainer() {
        return flContent;
    }

    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        if (code == 666) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MiniLessonActivity.this, "Need permission ", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                }
            }
        }
    }

    @Override
    public boolean onMessage(@Nullable Message m, @Nullable MethodChannel.Result result) {
        if (m instanceof MiniLessonMessage) {
            if (((MiniLessonMessage) m).getType().intValue() == 2003) {
                UpimeLog.i(TAG, "content changed. duration:" + ((MiniLessonMessage) m).getDuration());
                @Nullable IMiniLessonListener listenerCC = getSafeListener();
                UpimeLog.i(TAG, "onContentChange: listenerNow=" + (Globals.INSTANCE.getMiniLessonListener() != null) + ", listenerInViewModel=" + (viewModel != null && viewModel.listener != null));
                if (listenerCC instanceof IMiniLessonListener2) {
                    UpimeLog.i(TAG, "Notify contentChange");
                    runOnUiThread(() -> {
                        ((IMiniLessonListener2) listenerCC).onContentChange();
                        UpimeLog.i(TAG, "onContentChange callback delivered successfully");
                    });
                } else {
                    UpimeLog.i(TAG, "listenerCC is null or not IMiniLessonListener2.");
                }
            }
        }
        return false;
    }

    private void registerCommands() {
        MessageCenter.INSTANCE.subscribe(this, this, new CtrlMessageKey(2003, MiniLessonMessage.class));
        UpimeLog.i(TAG, "registerCommands");
    }

    private void unregisterCommands() {
        MessageCenter.INSTANCE.unsubscribe(this);
        UpimeLog.i(TAG, "unregisterCommands");
    }

    private void onSaveDraft(boolean finish, @Nullable Map<String, Object> lessonInfo) {
        // Without lessonInfo there is nothing to report, so the listener is skipped but the
        // activity still closes.
        if (lessonInfo != null) {
            LessonInfo lesson = LessonInfo.parse(lessonInfo);
            UpimeLog.i(TAG, "Draft lesson." + lesson);
            IMiniLessonListener safeListener = getSafeListener();
            UpimeLog.i(TAG, "onSaveDraft: listenerNow=" + (Globals.INSTANCE.getMiniLessonListener() != null) + ", listenerInViewModel=" + (viewModel != null && viewModel.listener != null) + ", isFinishing=" + isFinishing() + ", isDestroyed=" + isDestroyed());
            if (safeListener != null) {
                UpimeLog.i(TAG, "Notify draft saved event");
                runOnUiThread(() -> {
                    safeListener.onDraftSaved(lesson);
                    UpimeLog.i(TAG, "onDraftSaved callback delivered successfully");
                });
            } else {
                UpimeLog.e(TAG, "No listener for draft save");
            }
        }
        if (finish || lessonInfo == null) {
            finish();
        }
    }

    @Override
    public void resolveWordAndExcel(@NonNull UpimeObject upimeObject) {
        if (upimeObject.info instanceof String) {
            if (((String) upimeObject.info).startsWith("http")) {
                Toast.makeText(this, R.string.unsupport_file_type, Toast.LENGTH_SHORT).show();
            } else {
                pdfPreview(upimeObject);
            }
        }
    }

    @Override
    protected void pdfPreview(UpimeObject object) {
        previewPdfInFlutter(object);
    }

    /**
     * Reports the finished lesson but does not close the activity. The callback runs even if the
     * activity has been destroyed by the time the posted task executes; only the log line differs.
     */
    private void onFinishLesson(@Nullable Map<String, Object> lessonInfo) {
        if (lessonInfo != null) {
            LessonInfo lesson = LessonInfo.parse((HashMap<String, Object>) lessonInfo);
            UpimeLog.i(TAG, "Finish lesson." + lesson.toString());
            IMiniLessonListener safeListener = getSafeListener();
            UpimeLog.i(TAG, "onFinishLesson: pidNow=" + android.os.Process.myPid() + ", pidInit=" + initPid + ", GlobalsNow@=" + System.identityHashCode(Globals.INSTANCE) + ", GlobalsInit@=" + initGlobalsId + ", listenerNow=" + (Globals.INSTANCE.getMiniLessonListener() != null) + ", listenerInViewModel=" + (viewModel != null && viewModel.listener != null) + ", isFinishing=" + isFinishing() + ", isDestroyed=" + isDestroyed());
            if (safeListener != null) {
                UpimeLog.i(TAG, "Notify finish lesson event");
                runOnUiThread(() -> {
                    if (!isDestroyed()) {
                        safeListener.onFinished(lesson);
                        UpimeLog.i(TAG, "onFinished callback delivered successfully");
                    } else {
                        UpimeLog.w(TAG, "Activity destroyed, but still attempting callback delivery");
                        safeListener.onFinished(lesson);
                    }
                });
            } else {
                UpimeLog.e(TAG, "No listener for finish lesson");
            }
        }
    }

    /**
     * Sends "exitMiniLesson" to the Flutter side through a RecordCourseRequest.
     */
    private void sendExitToFlutter() {
        new RecordCourseRequest("exitMiniLesson").send();
    }
}
