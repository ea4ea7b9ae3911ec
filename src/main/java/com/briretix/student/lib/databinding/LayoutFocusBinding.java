/*
 * Binds the layout_focus layout, rooted in a RelativeLayout, to three required children: a
 * RecyclerView, a StateLayout and a TextView. The inflate overloads feed a freshly inflated root
 * into bind. bind either builds the instance or throws naming the first of rvFocus, sl_error and
 * tvTeacherCount that is absent.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.briretix.student.lib.R;

public final class LayoutFocusBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RecyclerView rvFocus;

    /**
     * StateLayout comes from a separate package; this binding only stores the reference.
     */
    @NonNull
    public final StateLayout slError;

    @NonNull
    public final TextView tvTeacherCount;

    private LayoutFocusBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView rvFocus,
                               @NonNull StateLayout slError, @NonNull TextView tvTeacherCount) {
        this.rootView = rootView;
        this.rvFocus = rvFocus;
        this.slError = slError;
        this.tvTeacherCount = tvTeacherCount;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutFocusBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutFocusBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach, so it returns the layout root; a non-null parent is
        // needed only when attachToParent is true, for the addView call below.
        View root = inflater.inflate(R.layout.layout_focus, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutFocusBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId:
        {
            // Lookup order rvFocus, sl_error, tvTeacherCount decides which id is reported when
            // more than one is missing.
            id = R.id.rvFocus;
            RecyclerView rvFocus = ViewBindings.findChildViewById(rootView, id);
            if (rvFocus == null) {
                break missingId;
            }

            id = R.id.sl_error;
            StateLayout slError = ViewBindings.findChildViewById(rootView, id);
            if (slError == null) {
                break missingId;
            }

            id = R.id.tvTeacherCount;
            TextView tvTeacherCount = ViewBindings.findChildViewById(rootView, id);
            if (tvTeacherCount == null) {
                break missingId;
            }

            // Throws ClassCastException here if the root element is anything other than a
            // RelativeLayout.
            return new LayoutFocusBinding((RelativeLayout) rootView, rvFocus, slError,
                    tvTeacherCount);
        }
        // getResourceName turns the saved int id back into its package:type/entry name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
