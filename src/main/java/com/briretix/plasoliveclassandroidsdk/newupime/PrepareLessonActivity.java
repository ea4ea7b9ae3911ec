/*
 * Hosts a standalone lesson-preparation board. init inflates the layout, starts the Flutter module
 * with the map from getUpimeParams, places its fragment in the content container and subscribes to
 * exec event messages. The subscriber routes each event code either to a base-class helper (insert
 * image, file or screenshot, refresh) or to the save and exit handlers here. Saves go to host-app
 * listeners held on Globals, and each outcome returns to the board as a
 * RecordPrepareLessonRequest. Closing takes two steps: back press only sends an exit request, and
 * the activity finishes when the exit event arrives.
 */
package com.briretix.plasoliveclassandroidsdk.newupime;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.briretix.Globals;
import cn.briretix.bridge.FlutterModule;
import cn.briretix.bridge.msg.CtrlMessageKey;
import cn.briretix.bridge.msg.ExecEventMessage;
import cn.briretix.bridge.msg.MessageCenter;
import cn.briretix.bridge.msg.MessageKey;
import cn.briretix.server.req.control.ExecStateRequest;
import cn.briretix.server.req.dealtool.RecordPrepareLessonRequest;
import cn.briretix.upime.IBoardCallback;
import cn.briretix.upime.IPrepareLessonListener;
import cn.briretix.upime.ISaveImageToMyFileListener;
import cn.briretix.upime.UpimeBoardData;
import cn.briretix.upime.UpimeConfig;
import cn.briretix.upime.UpimeObject;

import com.briretix.plasoliveclassandroidsdk.BaseUpimeActivity;
import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.control.UploadLogManager;
import com.briretix.plogger.upime.UpimeLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 独立备课界面
 */
public class PrepareLessonActivity extends BaseUpimeActivity {

    /**
     * An instance field read through getClass(), so a subclass logs under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();

    protected FrameLayout flPdfContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The layout must be set before the fragment is placed, because the container ids are
        // looked up in it. The observer is subscribed last, once the module has started.
        setContentView(R.layout.activity_upime_prepare_lesson);
        setupBaseUpimeUI(R.id.fl_toolbar, R.id.fl_container_w);
        initObserver();
    }

    @Override
    protected void setupBaseUpimeUI(int toolbarContainerId, int contentContainerId) {
        // Builds the board only once per activity instance. The toolbar container id is not used
        // here.
        if (upimeFragment != null) {
            return;
        }
        flutterModule.startUpime(getUpimeParams());
        upimeFragment = flutterModule.buildUI();
        // commitAllowingStateLoss lets the transaction run even after state has been saved. A
        // destroyed fragment manager skips it instead of throwing.
        if (!getSupportFragmentManager().isDestroyed()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(contentContainerId, upimeFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Only asks the board to exit. The activity stays open until the exit event reaches the
     * observer.
     */
    private void sendExitToFlutter() {
        RecordPrepareLessonRequest request = new RecordPrepareLessonRequest(
                "exitPrepareLesson",
                RecordPrepareLessonRequest.CODE_SUCCESS
        );
        request.send();
    }

    @Override
    public String[] getPermissions() {
        // This screen requests no runtime permissions.
        return new String[0];
    }

    @Override
    protected View getPreviewContainer() {
        return flPdfContainer;
    }

    @Override
    protected Map<String, Object> getUpimeParams() {
        UpimeLog.d(TAG, "getUpimeParams");
        UpimeConfig upimeConfig = Globals.INSTANCE.getUpimeConfig();
        Map<String, Object> params = new HashMap<>();
        params.put("meetingType", "public");

        params.put("taskId", Globals.INSTANCE.getMeetingId());

        String userName =  Globals.INSTANCE.getUserName();
        params.put("name", userName);
        params.put("userName", userName);

        // Only the host name of the configured URL is passed, without scheme, port or path.
        params.put("env", Uri.parse(Globals.INSTANCE.getHost()).getHost());
        params.put("dimension", "1280x720");
        params.put("screenWidth", screenWidthInDp);
        params.put("screenHeight", screenHeightInDp);
        // Without a config only the fixed keys are sent. supportCloudDiskType is put last, after
        // any config entries.
        if (upimeConfig != null) {
            upimeConfig.addConfigToMap(params);
        }
        params.put("supportCloudDiskType", Globals.INSTANCE.supportCloudDiskType());
        UpimeLog.i(TAG, "UpimeParams: " + params);
        return params;
    }

    @Override
    protected void initExtra() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onBackPressed() {
        UpimeLog.d(TAG, "onBackPressed.");
        // super.onBackPressed is not called, so back never closes the screen directly.
        sendExitToFlutter();
    }

    private void exitPrepareLesson() {
        UpimeConfig upimeConfig = Globals.INSTANCE.getUpimeConfig();
        File logDir = FlutterModule.Companion.getMODULE().getSDKLogDir();
        // Log upload needs both the config switch and a log directory. It runs with the
        // application context, so it is not tied to this activity, which is finished next.
        if (upimeConfig != null && upimeConfig.getEnableUploadLog() && logDir != null) {
            UploadLogManager.Companion.getInstance().start(getApplicationContext(), logDir.getAbsolutePath());
        }

        finish();
        // finish only schedules destruction, so the listener is still set at this point. onDestroy
        // clears it afterwards.
        if (Globals.INSTANCE.getPrepareLessonListener() != null) {
            Globals.INSTANCE.getPrepareLessonListener().onPrepareLessonExited();
        }
    }

    private void initObserver() {
        // Registered with this activity as owner, listening on the single control key for exec
        // event messages.
        MessageCenter.INSTANCE.subscribe(
                this,
                (message, result) -> {
                    // Other message types, and event codes without a case, are ignored.
                    if (message instanceof ExecEventMessage) {
                        ExecEventMessage eventMessage = (ExecEventMessage) message;
                        int event = eventMessage.getEventCode();
                        int imageDstType = eventMessage.getImageDstType();
                        int maxPicNumber = eventMessage.getMaxPicNumber();
                        Map<String, Object> lessonInfo = eventMessage.getLessonInfo();
                        // All event fields are read up front, although each case uses only some of
                        // them.
                        switch (event) {
                            case ExecEventMessage.CLOUD_FILE:
                                if (Globals.INSTANCE.getResourceProvider() != null) {
                                    Globals.INSTANCE.getResourceProvider()
                                            .showResourceCenter(eventMessage.getCheckAi() == 1);
                                }
                                break;
                            case ExecEventMessage.ALBUM:
                                insertImageFromGallery(imageDstType, maxPicNumber);
                                break;
                            case ExecEventMessage.CAMERA:
                                insertImageFromCamera(imageDstType);
                                break;
                            case ExecEventMessage.LOCAL_FILE:
                                insertLocalFile();
                                break;
                            case ExecEventMessage.SHOT_PIC:
                                insertScreenShot();
                                break;
                            case ExecEventMessage.SCREEN_SHOT_TO_ALBUM:
                                // The flag is set before the shared screenshot path runs, so
                                // insertScreenShot can tell this request from a plain screenshot.
                                // Event 35 does the same with isScreenToTest and the screen test
                                // index.
                                isScreenToAlbum = true;
                                insertScreenShot();
                                break;
                            case ExecEventMessage.REFRESH_UPIME:
                                refreshUpime();
                                break;
                            case ExecEventMessage.UPIME_BOARD_SAVE:
                                onUpimeBoardSave(lessonInfo);
                                break;
                            case ExecEventMessage.SAVE_IMAGE_TO_MY_FILE:
                                onSaveImageToMyFile(eventMessage.getImagePath(), eventMessage.getImageFileName());
                                break;
                            case ExecEventMessage.PREPARE_EXIT:
                                exitPrepareLesson();
                                break;
                            case ExecEventMessage.SCREEN_TO_TEST:
                                isScreenToTest = true;
                                screenTestIndex = eventMessage.getScreenTestIndex();
                                insertScreenShot();
                                break;
                        }
                    }
                    return false;
                },
                new MessageKey[]{new CtrlMessageKey(3000, ExecEventMessage.class)}
        );
    }

    /**
     * A null option map only logs an error and sends nothing back. With no listener set, the board
     * also gets no save result.
     */
    private void onUpimeBoardSave(Map<String, Object> saveOptions) {
        if (saveOptions != null) {
            UpimeBoardData lesson = UpimeBoardData.parse(saveOptions);
            UpimeLog.i(TAG, "PrepareLessonActivity onUpimeBoardSave lesson." + lesson);
            IPrepareLessonListener listener = Globals.INSTANCE.getPrepareLessonListener();
            if (listener != null) {
                UpimeLog.i(TAG, "Notify upime board saved event");
                // The listener is called through handler, not directly inside the message
                // callback.
                handler.post(() -> {
                    listener.onUpimeBoardSaved(
                            this,
                            lesson,
                            new IBoardCallback() {
                                @Override
                                public void onSaveSuccess() {
                                    UpimeLog.i(TAG, "PrepareLessonActivity onUpimeBoardSave successfully.");
                                    // The listener may report back on any thread, so the reply
                                    // request is always sent from the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new RecordPrepareLessonRequest(
                                                    "savePrepareResult",
                                                    RecordPrepareLessonRequest.CODE_SUCCESS
                                            ).send();
                                        }
                                    });
                                }

                                @Override
                                public void onSaveFailed(String msg) {
                                    UpimeLog.i(TAG, "PrepareLessonActivity onUpimeBoardSave failed : " + msg);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            RecordPrepareLessonRequest request = new RecordPrepareLessonRequest(
                                                    "savePrepareResult",
                                                    RecordPrepareLessonRequest.CODE_EXCEPTION
                                            );
                                            // On failure the listener's message is returned to the
                                            // board as the reason field.
                                            request.reason = msg;
                                            request.send();
                                        }
                                    });
                                }
                            });
                });
            }
        } else {
            UpimeLog.e(TAG, "onPrepareSave is null.");
        }
    }

    private void onSaveImageToMyFile(String srcPath, String imageFileName) {
        // Missing input and a missing listener both fail at once with CODE_EXCEPTION and a null
        // reason.
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(imageFileName)) {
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
            // If the activity is closing when the post runs, the listener is never called and no
            // result is sent.
            if (isFinishing() || isDestroyed()) {
                UpimeLog.i(TAG, "onSaveImageToMyFile skipped, activity destroyed.");
                return;
            }
            listener.onSaveImageToMyFile(
                    this,
                    srcPath,
                    imageFileName,
                    new IBoardCallback() {
                        @Override
                        public void onSaveSuccess() {
                            UpimeLog.i(TAG, "onSaveImageToMyFile success.");
                            sendSaveImageToMyFileResult(RecordPrepareLessonRequest.CODE_SUCCESS, null);
                        }

                        @Override
                        public void onSaveFailed(String msg) {
                            UpimeLog.i(TAG, "onSaveImageToMyFile failed : " + msg);
                            sendSaveImageToMyFileResult(RecordPrepareLessonRequest.CODE_EXCEPTION, msg);
                        }
                    }
            );
        });
    }

    private void sendSaveImageToMyFileResult(int resultCode, String msg) {
        // Early failures and listener callbacks both come through here. The reply is always built
        // on the UI thread and dropped once the activity is finishing or destroyed.
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                UpimeLog.i(TAG, "sendSaveImageToMyFileResult skipped, activity destroyed.");
                return;
            }
            RecordPrepareLessonRequest request = new RecordPrepareLessonRequest(
                    "saveImageToMyFileResult",
                    resultCode
            );
            request.reason = msg;
            request.send();
        });
    }


    @Override
    protected void onDestroy() {
        UpimeLog.i(TAG, "PrepareLessonActivity onDestroy.");
        // The global meeting config and the prepare-lesson listener are cleared before super, so
        // they do not outlive this screen.
        Globals.INSTANCE.resetMeetingConfig();
        Globals.INSTANCE.setPrepareLessonListener(null);
        super.onDestroy();
    }

    @Override
    protected void onPrepareCamera() {
        UpimeLog.d(TAG, "onPrepareCamera.");
    }

    @Override
    protected void onFinishCamera() {
        new ExecStateRequest(21).send();
    }

    @Override
    public void resolveWordAndExcel(UpimeObject upimeObject) {
        // Only String info is handled; other info types do nothing. A value starting with http
        // (which also matches https) is rejected with a toast. Anything else goes to the PDF
        // preview.
        if (upimeObject.info instanceof String) {
            String url = (String) upimeObject.info;
            if (url.startsWith("http")) {
                Toast.makeText(this, R.string.unsupport_file_type, Toast.LENGTH_SHORT).show();
            } else {
                pdfPreview(upimeObject);
            }
        }
    }

    @Override
    protected void pdfPreview(UpimeObject upimeObject) {
        // The preview is rendered by the Flutter side, not in a native view.
        previewPdfInFlutter(upimeObject);
    }
}
