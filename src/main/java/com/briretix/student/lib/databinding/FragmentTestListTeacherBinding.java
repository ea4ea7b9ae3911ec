/*
 * Binds the fragment_test_list_teacher layout: inflate builds the tree and passes it to bind. bind
 * finds nine views by id in field order, wraps the one under search_root in a nested
 * LayoutSearchClassBinding, and builds a holder whose root is a RelativeLayout. Instances are
 * created only through bind, which either returns a binding with every field set or throws, naming
 * the first id it could not find. Every lookup searches the same root, so how views are nested in
 * the layout does not change the order or outcome of the checks.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretix.student.lib.R;

public final class FragmentTestListTeacherBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout headRoot;

    @NonNull
    public final PullToRefreshListView lvQa;

    /**
     * Looked up under R.id.rl as a view of its own. getRoot returns rootView, not this field.
     */
    @NonNull
    public final RelativeLayout rl;

    /**
     * Holds the binding built from the view under R.id.search_root, not that view itself.
     */
    @NonNull
    public final LayoutSearchClassBinding searchRoot;

    @NonNull
    public final StateLayout slError;

    @NonNull
    public final ImageView stateArrow;

    @NonNull
    public final LinearLayout stateRoot;

    @NonNull
    public final TextView stateText;

    @NonNull
    public final TextView tvPublish;

    /**
     * Only stores references. The guarantee that no field is null comes from bind, the sole
     * caller.
     */
    private FragmentTestListTeacherBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout headRoot, @NonNull PullToRefreshListView lvQa,
            @NonNull RelativeLayout rl, @NonNull LayoutSearchClassBinding searchRoot,
            @NonNull StateLayout slError, @NonNull ImageView stateArrow,
            @NonNull LinearLayout stateRoot, @NonNull TextView stateText,
            @NonNull TextView tvPublish) {
        this.rootView = rootView;
        this.headRoot = headRoot;
        this.lvQa = lvQa;
        this.rl = rl;
        this.searchRoot = searchRoot;
        this.slError = slError;
        this.stateArrow = stateArrow;
        this.stateRoot = stateRoot;
        this.stateText = stateText;
        this.tvPublish = tvPublish;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTestListTeacherBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent informs layout params only. Attachment happens through addView, which needs a
     * non-null parent when attachToParent is true.
     */
    @NonNull
    public static FragmentTestListTeacherBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_test_list_teacher, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTestListTeacherBinding bind(@NonNull View rootView) {
        // Reassigned before each lookup, so a break leaves the failing id here. For example, a
        // layout with head_root but no lv_qa reports lv_qa, whatever else is missing.
        int id;
        missingId: {
            id = R.id.head_root;
            LinearLayout headRoot = ViewBindings.findChildViewById(rootView, id);
            if (headRoot == null) {
                break missingId;
            }

            id = R.id.lv_qa;
            PullToRefreshListView lvQa = ViewBindings.findChildViewById(rootView, id);
            if (lvQa == null) {
                break missingId;
            }

            id = R.id.rl;
            RelativeLayout rl = ViewBindings.findChildViewById(rootView, id);
            if (rl == null) {
                break missingId;
            }

            id = R.id.search_root;
            View searchRoot = ViewBindings.findChildViewById(rootView, id);
            if (searchRoot == null) {
                break missingId;
            }
            // Binding the included layout happens mid-sequence, so any exception it raises escapes
            // before sl_error and the remaining views are checked.
            LayoutSearchClassBinding binding_searchRoot = LayoutSearchClassBinding.bind(searchRoot);

            id = R.id.sl_error;
            StateLayout slError = ViewBindings.findChildViewById(rootView, id);
            if (slError == null) {
                break missingId;
            }

            id = R.id.state_arrow;
            ImageView stateArrow = ViewBindings.findChildViewById(rootView, id);
            if (stateArrow == null) {
                break missingId;
            }

            id = R.id.state_root;
            LinearLayout stateRoot = ViewBindings.findChildViewById(rootView, id);
            if (stateRoot == null) {
                break missingId;
            }

            id = R.id.state_text;
            TextView stateText = ViewBindings.findChildViewById(rootView, id);
            if (stateText == null) {
                break missingId;
            }

            id = R.id.tv_publish;
            TextView tvPublish = ViewBindings.findChildViewById(rootView, id);
            if (tvPublish == null) {
                break missingId;
            }

            // All nine lookups have succeeded. The cast throws ClassCastException unless the
            // layout's root is a RelativeLayout.
            return new FragmentTestListTeacherBinding((RelativeLayout) rootView, headRoot, lvQa, rl,
                    binding_searchRoot, slError, stateArrow, stateRoot, stateText, tvPublish);
        }
        // Reached only by a break. It converts the saved id into its resource name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
