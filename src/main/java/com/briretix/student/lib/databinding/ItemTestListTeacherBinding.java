/*
 * Wraps one inflated item_test_list_teacher tree and gives callers typed references to its child
 * views. inflate builds the tree and passes it to bind, which searches for the children in a fixed
 * order. bind throws on the first missing required child; rlContent and viewDiv are optional and
 * may stay null. rlParent is the root itself rather than a searched child. Compared with the
 * student list binding, it binds ll, tvSendDate and tvTeacherEndTime where that one binds llStatus
 * and tvStartTime; the other fields match.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class ItemTestListTeacherBinding implements ViewBinding {
  /**
   * bind fills this by casting the view it receives. It is the same object as rlParent.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView imageMore;

  @NonNull
  public final ImageView ivAntiCheat;

  @NonNull
  public final LinearLayout ll;

  /**
   * bind does not check this lookup, so the field is null when the ID is absent; callers must test
   * it.
   */
  @Nullable
  public final RelativeLayout rlContent;

  @NonNull
  public final RelativeLayout rlMore;

  /**
   * bind assigns the root here without searching, so this always equals getRoot().
   */
  @NonNull
  public final RelativeLayout rlParent;

  @NonNull
  public final TextView tvSendDate;

  @NonNull
  public final TextView tvTeacherEndTime;

  @NonNull
  public final TextView tvTestDate;

  @NonNull
  public final TextView tvTestName;

  @NonNull
  public final TextView tvTestStatus;

  @NonNull
  public final TextView tvTotalCount;

  @NonNull
  public final TextView tvTotalScore;

  /**
   * Also optional: bind stores this without a null check.
   */
  @Nullable
  public final View viewDiv;

  @NonNull
  public final View viewTip;

  /**
   * Parameters of the same type sit next to each other, so a misordered call in bind would compile
   * and silently bind the wrong views. Keep both in step.
   */
  private ItemTestListTeacherBinding(@NonNull RelativeLayout rootView, @NonNull ImageView image,
      @NonNull ImageView imageMore, @NonNull ImageView ivAntiCheat, @NonNull LinearLayout ll,
      @Nullable RelativeLayout rlContent, @NonNull RelativeLayout rlMore,
      @NonNull RelativeLayout rlParent, @NonNull TextView tvSendDate,
      @NonNull TextView tvTeacherEndTime, @NonNull TextView tvTestDate, @NonNull TextView tvTestName,
      @NonNull TextView tvTestStatus, @NonNull TextView tvTotalCount,
      @NonNull TextView tvTotalScore, @Nullable View viewDiv, @NonNull View viewTip) {
    this.rootView = rootView;
    this.image = image;
    this.imageMore = imageMore;
    this.ivAntiCheat = ivAntiCheat;
    this.ll = ll;
    this.rlContent = rlContent;
    this.rlMore = rlMore;
    this.rlParent = rlParent;
    this.tvSendDate = tvSendDate;
    this.tvTeacherEndTime = tvTeacherEndTime;
    this.tvTestDate = tvTestDate;
    this.tvTestName = tvTestName;
    this.tvTestStatus = tvTestStatus;
    this.tvTotalCount = tvTotalCount;
    this.tvTotalScore = tvTotalScore;
    this.viewDiv = viewDiv;
    this.viewTip = viewTip;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTestListTeacherBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root has no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTestListTeacherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only, because attach is false. Adding the view happens in the
    // next step, only when requested.
    View root = inflater.inflate(R.layout.item_test_list_teacher, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTestListTeacherBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing required view; optional views may be null.
    int id;
    // Each required lookup sets id first, so a break leaves id pointing at the view that was not
    // found. The rlContent and viewDiv lookups skip that step. Example: if ll is absent, id equals
    // R.id.ll at the break, and rl_more and everything after it are never searched.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_more;
      ImageView imageMore = ViewBindings.findChildViewById(rootView, id);
      if (imageMore == null) {
        break missingId;
      }

      id = R.id.iv_anti_cheat;
      ImageView ivAntiCheat = ViewBindings.findChildViewById(rootView, id);
      if (ivAntiCheat == null) {
        break missingId;
      }

      id = R.id.ll;
      LinearLayout ll = ViewBindings.findChildViewById(rootView, id);
      if (ll == null) {
        break missingId;
      }

      RelativeLayout rlContent = ViewBindings.findChildViewById(rootView, R.id.rlContent);

      id = R.id.rl_more;
      RelativeLayout rlMore = ViewBindings.findChildViewById(rootView, id);
      if (rlMore == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here. This happens after
      // image through rlContent have been looked up, and before the TextViews are.
      RelativeLayout rlParent = (RelativeLayout) rootView;

      id = R.id.tv_send_date;
      TextView tvSendDate = ViewBindings.findChildViewById(rootView, id);
      if (tvSendDate == null) {
        break missingId;
      }

      id = R.id.tv_teacher_end_time;
      TextView tvTeacherEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTeacherEndTime == null) {
        break missingId;
      }

      id = R.id.tv_test_date;
      TextView tvTestDate = ViewBindings.findChildViewById(rootView, id);
      if (tvTestDate == null) {
        break missingId;
      }

      id = R.id.tv_test_name;
      TextView tvTestName = ViewBindings.findChildViewById(rootView, id);
      if (tvTestName == null) {
        break missingId;
      }

      id = R.id.tv_test_status;
      TextView tvTestStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTestStatus == null) {
        break missingId;
      }

      id = R.id.tv_total_count;
      TextView tvTotalCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalCount == null) {
        break missingId;
      }

      id = R.id.tv_total_score;
      TextView tvTotalScore = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalScore == null) {
        break missingId;
      }

      View viewDiv = ViewBindings.findChildViewById(rootView, R.id.viewDiv);

      id = R.id.viewTip;
      View viewTip = ViewBindings.findChildViewById(rootView, id);
      if (viewTip == null) {
        break missingId;
      }

      // Only reached when every required view was found, so all @NonNull arguments are non-null.
      return new ItemTestListTeacherBinding((RelativeLayout) rootView, image, imageMore,
          ivAntiCheat, ll, rlContent, rlMore, rlParent, tvSendDate, tvTeacherEndTime, tvTestDate,
          tvTestName, tvTestStatus, tvTotalCount, tvTotalScore, viewDiv, viewTip);
    }
    // Only a break reaches this line. The failing numeric id is turned into its resource name for
    // the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
