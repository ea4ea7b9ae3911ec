/*
 * Binds the student list layout: inflate creates the view tree and hands it to bind, which finds
 * five required child views plus an included search layout, then builds the immutable holder. The
 * view under search_root is wrapped by LayoutSearchClassBinding.bind rather than stored raw, so
 * callers reach its inner views through searchRoot. Lookups run in field order and the first
 * missing id stops the process with an exception, so a returned binding has no null fields.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.briretix.student.lib.R;
import com.briretix.student.lib.clazz.student.InviteWidget;

public final class FragmentStudentlistClassBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView addStudent;

    @NonNull
    public final PullToRefreshGridView gvStudent;

    @NonNull
    public final InviteWidget inviteWidget;

    @NonNull
    public final LinearLayout searchLayout;

    /**
     * Holds the binding of the included search layout, not a View. Its root is the view found
     * under R.id.search_root.
     */
    @NonNull
    public final LayoutSearchClassBinding searchRoot;

    @NonNull
    public final StateLayout slError;

    private FragmentStudentlistClassBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView addStudent, @NonNull PullToRefreshGridView gvStudent,
            @NonNull InviteWidget inviteWidget, @NonNull LinearLayout searchLayout,
            @NonNull LayoutSearchClassBinding searchRoot, @NonNull StateLayout slError) {
        this.rootView = rootView;
        this.addStudent = addStudent;
        this.gvStudent = gvStudent;
        this.inviteWidget = inviteWidget;
        this.searchLayout = searchLayout;
        this.searchRoot = searchRoot;
        this.slError = slError;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentStudentlistClassBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only shapes the layout params unless attachToParent is true. In that case parent
     * must be non-null, or addView throws.
     */
    @NonNull
    public static FragmentStudentlistClassBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_studentlist_class, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentStudentlistClassBinding bind(@NonNull View rootView) {
        // Holds the id currently being checked, so after a break it names the first missing view.
        // A layout without gv_student leaves it at R.id.gv_student even if later views are also
        // absent.
        int id;
        missingId: {
            id = R.id.add_student;
            ImageView addStudent = ViewBindings.findChildViewById(rootView, id);
            if (addStudent == null) {
                break missingId;
            }

            id = R.id.gv_student;
            PullToRefreshGridView gvStudent = ViewBindings.findChildViewById(rootView, id);
            if (gvStudent == null) {
                break missingId;
            }

            id = R.id.invite_widget;
            InviteWidget inviteWidget = ViewBindings.findChildViewById(rootView, id);
            if (inviteWidget == null) {
                break missingId;
            }

            id = R.id.search_layout;
            LinearLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
            if (searchLayout == null) {
                break missingId;
            }

            id = R.id.search_root;
            // Typed as a plain View because it is only handed to the included layout's own bind.
            View searchRoot = ViewBindings.findChildViewById(rootView, id);
            if (searchRoot == null) {
                break missingId;
            }
            // Runs before sl_error is looked up, so any exception raised while binding the
            // included layout surfaces before a missing sl_error is reported.
            LayoutSearchClassBinding binding_searchRoot = LayoutSearchClassBinding.bind(searchRoot);

            id = R.id.sl_error;
            StateLayout slError = ViewBindings.findChildViewById(rootView, id);
            if (slError == null) {
                break missingId;
            }

            // The cast requires the inflated root to be a RelativeLayout.
            return new FragmentStudentlistClassBinding((RelativeLayout) rootView, addStudent,
                    gvStudent, inviteWidget, searchLayout, binding_searchRoot, slError);
        }
        // Reached only by a break. It converts the saved id to its resource name for the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
