/*
 * Wraps a settings view tree and finds eight required child views by id once, so callers reach
 * them through final fields instead of repeated lookups. Both inflate overloads end in bind, which
 * is the only place instances are created; the private constructor just stores what bind found.
 * bind checks the ids in a fixed order and throws on the first one that is absent, so a returned
 * binding always has every field non-null. getRoot returns the same root view that was passed to
 * bind.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class FragmentSettingPlayerBinding implements ViewBinding {
    /**
     * Stored as the ConstraintLayout it was cast to in bind, which is why getRoot can return that
     * narrower type.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView image;

    @NonNull
    public final LinearLayout llPlayBackground;

    @NonNull
    public final LinearLayout llScreenshotSetting;

    @NonNull
    public final RelativeLayout rlBack;

    @NonNull
    public final RelativeLayout rlTop;

    /**
     * These fields hold the same view instances that sit in the inflated tree, so state set
     * through them shows on screen directly.
     */
    @NonNull
    public final Switch switchPlayBackground;

    @NonNull
    public final Switch switchScreenshotNewMode;

    @NonNull
    public final TextView tvBack;

    private FragmentSettingPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
            @NonNull LinearLayout llPlayBackground, @NonNull LinearLayout llScreenshotSetting,
            @NonNull RelativeLayout rlBack, @NonNull RelativeLayout rlTop,
            @NonNull Switch switchPlayBackground, @NonNull Switch switchScreenshotNewMode,
            @NonNull TextView tvBack) {
        this.rootView = rootView;
        this.image = image;
        this.llPlayBackground = llPlayBackground;
        this.llScreenshotSetting = llScreenshotSetting;
        this.rlBack = rlBack;
        this.rlTop = rlTop;
        this.switchPlayBackground = switchPlayBackground;
        this.switchScreenshotNewMode = switchScreenshotNewMode;
        this.tvBack = tvBack;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflating with no parent and no attachment, so no parent supplies layout params for
     * the root.
     */
    @NonNull
    public static FragmentSettingPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSettingPlayerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params for that
        // parent type without adding the view. Attaching is done separately, so bind receives the
        // inflated root rather than the parent.
        View root = inflater.inflate(R.layout.fragment_setting_player, parent, false);
        // If attachToParent is true and parent is null, addView throws a NullPointerException, so
        // callers must supply a parent whenever they ask for attachment.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSettingPlayerBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so after a break it still holds the id that was not
        // found. For example, a layout lacking only tv_back passes seven checks and leaves id
        // equal to R.id.tv_back.
        int id;
        missingId: {
            id = R.id.image;
            // findChildViewById searches below the root and returns null when no view has the id,
            // which is what each null check below relies on.
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.ll_play_background;
            LinearLayout llPlayBackground = ViewBindings.findChildViewById(rootView, id);
            if (llPlayBackground == null) {
                break missingId;
            }

            id = R.id.ll_screenshot_setting;
            LinearLayout llScreenshotSetting = ViewBindings.findChildViewById(rootView, id);
            if (llScreenshotSetting == null) {
                break missingId;
            }

            id = R.id.rlBack;
            RelativeLayout rlBack = ViewBindings.findChildViewById(rootView, id);
            if (rlBack == null) {
                break missingId;
            }

            id = R.id.rlTop;
            RelativeLayout rlTop = ViewBindings.findChildViewById(rootView, id);
            if (rlTop == null) {
                break missingId;
            }

            id = R.id.switch_play_background;
            Switch switchPlayBackground = ViewBindings.findChildViewById(rootView, id);
            if (switchPlayBackground == null) {
                break missingId;
            }

            id = R.id.switch_screenshot_new_mode;
            Switch switchScreenshotNewMode = ViewBindings.findChildViewById(rootView, id);
            if (switchScreenshotNewMode == null) {
                break missingId;
            }

            id = R.id.tv_back;
            TextView tvBack = ViewBindings.findChildViewById(rootView, id);
            if (tvBack == null) {
                break missingId;
            }

            // Every lookup has succeeded here. The cast assumes the layout's root is a
            // ConstraintLayout and throws ClassCastException otherwise.
            return new FragmentSettingPlayerBinding((ConstraintLayout) rootView, image,
                    llPlayBackground, llScreenshotSetting, rlBack, rlTop, switchPlayBackground,
                    switchScreenshotNewMode, tvBack);
        }
        // Reached only through a break. The resource name turns the numeric id into a readable
        // package, type and entry string for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
