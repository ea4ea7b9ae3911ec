/*
 * Holds typed references to the views of the fragment_homeworkset layout, whose root is a
 * RelativeLayout. inflate creates the tree and hands its root to bind. bind looks up eleven
 * required views by id, one after another, and on the first absent one throws with that id's
 * resource name. Only a full set of views yields an instance, whose fields stay fixed for its
 * lifetime and are reached through getRoot and the public fields.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class FragmentHomeworksetBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts its argument to RelativeLayout, so the layout's top element
   * must be of that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btBack;

  /**
   * Declared as a plain View, so a view of any type with this id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout llReviseValue;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout rlRevise;

  @NonNull
  public final RelativeLayout rlScore;

  @NonNull
  public final RelativeLayout rlTitle;

  /**
   * Typed as the platform Switch, so the layout element must be that class or a subclass for the
   * assignment from findChildViewById to succeed.
   */
  @NonNull
  public final Switch switchScore;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvReviseHint;

  @NonNull
  public final TextView tvReviseValue;

  /**
   * Called only from bind, with every view already checked non-null.
   */
  private FragmentHomeworksetBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btBack,
      @NonNull View divider, @NonNull LinearLayout llReviseValue, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout rlRevise, @NonNull RelativeLayout rlScore,
      @NonNull RelativeLayout rlTitle, @NonNull Switch switchScore, @NonNull TextView title,
      @NonNull TextView tvReviseHint, @NonNull TextView tvReviseValue) {
    this.rootView = rootView;
    this.btBack = btBack;
    this.divider = divider;
    this.llReviseValue = llReviseValue;
    this.progressBar = progressBar;
    this.rlRevise = rlRevise;
    this.rlScore = rlScore;
    this.rlTitle = rlTitle;
    this.switchScore = switchScore;
    this.title = title;
    this.tvReviseHint = tvReviseHint;
    this.tvReviseValue = tvReviseValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeworksetBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that uses no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeworksetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view. When attaching is requested, addView below does it,
    // and that call needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_homeworkset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeworksetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Because id is reassigned before each lookup, a break leaves it naming the absent view. With
    // the order fixed, a layout lacking both progressBar and title reports progressBar.
    missingId: {
      id = R.id.btBack;
      ImageView btBack = ViewBindings.findChildViewById(rootView, id);
      if (btBack == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.llReviseValue;
      LinearLayout llReviseValue = ViewBindings.findChildViewById(rootView, id);
      if (llReviseValue == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rlRevise;
      RelativeLayout rlRevise = ViewBindings.findChildViewById(rootView, id);
      if (rlRevise == null) {
        break missingId;
      }

      id = R.id.rlScore;
      RelativeLayout rlScore = ViewBindings.findChildViewById(rootView, id);
      if (rlScore == null) {
        break missingId;
      }

      id = R.id.rlTitle;
      RelativeLayout rlTitle = ViewBindings.findChildViewById(rootView, id);
      if (rlTitle == null) {
        break missingId;
      }

      id = R.id.switchScore;
      Switch switchScore = ViewBindings.findChildViewById(rootView, id);
      if (switchScore == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvReviseHint;
      TextView tvReviseHint = ViewBindings.findChildViewById(rootView, id);
      if (tvReviseHint == null) {
        break missingId;
      }

      id = R.id.tvReviseValue;
      TextView tvReviseValue = ViewBindings.findChildViewById(rootView, id);
      if (tvReviseValue == null) {
        break missingId;
      }

      // Reached only when all eleven lookups found a view. The root cast is unchecked and throws a
      // ClassCastException for a root of another type.
      return new FragmentHomeworksetBinding((RelativeLayout) rootView, btBack, divider,
          llReviseValue, progressBar, rlRevise, rlScore, rlTitle, switchScore, title,
          tvReviseHint, tvReviseValue);
    }
    // Converts the failed id to its resource name for a readable message. The exception stands in
    // place of a binding that would otherwise carry a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
