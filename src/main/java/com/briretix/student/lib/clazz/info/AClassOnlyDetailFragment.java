/*
 * Shows one class group's details in a fragment. onCreateView reads the group id from the
 * arguments and closes the activity when the arguments are missing or the id is not positive. It
 * also wires the back button, and wires the describe layout's switch to the view model's
 * enable-join call. onViewCreated subscribes to the view model's group-info and student-detail
 * data, pushes each result into the describe layout, then requests data through loadData. On
 * phones, onResume requests the data again.
 */
package com.briretix.student.lib.clazz.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.model.TeacherGroupEntity;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.DeviceUtil;

import com.briretix.student.lib.R;
import com.briretix.student.lib.clazz.list.viewmodel.ClassGroupViewModel;
import com.briretix.student.lib.clazz.view.ClassDescribeLayout;

public class AClassOnlyDetailFragment extends BaseWebViewFragment {

    private static final String TAG = "AClassOnlyDetailFragment";

    public final static String CLASS_MESSAGE = "class_message";
    public final static String EXTRA_GROUPID = "group_id";
    public final static String EXTRA_ENABLEJSON = "enablejoin";

    /**
     * Created in onCreate, so it already exists when onCreateView sets the switch listener and
     * onViewCreated registers observers.
     */
    private ClassGroupViewModel mClassModel;
    /**
     * Read from the arguments in onCreateView, with 0 when the key is absent; any value of 0 or
     * below means no request is ever sent.
     */
    private int groupId;
    private ClassDescribeLayout describeLayout;

    /**
     * Holds the latest group info delivered by the observer in onViewCreated.
     */
    private TeacherGroupEntity entity;

    @Override
    public String getName()
    {
        return "班级详情";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClassModel = new ClassGroupViewModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On phones the data is requested on every resume; on a pad only onViewCreated triggers
        // loading.
        if (!DeviceUtil.isPad()) {
            loadData();
        }
    }

    private void loadData(){
        // Guards against requesting with an invalid id, such as the default 0.
        if (groupId <= 0) {
            return;
        }
        mClassModel.getGroupInfo(groupId);
        // Teachers and assistants get only the group info; everyone else also gets the
        // student-specific group info.
        if (!LoginRespUtil.isTeacherOrAssistant()) {
            mClassModel.getStudentGroupInfo(groupId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_content, container, false);
        view.findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole hosting activity rather than popping this fragment.
                requireActivity().finish();
            }
        });
        // Without arguments there is no group id, so the activity closes and null is returned;
        // with no view, onViewCreated is not called and no observers are registered.
        if (getArguments()==null) {
            YXTLog.d(TAG, "onCreateView getArguments() is null");
            requireActivity().finish();
            return null;
        }
        groupId = getArguments().getInt(EXTRA_GROUPID,0);
        describeLayout = view.findViewById(R.id.classlayout);
        // On a pad, teachers and assistants get a layout built in code, full width and wrapped
        // height, in place of the inflated one.
        if (DeviceUtil.isPad()) {
            if (LoginRespUtil.isTeacherOrAssistant()) {
                //老师显示班级详情和邀请码
                describeLayout = new ClassDescribeLayout(getContext());
                describeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                View inflated = view.findViewById(R.id.classlayout);
                ViewGroup parent = (ViewGroup) inflated.getParent();
                parent.addView(describeLayout, parent.indexOfChild(inflated));
                parent.removeView(inflated);
                describeLayout.canInvit();
            }
        }
        // An invalid id shows an error dialog and closes the activity before any listener is set.
        if (groupId <= 0) {
            ToastUtil.showToastDialog(requireActivity(), R.string.update_err);
            requireActivity().finish();
            return null;
        }
        // The switch state is sent as 1 for checked and 0 for unchecked, for example turning it on
        // calls setEnableJoin(groupId, 1).
        describeLayout.setOnSwitchListener((buttonView, isChecked) -> {
            if (groupId <= 0) {
                return;
            }
            mClassModel.setEnableJoin(groupId,isChecked?1:0);
        });
        return view;
    }

    /**
     * Compares the entity's end time with the current time in milliseconds: an end time already
     * past dims the invite area to 0.5 alpha, otherwise it is fully opaque.
     */
    private void updateInviteAlpha(View view, TeacherGroupEntity entity) {
        if (entity.getEndTime() < System.currentTimeMillis()) {
            view.findViewById(R.id.ll_Invite).setAlpha(0.5f);
        }else {
            view.findViewById(R.id.ll_Invite).setAlpha(1f);
        }
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are tied to the view lifecycle so they stop delivering once the view is
        // destroyed.
        mClassModel.getStudentGroupDetail().observe(getViewLifecycleOwner(), resp -> {
            if (describeLayout != null) {
                describeLayout.showStudentQuota(resp);
            }
        });
        mClassModel.getGroupInfo().observe(getViewLifecycleOwner(), entity -> {
            this.entity = entity;
            if (describeLayout != null) {
                describeLayout.showDetail(entity);
                updateInviteAlpha(view, entity);
            }

        });

        // Loading runs after both observers are registered so the responses reach them.
        loadData();
    }


}
