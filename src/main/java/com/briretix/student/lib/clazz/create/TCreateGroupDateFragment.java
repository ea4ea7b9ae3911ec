/*
 * Second screen of creating a class: the validity (start and end day, picked from date dialogs;
 * a year from today by default) and the students' quotas (questions a day, questions in all,
 * homework submissions in all; empty = no limit). Creating sends the name and remark of the first
 * screen with them; on success the new class is broadcast ("group add") and the result
 * "close" = true ends both screens.
 */
package com.briretix.student.lib.clazz.create;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import cn.briretix.yxt.base.base.BaseFragment;
import cn.briretix.yxt.base.constant.YxtBroadcast;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.CreateGroupReq;
import com.briretix.student.lib.R;
import com.briretix.util.TimeUtil;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class TCreateGroupDateFragment extends BaseFragment {

    public static final String GroupName_Extra = "group_name";
    public static final String GroupDescription_Extra = "group_description";

    /**
     * One day in milliseconds, 86,400,000. The long type matters below: 365 * DAY is
     * 31,536,000,000, which would overflow an int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * The start day and the end day as epoch milliseconds at the start of each day. The end is
     * widened to the last millisecond of its day only in create.
     */
    private long startMs;
    private long endMs;
    private TextView startView;
    private TextView endView;
    private EditText questionPerDay;
    private EditText questionTotal;
    private EditText homeworkTotal;

    @Override
    public String getName() {
        return "新建班级";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_group_date, container, false);
        // Formats the current time with the day-only pattern and parses that text back, so the
        // start is the day itself rather than the current instant.
        startMs = TimeUtil.string2LongFormat(TimeUtil.format(System.currentTimeMillis(), TimeUtil.formatStringYMD), TimeUtil.formatStringYMD);
        // The default end is 365 days of milliseconds after the start, not a calendar year.
        endMs = startMs + 365 * DAY;
        startView = view.findViewById(R.id.group_active_begin);
        endView = view.findViewById(R.id.group_active_end);
        questionPerDay = view.findViewById(R.id.et_question_per_num);
        questionTotal = view.findViewById(R.id.et_question_total_num);
        homeworkTotal = view.findViewById(R.id.et_homework_total_num);
        // Fills both labels with the defaults before any date is picked.
        showDates();
        startView.setOnClickListener(v -> pickDay(true));
        endView.setOnClickListener(v -> pickDay(false));
        view.findViewById(R.id.rlBack).setOnClickListener(v -> requireActivity().finish());
        ((TextView) view.findViewById(R.id.headerTitle)).setText(R.string.add_class_date);
        view.findViewById(R.id.group_add).setOnClickListener(v -> create());
        return view;
    }

    private void showDates() {
        startView.setText(TimeUtil.format(startMs, TimeUtil.formatStringYMD));
        endView.setText(TimeUtil.format(endMs, TimeUtil.formatStringYMD));
    }

    /**
     * Opens the dialog on the day already held for that end. The dialog and Calendar both count
     * months from 0, so month passes between them unchanged.
     */
    private void pickDay(boolean start) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start ? startMs : endMs);
        new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // Clears the hour, minute, second and millisecond that getInstance filled from the
            // current time, so a picked day has the same start-of-day form as the default.
            picked.clear();
            picked.set(year, month, day);
            if (start) {
                startMs = picked.getTimeInMillis();
            } else {
                endMs = picked.getTimeInMillis();
            }
            // Only the labels are updated here; the order of the two days is checked when create
            // runs.
            showDates();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** The number in the field; -1 (no limit) when it is empty. */
    private static int quota(EditText field) {
        // Blank text and empty text both give -1; for example, " 20 " gives 20.
        String text = field.getText().toString().trim();
        return text.isEmpty() ? -1 : Integer.parseInt(text);
    }

    private void create() {
        // An end on the same day as the start counts as an invalid range, the same as an end
        // before it.
        if (endMs <= startMs) {
            ToastUtil.showShort(getActivity(), R.string.group_err_date);
            return;
        }
        // requireArguments throws when no arguments were set, so this screen must be opened with
        // the name and remark bundle.
        Bundle arguments = requireArguments();
        CreateGroupReq request = new CreateGroupReq(arguments.getString(GroupName_Extra),
                arguments.getString(GroupDescription_Extra), startMs, endMs + DAY - 1);
        request.questionPerDay = quota(questionPerDay);
        request.questionLimitNum = quota(questionTotal);
        request.homeworkLimitNum = quota(homeworkTotal);
        // The call runs on the io thread and answers on the main thread. AutoDispose drops the
        // subscription at the lifecycle event paired with the current state, which is pause for a
        // click made while resumed, so neither callback runs after that.
        RetrofitHelper.getService().createGroup(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(group -> {
                    Activity activity = requireActivity();
                    // The broadcast reaches only receivers that hold the permission
                    // YxtBroadcast.getPermissionToken() names.
                    activity.sendBroadcast(new Intent("group add"), YxtBroadcast.getPermissionToken());
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("close", true));
                    activity.finish();
                }, error -> ToastUtil.showShort(getActivity(), R.string.dialog_content_network_err));
    }
}
