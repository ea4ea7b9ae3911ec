/*
 * Teacher-side toolbar that inflates its own layout and binds the drawing-tool buttons to the base
 * onClick and the teacher-only buttons (clear, cloud, tool case, exit) to onClickT. The cloud
 * button opens a chooser: a local pick goes to the system document picker, and the result comes
 * back through onActivityResult, which checks it and inserts it into the current UpimeBoard as an
 * UpimeObject. A recording indicator shows elapsed time, which recordHandler advances once a
 * second while isRecording is set and autoTime allowed the timer to start. onCreateView runs
 * initViews before initRecorder and setEnable, because those methods use the views it finds.
 */
package com.briretix.plasoliveclassandroidsdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cn.briretix.Globals;
import cn.briretix.server.req.control.RecordRequest;
import cn.briretix.server.req.dealtool.ClearRequest;
import cn.briretix.upime.UpimeBoard;
import cn.briretix.upime.UpimeObject;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.util.CommUtil;
import com.briretix.plasoliveclassandroidsdk.view.v2.ChooseFilePopupWindow;
import com.briretix.plasoliveclassandroidsdk.view.v2.ExitClassPopupWindow;
import com.briretix.plasoliveclassandroidsdk.view.v2.ShapePopupWindow;
import com.briretix.plasoliveclassandroidsdk.view.v2.ToolButton;
import com.briretix.plogger.upime.UpimeLog;

/**
 * 教师端工具条
 */
public class ToolBarT extends ToolBar {
    private static final String TAG = ToolBarT.class.getCanonicalName();
    /**
     * Tick period in milliseconds; each tick adds one second to recordTotalTime.
     */
    private static final int UPDATE_TIMER_INTERVAL = 1000;
    /**
     * Message code for a timer tick, cleared before each new schedule and whenever recording
     * stops.
     */
    private static final int WHAT_UPDATE_TIMER = 1;

    /**
     * Recorder container; its click goes to the base click listener, and its background reflects
     * the recording and enabled state.
     */
    View vRecorder;

    ImageView ivRecorderStatus;
    TextView tvRecorderTime;
    /**
     * Last value passed to setRecordStatus; the handler stops ticking once it is false, and
     * onDestroy checks it.
     */
    boolean isRecording;

    /**
     * Created on the first tool-button click and reused afterwards.
     */
    ToolCaseFragment toolCaseFragment;

    /**
     * Teacher-only buttons, assigned in initViews.
     */
    ToolButton tb_clear, tb_cloud, tb_tool,
            tb_out;
    ShapePopupWindow shapePopupWindow;
    ChooseFilePopupWindow chooseFilePopupWindow;
    /**
     * Root view inflated in onCreateView; initViews reads every button from it.
     */
    View view;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The file chooser sends local-file picks to the system document picker and
        // resource-centre picks to the global resource provider.
        shapePopupWindow = new ShapePopupWindow(mContext);

        chooseFilePopupWindow = new ChooseFilePopupWindow();

        chooseFilePopupWindow.setListener(new ChooseFilePopupWindow.OnClickListener() {
            @Override
            public void onClickLocalFile() {
                // 创建一个隐式的Intent对象
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                String[] types = UpimeObject.getSupportedTypeArray();
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
                startActivityForResult(intent, REQ_OPEN_LOCAL_FILE);
            }

            @Override
            public void onClickDateCenter() {
                // The resource centre opens only when a provider is registered.
                if (Globals.INSTANCE.getResourceProvider() != null) {
                    Globals.INSTANCE.getResourceProvider().showResourceCenter(false);
                }
            }
        });
    }

    /**
     * Request code matched in onActivityResult.
     */
    private static final int REQ_OPEN_LOCAL_FILE = 10;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UpimeLog.d(TAG, "onActivityResult " + requestCode + ", " + resultCode);
        // Cancelled or failed picks are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQ_OPEN_LOCAL_FILE:
                if (data != null) {
                    UpimeLog.d(TAG, "onActivityResult data:" + data);
                    final Uri uri = data.getData();
                    // The content Uri is resolved to a file path. A null MIME type or null path
                    // ends handling without any message.
                    final String filePath = CommUtil.getPath(getContext(), uri);
                    String mimeType = data.resolveType(requireContext());
                    UpimeLog.d(TAG, "onActivityResult filePath: " + filePath + ", mimeType: " + mimeType);
                    if (mimeType == null) {
                        break;
                    }
                    if (filePath != null) {
                        // Files over the length threshold show a toast and go no further.
                        if (CommUtil.isLongFileLength(filePath)) {
                            Toast.makeText(mContext, R.string.exceed_file_length_threshold, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        UpimeObject object = new UpimeObject();
                        object.title = CommUtil.getFileNameByPath(filePath);
                        object.info = filePath;
                        // The MIME type maps to a type code, and -1 means unsupported, which shows
                        // a toast instead of inserting.
                        object.type = UpimeObject.getSupportedType(mimeType);
                        if (object.type == UpimeObject.TYPE_WORD || object.type == UpimeObject.TYPE_EXCEL) { //这两种类型需转为PDF
                            object.shouldConvertToPdf = true;
                        }
                        if (object.type == -1) {
                            UpimeLog.e(TAG, "onActivityResult unsupported file type: " + mimeType);
                            Toast.makeText(getContext(), R.string.unsupport_file_type, Toast.LENGTH_SHORT).show();
                        } else {
                            // Both the board holder and the board it returns may be null; in
                            // either case nothing is inserted and only an error is logged.
                            UpimeBoard upimeBoard = null;
                            if (Globals.INSTANCE.getCurrentUpimeBoard() != null) {
                                upimeBoard = Globals.INSTANCE.getCurrentUpimeBoard().get();
                            }
                            if (upimeBoard != null) {
                                upimeBoard.insertObject(object);
                            } else {
                                UpimeLog.e(TAG, "onActivityResult insert fail, No UpimeBoard found");
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        // Stopping the indicator here removes any queued timer tick, so none runs after the
        // fragment is gone.
        if(isRecording){
            setRecordStatus(false);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_toolbar_t, container, false);
        initViews();
        setupClickListeners();

        // Pen is the tool selected at start.
        tbCurrent = tb_pen;
        initRecorder();

        // 非直播课隐藏教具工具
        if (!Globals.INSTANCE.isLiveClass()) {
            tb_tool.setVisibility(View.GONE);
        }
        return view;
    }

    private void initViews() {
        tb_choice = view.findViewById(R.id_2.tb_choice);
        tb_pen = view.findViewById(R.id_2.tb_pen);
        tb_text = view.findViewById(R.id_2.tb_text);
        tb_rubber = view.findViewById(R.id_2.tb_rubber);
        tb_setting = view.findViewById(R.id_2.tb_setting);
        tb_pic = view.findViewById(R.id_2.tb_pic);
        mTbShape = view.findViewById(R.id_2.tb_shape);
        mTbFocus = view.findViewById(R.id_2.tb_focus);
            vRecorder = view.findViewById(R.id_2.ll_recorder);
        ivRecorderStatus = view.findViewById(R.id_2.iv_breathing_lamp);
        tvRecorderTime = view.findViewById(R.id_2.tv_time);
        tb_tool = view.findViewById(R.id_2.tb_tool);
        tb_out = view.findViewById(R.id_2.tb_out);
        tb_cloud = view.findViewById(R.id_2.tb_cloud);
        tb_clear = view.findViewById(R.id_2.tb_clear);



    }

    private void setupClickListeners() {

        // Drawing tools go to the base onClick; teacher-only buttons go to onClickT. Buttons
        // missing from the layout are skipped.
        setClickListenerIfNotNull(tb_choice, this::onClick);
        setClickListenerIfNotNull(tb_pen, this::onClick);
        setClickListenerIfNotNull(tb_text, this::onClick);
        setClickListenerIfNotNull(tb_rubber, this::onClick);
        setClickListenerIfNotNull(tb_pic, this::onClick);
        setClickListenerIfNotNull(mTbShape, this::onClick);
        setClickListenerIfNotNull(mTbFocus, this::onClick);

        setClickListenerIfNotNull(tb_clear, this::onClickT);
        setClickListenerIfNotNull(tb_cloud, this::onClickT);
        setClickListenerIfNotNull(tb_tool, this::onClickT);
        setClickListenerIfNotNull(tb_out, this::onClickT);
    }

    private void setClickListenerIfNotNull(View button, View.OnClickListener listener) {
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    /**
     * Dispatches by view id. Clear opens a confirmation. The tool case is shown anchored to
     * tb_tool and remembered so dismiss() can close it. Cloud shows the file chooser, and exit is
     * forwarded to clickListener.
     */
    public void onClickT(View v) {
        int i = v.getId();
        if (i == R.id_2.tb_clear) {
            showClearDialog();
        }
        if (i == R.id_2.tb_tool) {
            if (toolCaseFragment == null) {
                toolCaseFragment = new ToolCaseFragment();
                // The listener is attached only when the tool case is created.
                toolCaseFragment.setOnClickListener(clickListener);
            }
            toolCaseFragment.show(getChildFragmentManager(), tb_tool);
            currentShowDialog = toolCaseFragment;
        } else if (i == R.id_2.tb_cloud) {
            chooseFilePopupWindow.show(getChildFragmentManager(), tb_cloud);
        } else if (i == R.id_2.tb_out) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }


    private void clearUpime() {
        // Only sends a ClearRequest; nothing is cleared locally here.
        new ClearRequest().send();
    }

    public void resetRecord() {
        // mRecoded is set by modifyRecodTime; while it is true, a toast replaces the
        // start-recording prompt.
        if (!mRecoded) {
            showLiveRecordDialog();
        } else {
            Toast.makeText(mContext, R.string.be_recording, Toast.LENGTH_SHORT).show();
        }
    }


    public void showLiveRecordDialog() {
        // Reuses the exit-dialog layout with its second title set to the record prompt; confirm
        // sends a RecordRequest, then closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.dialogNoBg);
        View view = View.inflate(mContext, R.layout.dialog_liveclass_out_layout, null);
        Button button_confirm =  view.findViewById(R.id_2.button_confirm_liveclass);
        Button button_cancle =  view.findViewById(R.id_2.button_cancle_liveclass);
        builder.setView(view);
        TextView tv_tip = view.findViewById(R.id_2.second_title);
        tv_tip.setText(R.string.upime_record);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        button_confirm.setOnClickListener((View rsrc) ->{
            new RecordRequest().send();
            dialog.dismiss();
        });
        button_cancle.setOnClickListener((View rsrc) -> dialog.dismiss());
        dialog.show();
    }

    /**
     * 显示清空的提示
     */
    private void showClearDialog() {
        // Same layout as the record prompt. Confirm sends the clear request before dismissing,
        // cancel only dismisses, and touches outside are ignored.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.dialogNoBg);
        View view = View.inflate(mContext, R.layout.dialog_liveclass_out_layout, null);
        Button button_confirm =  view.findViewById(R.id_2.button_confirm_liveclass);
        Button button_cancle = view.findViewById(R.id_2.button_cancle_liveclass);
        builder.setView(view);
        TextView tv_tip =  view.findViewById(R.id_2.second_title);
        tv_tip.setText(R.string.upime_clear);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        button_confirm.setOnClickListener((View rsrc) ->{

            clearUpime();
            dialog.dismiss();
        });
        button_cancle.setOnClickListener((View rsrc) -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void exit() {
        // The teacher exit opens a popup anchored to the exit button rather than a dialog.
        new ExitClassPopupWindow().show(getChildFragmentManager(), tb_out);
    }

    /**
     * Only the tool case is stored here, so dismiss() leaves the file chooser and exit popup open.
     */
    DialogFragment currentShowDialog;

    @Override
    public void dismiss() {
        if (currentShowDialog != null) {
            currentShowDialog.dismiss();
            currentShowDialog = null;
        }
    }

    //录音相关
    boolean mRecoded = false;
    /**
     * When true, setRecordStatus(true) starts the local one-second tick; otherwise the time
     * changes only through setRecordTime.
     */
    boolean autoTime;
    /**
     * Elapsed seconds.
     */
    int recordTotalTime;    //录制时长
    /**
     * Shows the idle icon, then applies the current isRecording so the new view matches the stored
     * state.
     */
    private void initRecorder() {
        ivRecorderStatus.setImageResource(R.drawable.ic_record_start);
        vRecorder.setOnClickListener(clickListener);
        setRecordStatus(isRecording);

    }

    @Override
    public void setRecordTime(int time) {
        this.recordTotalTime = time;
        // Shown as minutes:seconds, for example 125 gives 125/60=2 and 125%60=5, so "02:05".
        // Minutes are not wrapped, so 3600 shows "60:00".
        tvRecorderTime.setText(String.format("%02d:%02d", recordTotalTime / 60, recordTotalTime % 60));
    }

    @Override
    public void setRecordAutoTime(boolean autoTime) {
        // Read only at the next setRecordStatus(true).
        this.autoTime = autoTime;

    }

    @Override
    public void setRecordStatus(boolean isRecording) {
        // The flag always updates. The icon, background, blink and timer change only once
        // ivRecorderStatus exists.
        this.isRecording = isRecording;
        if (ivRecorderStatus != null) {
            ivRecorderStatus.setImageResource(
                    isRecording ? R.drawable.ic_record_red : R.drawable.ic_record_start);
            if (isRecording) {
                vRecorder.setBackgroundResource(R.drawable.bg_toolbar_time);
                // The dot fades between 30% and full opacity over 800 ms, reversing forever, which
                // makes a 1.6 s cycle.
                Animation animation = new AlphaAnimation(0.3f, 1.0f);
                animation.setDuration(800);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.REVERSE);
                ivRecorderStatus.startAnimation(animation);
                //开始继续计时
                if (autoTime) {
                    // Any queued tick is removed first, so repeated starts don't stack ticks and
                    // speed up the clock.
                    recordHandler.removeMessages(WHAT_UPDATE_TIMER);
                    recordHandler.sendEmptyMessageDelayed(WHAT_UPDATE_TIMER, UPDATE_TIMER_INTERVAL);
                }

            } else {
                vRecorder.setBackgroundResource(R.drawable.bg_toolbar_time_paused);
                ivRecorderStatus.clearAnimation();

                // Stopping clears pending ticks whatever autoTime is.
                recordHandler.removeMessages(WHAT_UPDATE_TIMER);
            }
        }
    }

    /**
     * 修改记录信息
     *
     * @param time 修改的时间
     */
    public void modifyRecodTime(int time, boolean recoded) {
        // Sets the flag read by resetRecord, shows the given time and starts the indicator.
        this.mRecoded = recoded;
        setRecordTime(time);
        //修改信息 开始计时
        setRecordStatus(true);
    }

    /**
     * 设置工具条的enable状态
     */
    @Override
    public void setEnable(boolean enable) {
        // Besides the base tools, this covers the recorder and the teacher buttons. The enabled
        // background is the recording one even when recording is paused; disabled is flat grey.
        super.setEnable(enable);
        vRecorder.setEnabled(enable);
        tb_tool.setEnable1(enable);
        mTbFocus.setEnable1(enable);
        tb_cloud.setEnable1(enable);
        mTbShape.setEnable1(enable);
        tb_clear.setEnable1(enable);
        if (enable) {
            vRecorder.setBackgroundResource(R.drawable.bg_toolbar_time);
        } else {
            vRecorder.setBackgroundColor(0xff444444);
        }
    }

    /**
     * Each tick adds one second and reschedules itself only while isRecording, so a tick arriving
     * after a stop does nothing. For example, 59 becomes 60 and shows "01:00".
     */
    private final Handler recordHandler = new Handler() {
        //教师端刷新计时信息的handler
        @Override
        public void handleMessage(Message msg) {
            if (!isRecording) {
                return;
            }
            if (msg.what == WHAT_UPDATE_TIMER) { //如果是刷新计时信息
                recordTotalTime++;
                tvRecorderTime.setText(String.format("%02d:%02d", recordTotalTime / 60, recordTotalTime % 60));
                if (isRecording) {
                    recordHandler.sendEmptyMessageDelayed(WHAT_UPDATE_TIMER, UPDATE_TIMER_INTERVAL);
                }
            }
        }
    };
}
