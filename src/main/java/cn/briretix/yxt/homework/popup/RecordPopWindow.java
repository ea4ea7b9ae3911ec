/*
 * Shows a popup that records audio with MP3Recorder into a file chosen by the Listener, for at
 * most about five minutes. Tapping the record button asks for microphone permission. On grant, the
 * UI switches to its recording state, a 300 s countdown starts, a new random id goes to
 * Listener.onStart, and the returned path becomes the output file. A second tap or the time limit
 * calls stopRecord, which reports the id and elapsed seconds through onSuccess; the close icon
 * reports onCancel instead. dismiss stops the recorder and timer without notifying the listener.
 */
package cn.briretix.yxt.homework.popup;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.briretix.yxt.commonui.button.NavButton;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.homework.R;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.string.StringUtil;
import cn.briretix.yxt.util.system.DeviceUtil;
import cn.briretix.yxt.util.time.TimeFormatUtil;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.briretix.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RecordPopWindow extends PopupWindow {
    private NavButton recordImage;
    private TextView startRecord;
    private TextView recordTime;
    private ImageView animLeftImage;
    private ImageView animRightImage;
    /**
     * Used for the permission request, toasts and dp-to-pixel conversion, so it must outlive the
     * popup's showing.
     */
    private final Activity mActivity;
    private AnimationDrawable animLeft, animRight;
    private static final String TAG = "RecordPopWindow";
    private MP3Recorder mp3Recorder;
    /**
     * A new timer is built on every start; stop, cancel and dismiss all cancel it so no stale
     * ticks update the text or call stopRecord.
     */
    private TimeCount timeCount;
    /**
     * Random id made on each permission grant; the same value goes to onStart and later back
     * through onSuccess.
     */
    private String mp3FileId;
    /**
     * Elapsed whole seconds written by onTick and reported as the duration by stopRecord; it keeps
     * the value of the last tick until the next recording ticks.
     */
    private int time = 1;

    /**
     * The popup is not focusable and outside touches neither go to it nor dismiss it, so the
     * screen behind stays usable while recording.
     */
    public RecordPopWindow(Activity context) {
        mActivity = context;
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // On a pad the popup is a fixed 220×110 dp box; on a phone it spans the width and wraps
        // its content height.
        if (DeviceUtil.isPad()) {
            setWidth(ViewUtil.dp2px(context, 220));
            setHeight(ViewUtil.dp2px(context, 110));
        } else {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setAnimationStyle(R.style.popwindow_anim_style);
        View contentView = View.inflate(context, R.layout.record_mp3_layout, null);
        setContentView(contentView);
        initView(contentView);
    }

    /**
     * On a pad it is placed at the start edge, 75 dp across and 100 dp down; on a phone it is
     * docked to the bottom edge.
     */
    public void showPopWindow(View anchorView) {
        if (DeviceUtil.isPad()) {
            showAtLocation(anchorView, Gravity.START, ViewUtil.dp2px(mActivity, 75), ViewUtil.dp2px(mActivity, 100));
        } else {
            showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void initView(View view) {
        recordImage = view.findViewById(R.id.record_image);
        recordImage.hideText();
        recordImage.setOnClickListener(view1 -> {
            // The button's checked state is the recording flag: unchecked means idle, so a tap
            // starts; checked means recording, so a tap stops.
            if (!recordImage.getChecked()) {
                //点击后开始录音
                requestRecordPermission();
            } else {
                //点击后结束录音
                stopRecord();
            }
        });
        ImageView image_record_close = view.findViewById(R.id.image_record_close);
        image_record_close.setOnClickListener(view1 -> cancelRecord());
        startRecord = view.findViewById(R.id.start_record);
        recordTime = view.findViewById(R.id.record_time);
        animLeftImage = view.findViewById(R.id.record_anim_left);
        animRightImage = view.findViewById(R.id.record_anim_right);
        // Both image backgrounds must be animation drawables in the layout, or these casts throw
        // when the popup is built.
        animLeft = (AnimationDrawable) animLeftImage.getBackground();
        animRight = (AnimationDrawable) animRightImage.getBackground();
    }

    private void requestRecordPermission() {
        XXPermissions.with(mActivity)
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The UI and timer switch on before the listener is asked for a path; with
                        // no listener set, no recorder is created even though the UI shows
                        // recording.
                        setRecordStatus(true);

                        mp3FileId = StringUtil.getRandomId();
                        if (mListener != null) {
                            // The listener turns the id into the output file path, which
                            // startRecord opens.
                            String result = mListener.onStart(mp3FileId);
                            startRecord(result);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtil.showShort(mActivity, R.string.perimiss_request);
                    }
                });
    }

    /**
     * Also called by onTick at the time limit. The UI and timer are reset first so no further tick
     * fires, the recorder is stopped only if it is running, and the listener gets the id with the
     * duration in time.
     */
    public void stopRecord() {
        setRecordStatus(false);
        if (mp3Recorder != null && mp3Recorder.isRecording()) {
            mp3Recorder.stop();
        }
        if (mListener != null) {
            mListener.onSuccess(mp3FileId, time);
        }
    }

    /**
     * Same teardown as stopRecord, but the listener only hears onCancel, with no id or duration.
     */
    private void cancelRecord() {
        setRecordStatus(false);
        if (mp3Recorder != null && mp3Recorder.isRecording()) {
            mp3Recorder.stop();
        }
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    /**
     * Switches the button, wave animations, time label and prompt text between idle and recording,
     * and owns the timer's start and cancel.
     */
    private void setRecordStatus(boolean isChecked) {
        recordImage.setChecked(isChecked);
        recordImage.view.setActivated(false);
        if (isChecked) {
            animRight.start();
            animLeft.start();
            animLeftImage.setVisibility(View.VISIBLE);
            animRightImage.setVisibility(View.VISIBLE);
            recordTime.setVisibility(View.VISIBLE);
            startRecord.setVisibility(View.INVISIBLE);
            // 300 × 1000 ms = 300 s with a tick each second, matching the 300 used in onTick.
            timeCount = new TimeCount(300 * 1000, 1000);
            timeCount.start();
        } else {
            animLeft.stop();
            animRight.stop();
            animLeftImage.setVisibility(View.INVISIBLE);
            animRightImage.setVisibility(View.INVISIBLE);
            recordTime.setVisibility(View.INVISIBLE);
            startRecord.setVisibility(View.VISIBLE);
            if (timeCount != null) {
                timeCount.cancel();
            }
        }
    }

    private void startRecord(String path) {
        mp3Recorder = new MP3Recorder(new File(path));
        // A failed start is logged and cancelled; mp3Recorder stays set but not recording, and
        // the stop paths check isRecording before stopping it.
        try {
            mp3Recorder.start();
        } catch (IOException e) {
            YXTLog.e(TAG, "error: " + e);
            cancelRecord();
        }
    }

    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            YXTLog.i(TAG, "time_on_finish:" + time);
            stopRecord();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //录音时长达到上限时直接结束
            time = (int) (300 - (millisUntilFinished / 1000)) - 1;
            // time reaches 299 only on a tick with under 1000 ms left (0 whole seconds), and
            // stopRecord then reports 299.
            if (time >= 299) {
                stopRecord();
            } else {
                recordTime.setText(TimeFormatUtil.secondToText(time));
            }
        }
    }

    @Override
    public void dismiss() {
        // The recorder is stopped before the window goes, so leaving the screen does not leave
        // recording running; the listener is not told.
        stopRecorder();
        setRecordStatus(false);
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
        super.dismiss();
    }

    private void stopRecorder() {
        // The field is cleared first so isRecording turns false at once and a second dismiss
        // returns early instead of stopping the same recorder again.
        final MP3Recorder recorder = mp3Recorder;
        mp3Recorder = null;
        if (recorder == null) {
            return;
        }
        recorder.stop();
        //延迟后若仍在录音，再次发送结束命令
        Handler handler = new Handler(Looper.getMainLooper());
        // After 200 ms on the main thread, stop is sent again if the recorder still reports
        // recording; the local reference keeps it reachable after the field is cleared.
        handler.postDelayed(() -> {
            if (recorder.isRecording()) {
                recorder.stop();
            }
        }, 200);
    }

    public boolean isRecording() {
        return mp3Recorder != null && mp3Recorder.isRecording();
    }

    private Listener mListener = null;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        /**
         * Receives the new random id and must return the file path to record into.
         */
        String onStart(String fileId);

        /**
         * duration is the whole seconds counted by the timer, at most 299.
         */
        void onSuccess(String fileId, int duration);

        void onCancel();
    }
}
