/*
 * Holds typed references to the views of the layout_home_class_remind_phone layout, so callers can
 * set its texts and handle the enter button without looking views up themselves. Both inflate
 * methods build the layout and pass its root to bind. bind finds every child by id in a fixed
 * order and hands them all to the private constructor. bind also accepts a root the caller
 * inflated some other way. After construction the object only exposes final fields, so each
 * reference stays tied to the one view tree it was bound from.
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

/**
 * The constructor is private, so instances come only from bind, and bind throws before
 * construction if any view is absent; that is why every field can be marked non-null.
 */
public final class LayoutHomeClassRemindPhoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View bar1;

  @NonNull
  public final View bar2;

  @NonNull
  public final View bar3;

  @NonNull
  public final TextView durationValue;

  @NonNull
  public final LinearLayout enterBtn;

  @NonNull
  public final TextView enterText;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final TextView statusNumber;

  @NonNull
  public final TextView statusPrefix;

  @NonNull
  public final TextView statusSuffix;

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

  private LayoutHomeClassRemindPhoneBinding(@NonNull LinearLayout rootView, @NonNull View bar1,
      @NonNull View bar2, @NonNull View bar3, @NonNull TextView durationValue,
      @NonNull LinearLayout enterBtn, @NonNull TextView enterText, @NonNull TextView startTime,
      @NonNull TextView statusNumber, @NonNull TextView statusPrefix, @NonNull TextView statusSuffix,
      @NonNull LinearLayout tag, @NonNull FrameLayout tagBars, @NonNull TextView tagText,
      @NonNull TextView teacherValue, @NonNull TextView title) {
    // The constructor only stores references; all lookups and checks have already happened in
    // bind.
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
  public static LayoutHomeClassRemindPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container, and the caller must add it
    // to a view group itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHomeClassRemindPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the parent supply layout params for the
    // root's layout attributes, and the call returns the root itself rather than the parent, which
    // is what bind needs.
    View root = inflater.inflate(R.layout.layout_home_class_remind_phone, parent, false);
    if (attachToParent) {
      // Attaching happens only after inflation, so the binding still wraps the layout's root and
      // not the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHomeClassRemindPhoneBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      id = R.id.bar1;
      // findChildViewById searches the children of rootView, not rootView itself. Each typed local
      // also requires the found view to be of the declared class, or the assignment throws
      // ClassCastException.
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

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView must itself be a LinearLayout; a root of any other class fails this cast even
      // after every lookup has succeeded.
      return new LayoutHomeClassRemindPhoneBinding((LinearLayout) rootView, bar1, bar2, bar3,
          durationValue, enterBtn, enterText, startTime, statusNumber, statusPrefix, statusSuffix,
          tag, tagBars, tagText, teacherValue, title);
    }
    // For example, if startTime is absent, id still holds R.id.startTime here, getResourceName
    // turns it into its full package:id/startTime name, and that name ends up in the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
