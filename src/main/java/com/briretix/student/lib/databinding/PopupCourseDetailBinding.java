/*
 * View binding of popup_course_detail (the course list's menu: hide what is mastered).
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.briretix.student.lib.R;

public final class PopupCourseDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbHideMasteredContent;

  private PopupCourseDetailBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbHideMasteredContent) {
    this.rootView = rootView;
    this.cbHideMasteredContent = cbHideMasteredContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupCourseDetailBinding inflate(@NonNull LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.popup_course_detail, null, false);
    CheckBox checkBox = root.findViewById(R.id.cb_hide_mastered_content);
    if (checkBox == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(root.getResources().getResourceName(R.id.cb_hide_mastered_content)));
    }
    return new PopupCourseDetailBinding((LinearLayout) root, checkBox);
  }
}
