/*
 * A teacher changes the validity of a class (argument "group_id"): its start and end day, picked
 * from date dialogs.
 */
package com.briretix.student.lib.clazz.settings;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.request.UpdateGroupReq;
import cn.briretix.yxt.http.model.TeacherGroupEntity;
import com.briretix.student.lib.R;
import com.briretix.util.TimeUtil;

/**
 * startMs and endMs carry the dates from showGroup, through the date pickers, into buildRequest.
 * Both are 0 until the class loads.
 */
public class TsetGroupActiveFragment extends TsetGroupBaseFragment {

    private long startMs;
    private long endMs;
    private TextView startView;
    private TextView endView;

    @Override
    public String getName() {
        return "修改有效期";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_group_active, container, false);
        startView = view.findViewById(R.id.group_start_date);
        endView = view.findViewById(R.id.group_end_date);
        startView.setOnClickListener(v -> pickDay(true));
        endView.setOnClickListener(v -> pickDay(false));
        // The fields are found before bindButtons starts loading, because showGroup writes to them
        // when the answer comes back.
        bindButtons(view);
        return view;
    }

    @Override
    protected void showGroup(TeacherGroupEntity group) {
        startMs = group.getActiveStartMs();
        endMs = group.getActiveEndMs();
        showDates();
    }

    private void showDates() {
        startView.setText(TimeUtil.format(startMs, TimeUtil.formatStringYMD));
        endView.setText(TimeUtil.format(endMs, TimeUtil.formatStringYMD));
    }

    private void pickDay(boolean start) {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the day currently stored for that end of the range.
        calendar.setTimeInMillis(start ? startMs : endMs);
        new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // clear() removes the current time of day, so set(year, month, day) gives local
            // midnight. The month from DatePickerDialog is zero-based, as Calendar expects.
            picked.clear();
            picked.set(year, month, day);
            if (start) {
                startMs = picked.getTimeInMillis();
            } else {
                // The end is the last millisecond of the chosen day: midnight + 86,400,000 − 1,
                // which is 23:59:59.999 local time. So a start and an end on the same day still
                // pass the check below.
                endMs = picked.getTimeInMillis() + 24 * 60 * 60 * 1000L - 1;
            }
            showDates();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    protected UpdateGroupReq buildRequest() {
        // If the end is not after the start, a toast appears and null is returned, so no save
        // happens and the screen stays open.
        if (endMs <= startMs) {
            ToastUtil.showShort(getActivity(), R.string.group_err_date);
            return null;
        }
        UpdateGroupReq request = new UpdateGroupReq(groupId());
        request.activeStartMs = startMs;
        request.activeEndMs = endMs;
        return request;
    }
}
