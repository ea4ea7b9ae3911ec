/*
 * Holds the slider-validation layout root and its one required FrameLayout child, webview. Both
 * inflate forms inflate detached, attach only on request, and end in bind.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class ActivitySliderValidationBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    
    @NonNull
    public final FrameLayout webview;
    
    private ActivitySliderValidationBinding(@NonNull final ConstraintLayout rootView, @NonNull final FrameLayout webview) {
        this.rootView = rootView;
        this.webview = webview;
    }
    
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
    
    @NonNull
    public static ActivitySliderValidationBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    /**
     * If attachToParent is true, parent must be non-null, since addView is called on it directly.
     * Passing false to the inflater still lets a given parent supply layout params.
     */
    @NonNull
    public static ActivitySliderValidationBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.activity_slider_validation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static ActivitySliderValidationBinding bind(@NonNull final View rootView) {
        // findChildViewById searches only below rootView, never rootView itself, so the root
        // cannot satisfy this lookup. A missing child throws with its resource name.
        final int id = R.id.webview;
        final FrameLayout webview = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
        if (webview == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return new ActivitySliderValidationBinding((ConstraintLayout)rootView, webview);
    }
}
