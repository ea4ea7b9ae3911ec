/*
 * Builds a typed holder for the reset-password layout, with fields for the password EditText, a
 * StateLayout and three TextViews. Both inflate forms inflate the layout without attaching it and
 * then call bind. bind finds each required child in a fixed order and throws on the first one it
 * cannot find. Because of this, an instance exists only when all five views were found.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.briretix.student.lib.R;

public final class ActivityResetStudentPwdBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final EditText etResetPwd;

    @NonNull
    public final StateLayout slResetPwdError;

    @NonNull
    public final TextView tvResetPwdAtuoCreate;

    @NonNull
    public final TextView tvResetPwdCancel;

    @NonNull
    public final TextView tvResetPwdReset;

    private ActivityResetStudentPwdBinding(@NonNull ConstraintLayout rootView,
            @NonNull EditText etResetPwd, @NonNull StateLayout slResetPwdError,
            @NonNull TextView tvResetPwdAtuoCreate, @NonNull TextView tvResetPwdCancel,
            @NonNull TextView tvResetPwdReset) {
        this.rootView = rootView;
        this.etResetPwd = etResetPwd;
        this.slResetPwdError = slResetPwdError;
        this.tvResetPwdAtuoCreate = tvResetPwdAtuoCreate;
        this.tvResetPwdCancel = tvResetPwdCancel;
        this.tvResetPwdReset = tvResetPwdReset;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityResetStudentPwdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing false to the inflater with a non-null parent lets that parent supply layout params
     * without attaching the root. If attachToParent is true, parent must be non-null, because
     * addView is called on it directly.
     */
    @NonNull
    public static ActivityResetStudentPwdBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_reset_student_pwd, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityResetStudentPwdBinding bind(@NonNull View rootView) {
        // The last id looked up is reported when a required view is missing.
        int id;
        // A missing view breaks out of this block to the throw below. For example, if et_reset_pwd
        // is found but sl_reset_pwd_error is not, id holds the second id and the three later views
        // are never looked up.
        missingId: {
            id = R.id.et_reset_pwd;
            EditText etResetPwd = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (etResetPwd == null) {
                break missingId;
            }

            id = R.id.sl_reset_pwd_error;
            StateLayout slResetPwdError = (StateLayout) ViewBindings.findChildViewById(rootView, id);
            if (slResetPwdError == null) {
                break missingId;
            }

            id = R.id.tv_reset_pwd_atuo_create;
            TextView tvResetPwdAtuoCreate = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvResetPwdAtuoCreate == null) {
                break missingId;
            }

            id = R.id.tv_reset_pwd_cancel;
            TextView tvResetPwdCancel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvResetPwdCancel == null) {
                break missingId;
            }

            id = R.id.tv_reset_pwd_reset;
            TextView tvResetPwdReset = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvResetPwdReset == null) {
                break missingId;
            }

            // The root is cast only after all children were found, so a root that is not a
            // ConstraintLayout fails here with ClassCastException.
            return new ActivityResetStudentPwdBinding((ConstraintLayout) rootView, etResetPwd,
                    slResetPwdError, tvResetPwdAtuoCreate, tvResetPwdCancel, tvResetPwdReset);
        }
        // getResourceName turns the numeric id into its resource name, so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
