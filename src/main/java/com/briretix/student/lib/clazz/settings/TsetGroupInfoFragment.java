/*
 * A teacher renames a class: its name and remark (argument "group_id"), read from the server and
 * saved back; saving broadcasts "group update" and closes the screen.
 */
package com.briretix.student.lib.clazz.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.request.UpdateGroupReq;
import cn.briretix.yxt.http.model.TeacherGroupEntity;
import com.briretix.student.lib.R;

public class TsetGroupInfoFragment extends TsetGroupBaseFragment {

    private EditText groupName;
    private EditText groupRemarks;

    @Override
    public String getName() {
        return "修改班级信息";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_group_info, container, false);
        groupName = view.findViewById(R.id.group_name);
        groupRemarks = view.findViewById(R.id.group_remarks);
        // bindButtons runs after both fields are found, because showGroup fills them once the
        // class loads.
        bindButtons(view);
        return view;
    }

    @Override
    protected void showGroup(TeacherGroupEntity group) {
        groupName.setText(group.getGroupName());
        groupRemarks.setText(group.getGroupRemarks());
    }

    @Override
    protected UpdateGroupReq buildRequest() {
        // The name is trimmed, so a name of only spaces counts as empty and is refused. The
        // remarks are sent as typed and may be empty.
        String name = groupName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showShort(getActivity(), R.string.group_err_no_name);
            return null;
        }
        UpdateGroupReq request = new UpdateGroupReq(groupId());
        request.groupName = name;
        request.groupRemarks = groupRemarks.getText().toString();
        return request;
    }
}
