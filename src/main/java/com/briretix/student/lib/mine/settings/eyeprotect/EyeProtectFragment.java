/*
 * Shows and edits the eye-protection settings on phone layouts: an on/off switch, a
 * screen-brightness slider, minutes of use so far, and the interval after which an alert is due.
 * The switch state and interval are read from and written to SpUtil. After every interval change,
 * EyeProtectManager is asked to update or close the alert time. The interval is picked from a
 * wheel picker panel that is hidden until the selected-time label is tapped, and the choice is
 * applied by the sure button.
 */
package com.briretix.student.lib.mine.settings.eyeprotect;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.base.util.EyeProtectManager;
import cn.briretix.yxt.commonui.widget.wheelpicker.WheelPicker;
import cn.briretix.yxt.util.sp.SpUtil;
import cn.briretix.yxt.util.system.BrightnessUtil;

import com.briretix.student.lib.R;

import java.util.ArrayList;
import java.util.Date;

public class EyeProtectFragment extends BaseWebViewFragment implements View.OnClickListener {
    @Override
    public String getName() {
        return "护眼模式设置";
    }

    Context mContext;

    SeekBar sb_lightness;
    WheelPicker wheelPicker;
    ViewGroup ll_wheel_picker;
    TextView tv_use_time;
    TextView tv_selected_time;
    /**
     * Interval choices in hours. Their indexes are the wheel picker positions, both when
     * preselecting the stored value and when reading the choice on confirm, so labels must be
     * built in this same order.
     */
    float[] arrayList = new float[]{0.5f, 1.0f, 2.0f, 3.0f, 4f, 5f};


    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // Kept for the Settings.System.canWrite check in the slider listener.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eye_protect, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        Switch switch_lightness = view.findViewById(R.id.switch_lightness);
        // The checked state is restored before the listener is attached, so showing the saved
        // state does not call openEyeProtect or closeEyeProtect.
        switch_lightness.setChecked(SpUtil.isEyeProtectOpen());
        ViewGroup ll_lightnessDetail = view.findViewById(R.id.ll_lightness_detail);
        if (switch_lightness.isChecked()) {
            ll_lightnessDetail.setVisibility(View.VISIBLE);
        } else {
            ll_lightnessDetail.setVisibility(View.GONE);
        }
        switch_lightness.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ll_lightnessDetail.setVisibility(View.VISIBLE);
                openEyeProtect();
            } else {
                ll_lightnessDetail.setVisibility(View.GONE);
                closeEyeProtect();
            }
        });

        sb_lightness = view.findViewById(R.id.sb_lightness);
        int silderColor = getResources().getColor(R.color.colorPrimary);
        sb_lightness.getProgressDrawable().setColorFilter(silderColor, PorterDuff.Mode.SRC_ATOP);
        sb_lightness.getThumb().setColorFilter(silderColor, PorterDuff.Mode.SRC_ATOP);
        sb_lightness.invalidate();
        // The slider starts at the brightness BrightnessUtil reads, so it reflects the current
        // screen value rather than a stored setting.
        int brightness = BrightnessUtil.INSTANCE.getIntBrightness(requireContext());
        sb_lightness.setProgress(brightness);
        sb_lightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                BrightnessUtil.INSTANCE.setBrightness(requireActivity(), progress);
                // Without permission to write settings, put the slider back to the real brightness
                if (!Settings.System.canWrite(mContext)) {
                    // SeekBar calls onProgressChanged again, with fromUser false, when this reset
                    // changes the value, so setBrightness also runs once more with the value read
                    // back.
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

        WheelPicker finalWheelPicker = view.findViewById(R.id.wheel_picker);
        wheelPicker = finalWheelPicker;
        // Labels follow arrayList order: 0.5 is below 1, so it shows as (int)(0.5 * 60) = 30
        // minutes, while 3.0 shows as 3 hours.
        ArrayList data = new ArrayList<>();
        for (int i = 0; i < arrayList.length; i++) {
            float hours = arrayList[i];
            if (hours >= 1) {
                data.add(String.format(getString(R.string.general_severalHour), (int) hours));
            } else {
                data.add(String.format(getString(R.string.general_minute_left), (int) (hours * 60)));
            }
        }
        finalWheelPicker.setData(data);
        ll_wheel_picker = view.findViewById(R.id.ll_wheel_picker);
        // The picker panel stays hidden until the selected-time label is tapped.
        ll_wheel_picker.setVisibility(View.GONE);
        tv_selected_time = view.findViewById(R.id.tv_selected_time);
        tv_selected_time.setOnClickListener((v) -> {
            // Exact float comparison with each choice; if the stored hour matches none, the picker
            // keeps whatever position it already had.
            for (int i = 0; i < arrayList.length; i++) {
                if (SpUtil.getEyeProtectHour() == arrayList[i]) {
                    finalWheelPicker.setSelectedItemPosition(i);
                    break;
                }
            }
            ll_wheel_picker.setVisibility(View.VISIBLE);
        });
        // Both panel buttons are handled in onClick below.
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.sure).setOnClickListener(this);
        tv_use_time = view.findViewById(R.id.tv_use_time);
        updateUserTImeText();
        updateSelectedTimeText();
    }

    /**
     * Turning protection on always resets the interval to 2 hours and refreshes both labels before
     * EyeProtectManager recomputes the alert time.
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
        // Turning off also stores 2 hours, so a later switch-on starts from that default.
        SpUtil.setEyeProtectHour(2f);
        updateSelectedTimeText();
        updateUserTImeText();
        EyeProtectManager.closeAlertTime();
    }

    void updateSelectedTimeText() {
        float eyeHour = SpUtil.getEyeProtectHour();
        // Values of 1 or more are shown as whole hours, cast down; 0.5 becomes 30 minutes.
        if (eyeHour >= 1) {
            tv_selected_time.setText(String.format(getString(R.string.general_severalHour), (int) eyeHour));
        } else {
            tv_selected_time.setText(String.format(getString(R.string.general_minute_left), (int) (eyeHour * 60)));
        }
    }

    void updateUserTImeText() {
        // Elapsed milliseconds since EyeProtectManager.startDate, cut down to whole minutes:
        // 150000 ms gives 150 s, then 2 minutes.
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
        int id = v.getId();
        if (id == R.id.cancel) {
            ll_wheel_picker.setVisibility(View.GONE);
        } else if (id == R.id.sure) {
            // The picker position indexes arrayList directly, which holds because the picker data
            // was built from arrayList in order.
            SpUtil.setEyeProtectHour(arrayList[wheelPicker.getCurrentItemPosition()]);
            updateSelectedTimeText();
            // The new interval is stored first, so updateAlertTime works from it.
            EyeProtectManager.updateAlertTime();
            ll_wheel_picker.setVisibility(View.GONE);
        }
    }
}
