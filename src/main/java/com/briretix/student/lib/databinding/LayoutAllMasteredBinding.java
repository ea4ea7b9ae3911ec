/*
 * View binding of layout_all_mastered (the course list's note that all content is mastered, with
 * the link that shows it anyway).
 */
package com.briretix.student.lib.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

/**
 * Offers only bind and no inflate, so callers pass a view that was already inflated elsewhere;
 * that view must be a FrameLayout.
 */
public final class LayoutAllMasteredBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout llEmptyCourse;

  @NonNull
  public final TextView tvShowMastered;

  private LayoutAllMasteredBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout llEmptyCourse, @NonNull TextView tvShowMastered) {
    this.rootView = rootView;
    this.llEmptyCourse = llEmptyCourse;
    this.tvShowMastered = tvShowMastered;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAllMasteredBinding bind(@NonNull View rootView) {
    // Records which id is being sought, so after an early break the message names ll_empty_course
    // or tv_show_mastered, whichever was found absent first.
    int id;
    missingId: {
      id = R.id.ll_empty_course;
      LinearLayout llEmptyCourse = ViewBindings.findChildViewById(rootView, id);
      if (llEmptyCourse == null) {
        break missingId;
      }
      id = R.id.tv_show_mastered;
      TextView tvShowMastered = ViewBindings.findChildViewById(rootView, id);
      if (tvShowMastered == null) {
        break missingId;
      }
      // Reached only when both children exist; the FrameLayout cast throws ClassCastException for
      // any other root type.
      return new LayoutAllMasteredBinding((FrameLayout) rootView, llEmptyCourse, tvShowMastered);
    }
    // Resolves the failed int id to its resource name, so the message shows a readable name
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
