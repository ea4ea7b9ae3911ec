/*
 * A teacher sets how many questions a student of the class (argument "group_id") may ask a day;
 * an empty field means no limit (-1).
 */
package com.briretix.student.lib.clazz.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.briretix.yxt.http.api.request.UpdateGroupReq;
import cn.briretix.yxt.http.model.TeacherGroupEntity;
import com.briretix.student.lib.R;

public class TsetGroupQAFragment extends TsetGroupBaseFragment {

    private EditText askPerDay;

    @Override
    public String getName() {
        return "修改提问次数";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_group_qa, container, false);
        askPerDay = view.findViewById(R.id.group_ask_per_day);
        bindButtons(view);
        return view;
    }

    @Override
    protected void showGroup(TeacherGroupEntity group) {
        // A negative limit shows as an empty field. buildRequest turns an empty field back into
        // -1, so saving without editing keeps "no limit".
        askPerDay.setText(group.getQuestionPerDay() < 0 ? "" : String.valueOf(group.getQuestionPerDay()));
    }

    @Override
    protected UpdateGroupReq buildRequest() {
        String text = askPerDay.getText().toString().trim();
        UpdateGroupReq request = new UpdateGroupReq(groupId());
        // For example, "5" saves 5, and an empty or all-space field saves -1.
        request.questionPerDay = TextUtils.isEmpty(text) ? -1 : Integer.parseInt(text);
        return request;
    }
}
