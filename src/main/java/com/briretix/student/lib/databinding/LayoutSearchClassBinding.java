/*
 * Binds the layout_search_class layout, the search bar included by the student and exam lists;
 * bind wraps its root.
 */
package com.briretix.student.lib.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutSearchClassBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private LayoutSearchClassBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutSearchClassBinding bind(@NonNull View rootView) {
        return new LayoutSearchClassBinding((LinearLayout) rootView);
    }
}
