/*
 * Wraps the activity_ss layout, whose root FrameLayout is the only view bound. No child lookup is
 * made, and rootView and activityMain refer to that one object.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.briretix.student.lib.R;

public final class ActivitySsBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    
    /**
     * Same object as rootView, not a separate child, so changes made through either field affect
     * the same view.
     */
    @NonNull
    public final FrameLayout activityMain;
    
    private ActivitySsBinding(@NonNull final FrameLayout rootView, @NonNull final FrameLayout activityMain) {
        this.rootView = rootView;
        this.activityMain = activityMain;
    }
    
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }
    
    @NonNull
    public static ActivitySsBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static ActivitySsBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.activity_ss, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static ActivitySsBinding bind(@NonNull final View rootView) {
        // The null check is explicit because no lookup runs that would fail first. A root that is
        // not a FrameLayout fails at the cast below with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        final FrameLayout activityMain = (FrameLayout)rootView;
        return new ActivitySsBinding((FrameLayout)rootView, activityMain);
    }
}
