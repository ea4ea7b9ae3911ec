/*
 * Gives typed access to the activity_update layout: a RelativeLayout root holding a LinearLayout,
 * an inner RelativeLayout, a MaxHeightScrollView, three TextViews and two plain Views. inflate
 * inflates without attaching, adds the root to the parent only when asked, then calls bind, the
 * single place where fields are resolved. bind checks the eight children in declaration order and
 * throws on the first one absent. A returned instance therefore has every field non-null.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.scrollview.MaxHeightScrollView;

import com.briretix.student.lib.R;

public final class ActivityUpdateBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    
    @NonNull
    public final LinearLayout llBt;
    
    /**
     * Looked up as a child by its own id, so this is a RelativeLayout below the root and not the
     * root; getRoot returns rootView.
     */
    @NonNull
    public final RelativeLayout rlRoot;
    
    @NonNull
    public final MaxHeightScrollView scrollview;
    
    @NonNull
    public final TextView uCancel;
    
    @NonNull
    public final TextView uContent;
    
    /**
     * uDividerB and uDividerC are bound as plain View with no cast, so a view of any type carrying
     * these ids satisfies the lookup.
     */
    @NonNull
    public final View uDividerB;
    
    @NonNull
    public final View uDividerC;
    
    @NonNull
    public final TextView uOk;
    
    private ActivityUpdateBinding(@NonNull final RelativeLayout rootView, @NonNull final LinearLayout llBt, @NonNull final RelativeLayout rlRoot, @NonNull final MaxHeightScrollView scrollview, @NonNull final TextView uCancel, @NonNull final TextView uContent, @NonNull final View uDividerB, @NonNull final View uDividerC, @NonNull final TextView uOk) {
        this.rootView = rootView;
        this.llBt = llBt;
        this.rlRoot = rlRoot;
        this.scrollview = scrollview;
        this.uCancel = uCancel;
        this.uContent = uContent;
        this.uDividerB = uDividerB;
        this.uDividerC = uDividerC;
        this.uOk = uOk;
    }
    
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }
    
    @NonNull
    public static ActivityUpdateBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    /**
     * If attachToParent is true, parent must be non-null, since addView is called on it directly.
     * Inflating with false still lets a given parent supply layout params.
     */
    @NonNull
    public static ActivityUpdateBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.activity_update, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    /**
     * ViewBindings.findChildViewById searches only below rootView and returns null when rootView
     * is not a ViewGroup. In that case the first lookup, ll_bt, throws.
     */
    @NonNull
    public static ActivityUpdateBinding bind(@NonNull final View rootView) {
        final int llBtId = R.id.ll_bt;
        final LinearLayout llBt = (LinearLayout)ViewBindings.findChildViewById(rootView, llBtId);
        if (llBt == null) {
            // The message names the resource through getResourceName rather than the raw integer.
            // Once one view is missing, the later views are not examined.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(llBtId)));
        }
        final int rlRootId = R.id.rl_root;
        final RelativeLayout rlRoot = (RelativeLayout)ViewBindings.findChildViewById(rootView, rlRootId);
        if (rlRoot == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(rlRootId)));
        }
        final int scrollviewId = R.id.scrollview;
        final MaxHeightScrollView scrollview = (MaxHeightScrollView)ViewBindings.findChildViewById(rootView, scrollviewId);
        if (scrollview == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(scrollviewId)));
        }
        final int uCancelId = R.id.u_cancel;
        final TextView uCancel = (TextView)ViewBindings.findChildViewById(rootView, uCancelId);
        if (uCancel == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(uCancelId)));
        }
        final int uContentId = R.id.u_content;
        final TextView uContent = (TextView)ViewBindings.findChildViewById(rootView, uContentId);
        if (uContent == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(uContentId)));
        }
        final int uDividerBId = R.id.u_divider_b;
        final View uDividerB = ViewBindings.findChildViewById(rootView, uDividerBId);
        if (uDividerB == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(uDividerBId)));
        }
        final int uDividerCId = R.id.u_divider_c;
        final View uDividerC = ViewBindings.findChildViewById(rootView, uDividerCId);
        if (uDividerC == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(uDividerCId)));
        }
        final int uOkId = R.id.u_ok;
        final TextView uOk = (TextView)ViewBindings.findChildViewById(rootView, uOkId);
        if (uOk == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(uOkId)));
        }
        // The root is cast only after every child was found, so a root of another type fails with
        // ClassCastException here.
        return new ActivityUpdateBinding((RelativeLayout)rootView, llBt, rlRoot, scrollview, uCancel, uContent, uDividerB, uDividerC, uOk);
    }
}
