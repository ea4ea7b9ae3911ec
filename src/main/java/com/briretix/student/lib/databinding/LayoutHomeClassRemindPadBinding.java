/*
 * Binds the layout_home_class_remind_pad layout, rooted in a LinearLayout, to fifteen required
 * child views. inflate creates the view tree and hands it to bind, which looks up each child in a
 * fixed order while remembering the current id. bind either returns a binding holding all fifteen
 * or throws a NullPointerException naming the first id not found. The binding only holds
 * references and has no behavior beyond getRoot.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class LayoutHomeClassRemindPadBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * bar1, bar2 and bar3 are plain Views, so bind accepts any view type under those ids.
     */
    @NonNull
    public final View bar1;

    @NonNull
    public final View bar2;

    @NonNull
    public final View bar3;

    @NonNull
    public final TextView durationValue;

    /**
     * A LinearLayout rather than a Button; any click handling is attached by callers, since
     * nothing here registers listeners.
     */
    @NonNull
    public final LinearLayout enterBtn;

    @NonNull
    public final TextView enterText;

    @NonNull
    public final TextView startTime;

    /**
     * statusPrefix, statusNumber and statusSuffix are three separate TextViews, so callers set
     * each one's text separately.
     */
    @NonNull
    public final TextView statusNumber;

    @NonNull
    public final TextView statusPrefix;

    @NonNull
    public final TextView statusSuffix;

    /**
     * tag is a LinearLayout while tagText and tagBars are separate fields; bind does not check
     * that they are nested inside it.
     */
    @NonNull
    public final LinearLayout tag;

    @NonNull
    public final FrameLayout tagBars;

    @NonNull
    public final TextView tagText;

    @NonNull
    public final TextView teacherValue;

    @NonNull
    public final TextView title;

    /**
     * Private; reached only from bind once all fifteen lookups have succeeded.
     */
    private LayoutHomeClassRemindPadBinding(@NonNull LinearLayout rootView, @NonNull View bar1,
                                            @NonNull View bar2, @NonNull View bar3, @NonNull TextView durationValue,
                                            @NonNull LinearLayout enterBtn, @NonNull TextView enterText,
                                            @NonNull TextView startTime, @NonNull TextView statusNumber,
                                            @NonNull TextView statusPrefix, @NonNull TextView statusSuffix,
                                            @NonNull LinearLayout tag, @NonNull FrameLayout tagBars,
                                            @NonNull TextView tagText, @NonNull TextView teacherValue,
                                            @NonNull TextView title) {
        this.rootView = rootView;
        this.bar1 = bar1;
        this.bar2 = bar2;
        this.bar3 = bar3;
        this.durationValue = durationValue;
        this.enterBtn = enterBtn;
        this.enterText = enterText;
        this.startTime = startTime;
        this.statusNumber = statusNumber;
        this.statusPrefix = statusPrefix;
        this.statusSuffix = statusSuffix;
        this.tag = tag;
        this.tagBars = tagBars;
        this.tagText = tagText;
        this.teacherValue = teacherValue;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutHomeClassRemindPadBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the root is inflated detached and without parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutHomeClassRemindPadBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false returns the inflated root itself rather than parent, which bind needs; the
        // optional attach follows and requires a non-null parent.
        View root = inflater.inflate(R.layout.layout_home_class_remind_pad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutHomeClassRemindPadBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId:
        {
            // Setting id before each search means a break leaves it on the first failing view; a
            // view of the wrong type instead throws ClassCastException from the generic lookup.
            id = R.id.bar1;
            View bar1 = ViewBindings.findChildViewById(rootView, id);
            if (bar1 == null) {
                break missingId;
            }

            id = R.id.bar2;
            View bar2 = ViewBindings.findChildViewById(rootView, id);
            if (bar2 == null) {
                break missingId;
            }

            id = R.id.bar3;
            View bar3 = ViewBindings.findChildViewById(rootView, id);
            if (bar3 == null) {
                break missingId;
            }

            id = R.id.durationValue;
            TextView durationValue = ViewBindings.findChildViewById(rootView, id);
            if (durationValue == null) {
                break missingId;
            }

            id = R.id.enterBtn;
            LinearLayout enterBtn = ViewBindings.findChildViewById(rootView, id);
            if (enterBtn == null) {
                break missingId;
            }

            id = R.id.enterText;
            TextView enterText = ViewBindings.findChildViewById(rootView, id);
            if (enterText == null) {
                break missingId;
            }

            id = R.id.startTime;
            TextView startTime = ViewBindings.findChildViewById(rootView, id);
            if (startTime == null) {
                break missingId;
            }

            id = R.id.statusNumber;
            TextView statusNumber = ViewBindings.findChildViewById(rootView, id);
            if (statusNumber == null) {
                break missingId;
            }

            id = R.id.statusPrefix;
            TextView statusPrefix = ViewBindings.findChildViewById(rootView, id);
            if (statusPrefix == null) {
                break missingId;
            }

            id = R.id.statusSuffix;
            TextView statusSuffix = ViewBindings.findChildViewById(rootView, id);
            if (statusSuffix == null) {
                break missingId;
            }

            id = R.id.tag;
            LinearLayout tag = ViewBindings.findChildViewById(rootView, id);
            if (tag == null) {
                break missingId;
            }

            id = R.id.tagBars;
            // tagBars must be a FrameLayout, or a subclass of it, in the layout for this
            // assignment to succeed.
            FrameLayout tagBars = ViewBindings.findChildViewById(rootView, id);
            if (tagBars == null) {
                break missingId;
            }

            id = R.id.tagText;
            TextView tagText = ViewBindings.findChildViewById(rootView, id);
            if (tagText == null) {
                break missingId;
            }

            id = R.id.teacherValue;
            TextView teacherValue = ViewBindings.findChildViewById(rootView, id);
            if (teacherValue == null) {
                break missingId;
            }

            // Same R.id.title constant as in LayoutCourseTaskItemBinding; the search is
            // confined to this rootView's children, so the two layouts do not interfere.
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Throws ClassCastException if the inflated root is not a LinearLayout, after all
            // children were already found.
            return new LayoutHomeClassRemindPadBinding((LinearLayout) rootView, bar1, bar2, bar3,
                    durationValue, enterBtn, enterText, startTime, statusNumber, statusPrefix,
                    statusSuffix, tag, tagBars, tagText, teacherValue, title);
        }
        // Example: with bar1 through title present and teacherValue absent, the break leaves id as
        // R.id.teacherValue, and its resource name completes the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
