/*
 * Phone-sized settings popup for a listener, with switches for camera and microphone, a front/rear
 * camera choice and an exit button. The constructor inflates the layout, wires the handlers and
 * sizes the window; initState then subscribes to changes of the local user so that updateUI
 * re-syncs the switches from DataManager. The switches can only turn devices off. A switch-off
 * that AVManager accepts is reported to the server and applied in DataManager and AVManager, while
 * a switch-on is undone at once. Exit asks for confirmation and then finishes the hosting
 * activity.
 */
package com.briretix.plasoliveclassandroidsdk.view.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import cn.briretix.Globals;
import cn.briretix.bridge.AVManager;
import cn.briretix.bridge.DataManager;
import cn.briretix.bridge.SubjectManager;
import cn.briretix.data.User;
import cn.briretix.server.req.control.ReportStateRequest;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.upimefActivity;
import com.briretix.plasoliveclassandroidsdk.util.Res;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ListenerSetPhone extends PopupWindow implements View.OnClickListener {
    /**
     * Set only when the context is an upimefActivity; otherwise confirming exit just closes the
     * dialog.
     */
    private upimefActivity activity;
    Context context;
    View popupView;
    Switch switchCamera;
    Switch switchMic;
    LinearLayout llCamera;
    LinearLayout llMicro;
    View frontCamera;
    View rearCamera;
    LinearLayout llCameraChoose;
    TextView tvExit;
    private Disposable meDisposable;

    public ListenerSetPhone(Context context) {
        this.context = context;
        if (context instanceof upimefActivity) {
            this.activity = (upimefActivity) context;
        }
        popupView = LinearLayout.inflate(context, R.layout.layout_listener_set_phone, null);
        setContentView(popupView);
        switchCamera = popupView.findViewById(R.id.switch_camera);
        switchMic = popupView.findViewById(R.id.switch_micro);
        llCamera = popupView.findViewById(R.id.ll_camera);
        llMicro = popupView.findViewById(R.id.ll_micro);
        frontCamera = popupView.findViewById(R.id.rlFrontCamera);
        rearCamera = popupView.findViewById(R.id.rlRearCamera);
        llCameraChoose = popupView.findViewById(R.id.ll_camera_choose);
        tvExit = popupView.findViewById(R.id.tvExit);


        switchCamera.setOnClickListener((v) -> onSwitchCameraClick());
        switchMic.setOnClickListener((v) -> onSwitchMicroClick());
        frontCamera.setOnClickListener((v) -> onFrontCamera());
        rearCamera.setOnClickListener((v) -> onRearCamera());
        tvExit.setOnClickListener((v) -> {
            showOutDialog();
        });

        // Nearly full screen height, leaving 50dp free, with a fixed width of 250dp.
        setHeight(Res.getScreenHeight(context) - Res.dp2px(context, 50));
        setWidth(Res.dp2px(context, 250));
        // Being focusable and outside-touchable lets a tap outside the popup, or the back key,
        // dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);

        initState();
        updateUI();
    }

    private void initState() {
        // Audio mode hides the camera row. Every later emission of the local user reruns updateUI
        // on the main thread.
        if (Globals.INSTANCE.isAudio()) {
            llCamera.setVisibility(View.GONE);
        }

        meDisposable = SubjectManager.getInstance().subjectMe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((user) -> {
                    updateUI();
                });
    }

    private void updateUI() {
        User me = DataManager.getInstance().getMe();
        if (me != null) {
            switchCamera.setChecked(me.isCameraOpened());
            switchMic.setChecked(me.isMicroOpened());
            // The front/rear choice is shown only while the camera is open.
            llCameraChoose.setVisibility(me.isCameraOpened() ? View.VISIBLE : View.GONE);
        }
        updateFrontAndRearCamerasUI();
    }

    void onSwitchCameraClick() {
        // A Switch has already flipped when its click arrives, so unchecked means the user just
        // turned the camera off. The change is reported with code 4 only if AVManager accepts
        // disabling video. Turning the switch on is reverted by toggle, so this popup never opens
        // the camera.
        if (!switchCamera.isChecked()) {
            if (AVManager.getInstance().enableVideo(false)) {
                forbiddenPermission(4);
            }
        } else {
            switchCamera.toggle();
        }
    }

    void onSwitchMicroClick() {
        // Same flow as the camera switch, but for the microphone and with code 1.
        if (!switchMic.isChecked()) {
            if (AVManager.getInstance().enableMic(false)) {
                forbiddenPermission(1);
            }
        } else {
            switchMic.toggle();
        }

    }


    /**
     * Sends status type 0 with the caller's code (4 for camera, 1 for microphone), then marks that
     * code as disabled in DataManager and in AVManager.
     */
    private void forbiddenPermission(int microOpen) {
        ReportStateRequest reportStateRequest = new ReportStateRequest();
        reportStateRequest.statusType = 0;
        reportStateRequest.status = microOpen;
        reportStateRequest.send();

        DataManager.getInstance().onEnableStatusChanged(microOpen, false, false);
        AVManager.getInstance().onEnableStatusChanged(microOpen, false);
    }

    void onFrontCamera() {
        // The selection is refreshed only when AVManager reports that the switch to the front
        // camera succeeded.
        if (AVManager.getInstance().switchCamera(true)) {
            updateFrontAndRearCamerasUI();
        }
    }

    void onRearCamera() {
        if (AVManager.getInstance().switchCamera(false)) {
            updateFrontAndRearCamerasUI();
        }
    }

    /**
     * Exactly one of the two options is ever selected.
     */
    private void updateFrontAndRearCamerasUI() {
        boolean front = AVManager.getInstance().isFrontCamera();
        frontCamera.setSelected(front);
        rearCamera.setSelected(!front);
    }

    public void show(View v) {
        if (meDisposable == null || meDisposable.isDisposed()) {
            initState();
            updateUI();
        }
        popupView.measure(0, 0);
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // showAsDropDown offsets from the anchor's bottom-left corner. Passing width and height
        // puts the popup's left edge at the anchor's right edge and one anchor height below its
        // bottom.
        showAsDropDown(v, v.getWidth(), v.getHeight());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (meDisposable != null) {
            meDisposable.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    /**
     * The back key cancels this dialog but a touch outside does not. Confirm dismisses the dialog
     * before finishing the activity; cancel only dismisses it.
     */
    public void showOutDialog() {
        AlertDialog.Builder myDialog = new AlertDialog.Builder(this.context, R.style.dialogNoBg);
        View view = View.inflate(this.context, R.layout.dialog_liveclass_out_layout, null);
        Button button_sure = view.findViewById(R.id.button_confirm_liveclass);
        Button button_cancle = view.findViewById(R.id.button_cancle_liveclass);
        myDialog.setView(view);
        myDialog.setCancelable(true);
        final AlertDialog dialog = myDialog.create();
        dialog.setCanceledOnTouchOutside(false);

        button_sure.setOnClickListener((v) -> {
            dialog.dismiss();
            if (activity != null) {
                activity.finish();
            }
        });

        button_cancle.setOnClickListener((v) -> {
            dialog.dismiss();
        });
        dialog.show();
    }

}
