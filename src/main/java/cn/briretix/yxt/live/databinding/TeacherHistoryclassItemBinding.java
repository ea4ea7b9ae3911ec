/*
 * Binds the teacher_historyclass_item layout to typed view references so callers avoid repeated
 * lookups. Callers either inflate the layout or pass an existing root to bind, which looks up each
 * child by id and builds the binding only when every view is present. A missing view raises an
 * exception that names its resource, so a mismatch between layout and binding fails at bind time,
 * not later at first use.
 */
package cn.briretix.yxt.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.live.R;

public final class TeacherHistoryclassItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final CardView cardviewHistory;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivFavFlag;

  @NonNull
  public final RelativeLayout rl2;

  @NonNull
  public final ImageView teacherMoreBtn;

  @NonNull
  public final TextView tvCreateTime;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvHistoryDuration;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvUploadedFlag;

  private TeacherHistoryclassItemBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView cardView, @NonNull CardView cardviewHistory, @NonNull View divider,
      @NonNull ImageView ivCover, @NonNull ImageView ivFavFlag, @NonNull RelativeLayout rl2,
      @NonNull ImageView teacherMoreBtn, @NonNull TextView tvCreateTime,
      @NonNull TextView tvDesc, @NonNull TextView tvHistoryDuration, @NonNull TextView tvName,
      @NonNull TextView tvUploadedFlag) {
    // The constructor is private, so instances come only from bind after every lookup has
    // succeeded.
    this.rootView = rootView;
    this.cardView = cardView;
    this.cardviewHistory = cardviewHistory;
    this.divider = divider;
    this.ivCover = ivCover;
    this.ivFavFlag = ivFavFlag;
    this.rl2 = rl2;
    this.teacherMoreBtn = teacherMoreBtn;
    this.tvCreateTime = tvCreateTime;
    this.tvDesc = tvDesc;
    this.tvHistoryDuration = tvHistoryDuration;
    this.tvName = tvName;
    this.tvUploadedFlag = tvUploadedFlag;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeacherHistoryclassItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the root keeps
    // default layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeacherHistoryclassItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added by hand, so the returned root is always the
    // layout's own root view. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.teacher_historyclass_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeacherHistoryclassItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the missing view can be named below.
    int id;
    // Any failed lookup breaks out of this labelled block to the error code below, with id holding
    // the id of the view that was not found.
    missingId: {
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.cardview_history;
      CardView cardviewHistory = ViewBindings.findChildViewById(rootView, id);
      if (cardviewHistory == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.ivFavFlag;
      ImageView ivFavFlag = ViewBindings.findChildViewById(rootView, id);
      if (ivFavFlag == null) {
        break missingId;
      }

      id = R.id.rl2;
      RelativeLayout rl2 = ViewBindings.findChildViewById(rootView, id);
      if (rl2 == null) {
        break missingId;
      }

      id = R.id.teacher_more_btn;
      ImageView teacherMoreBtn = ViewBindings.findChildViewById(rootView, id);
      if (teacherMoreBtn == null) {
        break missingId;
      }

      id = R.id.tvCreateTime;
      TextView tvCreateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateTime == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_history_duration;
      TextView tvHistoryDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryDuration == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvUploadedFlag;
      TextView tvUploadedFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvUploadedFlag == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other view type makes this cast throw
      // ClassCastException.
      return new TeacherHistoryclassItemBinding((RelativeLayout) rootView, cardView,
          cardviewHistory, divider, ivCover, ivFavFlag, rl2, teacherMoreBtn, tvCreateTime, tvDesc,
          tvHistoryDuration, tvName, tvUploadedFlag);
    }
    // The numeric id is converted to its resource name so the message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
