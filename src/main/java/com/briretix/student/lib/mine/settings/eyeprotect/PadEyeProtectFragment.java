/*
 * Tablet version of the eye-protection settings: the same switch, brightness slider, usage-minutes
 * label and alert-interval label, all backed by SpUtil and EyeProtectManager. The interval is
 * picked in a PadSelectDurationDialog rather than an inline wheel, and a back row hands navigation
 * to the BackInter given in the constructor. The dialog's labels come from list, which buildData
 * fills once the view exists. Choosing an entry stores the matching hour from arrayList, refreshes
 * the label and updates the alert time.
 */
package com.briretix.student.lib.mine.settings.eyeprotect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.base.util.EyeProtectManager;
import cn.briretix.yxt.util.sp.SpUtil;
import cn.briretix.yxt.util.system.BrightnessUtil;

import com.briretix.student.lib.R;
import com.briretix.student.lib.mine.BackInter;

import java.util.ArrayList;
import java.util.Date;

public class PadEyeProtectFragment extends BaseWebViewFragment implements View.OnClickListener {
    /**
     * Set only by the one-argument constructor and called when the back row is tapped.
     */
    private BackInter backInter;

    public PadEyeProtectFragment() {

    }

    public PadEyeProtectFragment(BackInter backInter) {
        this.backInter = backInter;
    }

    Context mContext;
    SeekBar sb_lightness;
    TextView tv_use_time;
    TextView tv_selected_time;
    /**
     * Interval choices in hours. Their index matches the position of the same label in list, which
     * the dialog reports back.
     */
    float[] arrayList = new float[]{0.5f, 1.0f, 2.0f, 3.0f, 4f, 5f};
    /**
     * Dialog labels, filled by buildData in arrayList order.
     */
    ArrayList<String> list = new ArrayList<>();
    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // Used for the canWrite check and as the dialog's context.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pad_protect_eye, container, false);
        initView(view);
        // buildData runs after initView, which is enough because list is only read when the
        // selected-time label is tapped.
        buildData();
        return view;
    }

    private void initView(View view) {
        ((RelativeLayout) view.findViewById(R.id.rlBack)).setOnClickListener(v -> backInter.back());
        Switch switch_lightness = view.findViewById(R.id.switch_lightness);
        // Restored before the listener is attached, so showing the saved state triggers no open or
        // close.
        switch_lightness.setChecked(SpUtil.isEyeProtectOpen());
        ViewGroup ll_lightnessDetail = view.findViewById(R.id.ll_lightness_detail);
        if (switch_lightness.isChecked()) {
            ll_lightnessDetail.setVisibility(View.VISIBLE);
        } else {
            ll_lightnessDetail.setVisibility(View.GONE);
        }
        switch_lightness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_lightnessDetail.setVisibility(View.VISIBLE);
                    openEyeProtect();
                } else {
                    ll_lightnessDetail.setVisibility(View.GONE);
                    closeEyeProtect();
                }
            }
        });

        sb_lightness = view.findViewById(R.id.sb_lightness);
        int silderColor = Color.parseColor("#1079ff");
        sb_lightness.getProgressDrawable().setColorFilter(silderColor, PorterDuff.Mode.SRC_ATOP);
        sb_lightness.getThumb().setColorFilter(silderColor, PorterDuff.Mode.SRC_ATOP);
        sb_lightness.invalidate();
        int brightness = BrightnessUtil.INSTANCE.getIntBrightness(requireContext());
        // The slider starts from the brightness BrightnessUtil reports.
        sb_lightness.setProgress(brightness);
        sb_lightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                BrightnessUtil.INSTANCE.setBrightness(requireActivity(), progress);
                // Without permission to write settings, put the slider back to the real brightness
                if (!Settings.System.canWrite(mContext)) {
                    // This reset re-enters onProgressChanged with fromUser false when the value
                    // differs, so setBrightness runs again with the read-back value.
                    sb_lightness.setProgress(BrightnessUtil.INSTANCE.getIntBrightness(requireContext()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tv_selected_time = view.findViewById(R.id.tv_selected_time);
        tv_selected_time.setOnClickListener((v) -> {
                // Stays -1 when the stored hour equals none of the choices by exact float
                // comparison; that value is passed to the dialog as is.
                int selectPosition = -1;
                for (int i = 0; i < arrayList.length; i++) {
                    if (SpUtil.getEyeProtectHour() == arrayList[i]) {
                        selectPosition = i;
                        break;
                    }
                }
                new PadSelectDurationDialog(mContext, selectPosition, list, new PadSelectDurationDialog.SelectGradeResult() {
                    @Override
                    public void selectPosition(int position) {
                        // The position reported by the dialog indexes arrayList, matching because
                        // list was built from it in order.
                        SpUtil.setEyeProtectHour(arrayList[position]);
                        updateSelectedTimeText();
                        // Stored before updateAlertTime so the manager sees the new interval.
                        EyeProtectManager.updateAlertTime();
                    }
                }).show();
        });
        tv_use_time = view.findViewById(R.id.tv_use_time);
        updateUserTImeText();
        updateSelectedTimeText();
    }

    /**
     * Switching on always resets the interval to 2 hours, refreshes both labels, then updates the
     * alert time.
     */
    void openEyeProtect() {
        SpUtil.setEyeProtectOpen(true);
        SpUtil.setEyeProtectHour(2f);
        updateSelectedTimeText();
        updateUserTImeText();
        EyeProtectManager.updateAlertTime();
    }

    void closeEyeProtect() {
        SpUtil.setEyeProtectOpen(false);
        // Switching off stores the same 2-hour default before the alert is closed.
        SpUtil.setEyeProtectHour(2f);
        updateSelectedTimeText();
        updateUserTImeText();
        EyeProtectManager.closeAlertTime();
    }

    void updateSelectedTimeText() {
        float eyeHour = SpUtil.getEyeProtectHour();
        // Hours of 1 or more are cast to whole hours; 0.5 becomes (int)(0.5 * 60) = 30 minutes.
        if (eyeHour >= 1) {
            tv_selected_time.setText(String.format(getString(R.string.general_severalHour), (int) eyeHour));
        } else {
            tv_selected_time.setText(String.format(getString(R.string.general_minute_left), (int) (eyeHour * 60)));
        }
    }

    void updateUserTImeText() {
        // Milliseconds since EyeProtectManager.startDate, reduced to whole minutes: 90000 ms gives
        // 90 s, then 1 minute.
        long timeLength = new Date().getTime() - EyeProtectManager.startDate.getTime();
        timeLength = timeLength / 1000 / 60;
        tv_use_time.setText(String.format(getString(R.string.general_minute_left), timeLength));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private void buildData() {
        list.clear();
        // Same label rule as updateSelectedTimeText: 2.0 gives 2 hours, 0.5 gives 30 minutes,
        // appended in arrayList order.
        for (int i = 0; i < arrayList.length; i++) {
            float hours = arrayList[i];
            if (hours >= 1) {
                list.add(String.format(getString(R.string.general_severalHour), (int) hours));
            } else {
                list.add(String.format(getString(R.string.general_minute_left), (int) (hours * 60)));
            }
        }
    }
}
