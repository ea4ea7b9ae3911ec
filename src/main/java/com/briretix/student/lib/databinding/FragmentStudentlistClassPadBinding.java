/*
 * Binds the fragment_studentlist_class_pad layout through the same inflate-to-bind path. Six
 * required views are found by id, the view under search_root is wrapped in its own
 * LayoutSearchClassBinding, and the results go into final fields. Compared with the non-pad
 * binding, add_student is a LinearLayout with a separate add_student_chevron image, and there is
 * no search_layout lookup. A view found under an id but of a different type fails with
 * ClassCastException at its assignment, not with the missing-view exception.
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

public final class FragmentStudentlistClassPadBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Found under R.id.add_student like the ImageView field of FragmentStudentlistClassBinding,
     * but typed LinearLayout here, so code shared by the two bindings must not assume one type.
     */
    @NonNull
    public final LinearLayout addStudent;

    @NonNull
    public final ImageView addStudentChevron;

    @NonNull
    public final PullToRefreshGridView gvStudent;

    @NonNull
    public final InviteWidget inviteWidget;

    @NonNull
    public final LayoutSearchClassBinding searchRoot;

    @NonNull
    public final StateLayout slError;

    private FragmentStudentlistClassPadBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout addStudent, @NonNull ImageView addStudentChevron,
            @NonNull PullToRefreshGridView gvStudent, @NonNull InviteWidget inviteWidget,
            @NonNull LayoutSearchClassBinding searchRoot, @NonNull StateLayout slError) {
        this.rootView = rootView;
        this.addStudent = addStudent;
        this.addStudentChevron = addStudentChevron;
        this.gvStudent = gvStudent;
        this.inviteWidget = inviteWidget;
        this.searchRoot = searchRoot;
        this.slError = slError;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentStudentlistClassPadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching so that bind receives the layout root itself. When attachment is
     * requested, it is a separate addView on a parent that must not be null.
     */
    @NonNull
    public static FragmentStudentlistClassPadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_studentlist_class_pad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentStudentlistClassPadBinding bind(@NonNull View rootView) {
        // Set before each lookup, so the first failed check leaves it naming that view. For
        // example, it holds R.id.add_student_chevron if add_student exists but the chevron does
        // not.
        int id;
        missingId: {
            id = R.id.add_student;
            LinearLayout addStudent = ViewBindings.findChildViewById(rootView, id);
            if (addStudent == null) {
                break missingId;
            }

            id = R.id.add_student_chevron;
            ImageView addStudentChevron = ViewBindings.findChildViewById(rootView, id);
            if (addStudentChevron == null) {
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

            id = R.id.search_root;
            View searchRoot = ViewBindings.findChildViewById(rootView, id);
            if (searchRoot == null) {
                break missingId;
            }
            // The included layout's binding is built as soon as its root is found, so any
            // exception from it propagates before sl_error is checked.
            LayoutSearchClassBinding binding_searchRoot = LayoutSearchClassBinding.bind(searchRoot);

            id = R.id.sl_error;
            StateLayout slError = ViewBindings.findChildViewById(rootView, id);
            if (slError == null) {
                break missingId;
            }

            // All six lookups have succeeded. The root must be a RelativeLayout for this cast to
            // pass.
            return new FragmentStudentlistClassPadBinding((RelativeLayout) rootView, addStudent,
                    addStudentChevron, gvStudent, inviteWidget, binding_searchRoot, slError);
        }
        // Reached only via a break. The resource name makes the message show the id's name rather
        // than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
