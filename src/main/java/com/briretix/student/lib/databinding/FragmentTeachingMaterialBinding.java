/*
 * Binds the fragment_teaching_material layout: inflate builds the tree and always finishes in
 * bind. bind finds the refresh layout, the recycler list, the included search layout, the state
 * layout and the count text, then stores them in a holder whose root is a ConstraintLayout. The
 * search_root view becomes a nested LayoutSearchClassBinding, so its inner views are reached
 * through that object. Binding stops at the first missing id in lookup order and throws, so no
 * partly bound instance is ever returned.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.briretix.student.lib.R;

public final class FragmentTeachingMaterialBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    @NonNull
    public final RecyclerView rvTeachingMaterial;

    /**
     * Nested binding created from the view under R.id.search_root. This field never holds the raw
     * view.
     */
    @NonNull
    public final LayoutSearchClassBinding searchRoot;

    @NonNull
    public final StateLayout slError;

    @NonNull
    public final TextView tvMaterialNum;

    private FragmentTeachingMaterialBinding(@NonNull ConstraintLayout rootView,
            @NonNull SwipeRefreshLayout refreshLayout, @NonNull RecyclerView rvTeachingMaterial,
            @NonNull LayoutSearchClassBinding searchRoot, @NonNull StateLayout slError,
            @NonNull TextView tvMaterialNum) {
        this.rootView = rootView;
        this.refreshLayout = refreshLayout;
        this.rvTeachingMaterial = rvTeachingMaterial;
        this.searchRoot = searchRoot;
        this.slError = slError;
        this.tvMaterialNum = tvMaterialNum;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTeachingMaterialBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflated with attachToRoot false so that bind receives the layout's own root. If
     * attachToParent is true and parent is null, addView throws.
     */
    @NonNull
    public static FragmentTeachingMaterialBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_teaching_material, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTeachingMaterialBinding bind(@NonNull View rootView) {
        // Tracks the id being resolved. If refreshLayout is present but rv_teaching_material is
        // absent, the break leaves R.id.rv_teaching_material here for the message.
        int id;
        missingId: {
            id = R.id.refreshLayout;
            SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.rv_teaching_material;
            RecyclerView rvTeachingMaterial = ViewBindings.findChildViewById(rootView, id);
            if (rvTeachingMaterial == null) {
                break missingId;
            }

            id = R.id.search_root;
            View searchRoot = ViewBindings.findChildViewById(rootView, id);
            if (searchRoot == null) {
                break missingId;
            }
            // Any exception from binding the included layout escapes before sl_error and
            // tv_material_num are checked.
            LayoutSearchClassBinding binding_searchRoot = LayoutSearchClassBinding.bind(searchRoot);

            id = R.id.sl_error;
            StateLayout slError = ViewBindings.findChildViewById(rootView, id);
            if (slError == null) {
                break missingId;
            }

            id = R.id.tv_material_num;
            TextView tvMaterialNum = ViewBindings.findChildViewById(rootView, id);
            if (tvMaterialNum == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a ConstraintLayout.
            return new FragmentTeachingMaterialBinding((ConstraintLayout) rootView, refreshLayout,
                    rvTeachingMaterial, binding_searchRoot, slError, tvMaterialNum);
        }
        // Reached only through a break. It turns the saved id into its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
