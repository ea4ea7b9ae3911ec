/*
 * Tablet settings popup for a listener, with camera and microphone switches, a front/rear camera
 * choice and a switch for toast messages. Like the phone variant, it subscribes to the local user
 * and re-syncs from DataManager, and its device switches only turn devices off. Here the camera
 * switch-off goes through AVManager.enableVideo(false), and local state is updated before the
 * report is sent. The message switch stores a preference per login name in SettingHelper.
 */
package com.briretix.plasoliveclassandroidsdk.view.v2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;

import cn.briretix.bridge.AVManager;
import cn.briretix.bridge.DataManager;
import cn.briretix.bridge.SubjectManager;
import cn.briretix.data.User;
import cn.briretix.server.req.control.ReportStateRequest;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.util.Res;
import com.briretix.plasoliveclassandroidsdk.util.SettingHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ListenerSetPopupWindow extends PopupWindow implements View.OnClickListener {
    private static final String TAG = "ListenerSetPopupWindow";

    Context context;
    View popupView;
    Switch switchCamera;
    View frontCamera;
    View rearCamera;
    Switch switchMic;
    Switch switchMessage;
    private Disposable disposable;

    public ListenerSetPopupWindow(Context context) {
        this.context = context;
        popupView = LinearLayout.inflate(context, R.layout.layout_pad_listener_set, null);
        setContentView(popupView);
        switchCamera = popupView.findViewById(R.id.switch_camera);
        frontCamera = popupView.findViewById(R.id.rlFrontCamera);
        rearCamera = popupView.findViewById(R.id.rlRearCamera);
        switchMic = popupView.findViewById(R.id.switch_micro);
        switchMessage = popupView.findViewById(R.id.switch_message);

        switchCamera.setOnClickListener((v) -> onSwitchCameraClick());
        frontCamera.setOnClickListener((v) -> onFrontCamera());
        rearCamera.setOnClickListener((v) -> onRearCamera());
        switchMic.setOnClickListener((v) -> onSwitchMicroClick());
        // This is a checked-change listener rather than a click listener, so setChecked in
        // updateUI also fires it whenever the stored value differs from the shown one, and the
        // same value is written back.
        switchMessage.setOnCheckedChangeListener((v, c) -> onSwitchMessage(c));

        // The height wraps the content; the width is a fixed 250dp.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(Res.dp2px(context, 250));
        setFocusable(true);
        setOutsideTouchable(true);

        initState();
        updateUI();
    }

    private void initState() {
        disposable = SubjectManager.getInstance().subjectMe()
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
            // The message preference is looked up by the local user's login name.
            switchMessage.setChecked(SettingHelper.getInstance(context).isToastMessageEnabled(me.getLoginName()));
        }
        updateFrontAndRearCamerasUI();
    }

    private void updateFrontAndRearCamerasUI() {
        boolean front = AVManager.getInstance().isFrontCamera();
        frontCamera.setSelected(front);
        rearCamera.setSelected(!front);
    }


    void onSwitchCameraClick() {
        // An unchecked switch after a click means the user turned it off. Code 4 is applied
        // locally and reported only when enableVideo(false) returns true. A switch-on is undone
        // immediately.
        if (!switchCamera.isChecked()) {
            if (AVManager.getInstance().enableVideo(false)) {
                DataManager.getInstance().onEnableStatusChanged(4, false, false);
                AVManager.getInstance().onEnableStatusChanged(4, false);

                ReportStateRequest reportStateRequest = new ReportStateRequest();
                reportStateRequest.statusType = 0;
                reportStateRequest.status = 4;
                reportStateRequest.send();

            }
        } else {
            switchCamera.toggle();
        }
    }

    void onFrontCamera() {
        if (AVManager.getInstance().switchCamera(true)) {
            updateFrontAndRearCamerasUI();
        }
    }

    void onRearCamera() {
        if (AVManager.getInstance().switchCamera(false)) {
            updateFrontAndRearCamerasUI();
        }
    }

    void onSwitchMicroClick() {
        // Same flow for the microphone with code 1, gated on enableMic(false) returning true.
        if (!switchMic.isChecked()) {
            if (AVManager.getInstance().enableMic(false)) {
                DataManager.getInstance().onEnableStatusChanged(1, false, false);
                AVManager.getInstance().onEnableStatusChanged(1, false);

                ReportStateRequest reportStateRequest = new ReportStateRequest();
                reportStateRequest.statusType = 0;
                reportStateRequest.status = 1;
                reportStateRequest.send();

            }
        } else {
            switchMic.toggle();
        }

    }

    /**
     * Without a local user the choice is not saved.
     */
    void onSwitchMessage(boolean enable) {
        User me = DataManager.getInstance().getMe();
        if (me != null) {
            SettingHelper.getInstance(context).setToastMessageEnable(me.getLoginName(), enable);
        }
    }

    /**
     * Drops down from the anchor's parent, aligned to its right edge. Nothing is shown when the
     * anchor or its parent is null.
     */
    public void show(View v) {
        if (v != null && v.getParent() != null) {
            resumeState();
            showAsDropDown((ViewGroup) v.getParent(), 0, 0, Gravity.RIGHT);
        }
    }

    /**
     * v must have a parent, which supplies the window the popup is placed in, on its left side.
     */
    public void showRight(View v) {
        View parent = (View) v.getParent();
        resumeState();
        showAtLocation(parent, Gravity.LEFT, 0, 0);
    }

    private void resumeState() {
        if (disposable == null || disposable.isDisposed()) {
            initState();
            updateUI();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private int setWidth() {
        return Res.getScreenWidth(context) - Res.dp2px(context, 70);
    }
}
