/*
 * Binds the views of the item_class_detail layout to typed fields on a LinearLayout root, using
 * the same inflate-then-bind path as the other item bindings. Nineteen child views are required
 * and abort binding with a NullPointerException naming the first absent id. Eight more are looked
 * up without any check and may be null in the returned binding. Callers must therefore null-check
 * every @Nullable field before use, while the @NonNull ones are guaranteed by bind.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class ItemClassDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView askPerDay;

  @NonNull
  public final FrameLayout cardView;

  @NonNull
  public final TextView classAlias;

  @NonNull
  public final TextView classExpireTv;

  @NonNull
  public final TextView classLabel;

  @NonNull
  public final TextView className;

  @NonNull
  public final TextView classStuNum;

  @NonNull
  public final TextView expireDate;

  /**
   * May be null: bind stores whatever findChildViewById returns for expire_text without testing
   * it, so any code using this field must test for null first.
   */
  @Nullable
  public final ImageView expireText;

  @Nullable
  public final ImageView image;

  @Nullable
  public final ImageView iv;

  @Nullable
  public final ImageView ivMore;

  @NonNull
  public final LinearLayout llAskPerDay;

  /**
   * Also unchecked in bind; a layout without ll_Invite yields null here rather than an exception,
   * so setting a listener on it needs a null test.
   */
  @Nullable
  public final LinearLayout llInvite;

  @NonNull
  public final LinearLayout llLabel;

  @NonNull
  public final LinearLayout llLeftHomework;

  @NonNull
  public final LinearLayout llLeftQuestion;

  @Nullable
  public final LinearLayout llPadExpireDate;

  @NonNull
  public final LinearLayout llStuCount;

  @NonNull
  public final RelativeLayout rlDescribe;

  /**
   * Typed LinearLayout, unlike rlDescribe, which is a RelativeLayout; the lookup result for
   * rl_stu_count is cast to this type on assignment, so the view in the layout must be a
   * LinearLayout or subclass or bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout rlStuCount;

  /**
   * Nullable like the other unchecked views; calling setChecked or a listener setter on it without
   * a null test throws NullPointerException when the layout lacks switch_fingerline.
   */
  @Nullable
  public final Switch switchFingerline;

  @Nullable
  public final ImageView teacherIcon;

  @NonNull
  public final TextView tv;

  @NonNull
  public final TextView tvDescribe;

  @NonNull
  public final TextView tvLeftHomework;

  @NonNull
  public final TextView tvLeftQuestion;

  /**
   * Parameters follow the field order; the single call in bind must match it exactly, because many
   * neighbouring parameters share the type TextView or LinearLayout and a swap would still compile
   * while binding the wrong views.
   */
  private ItemClassDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView askPerDay,
      @NonNull FrameLayout cardView, @NonNull TextView classAlias, @NonNull TextView classExpireTv,
      @NonNull TextView classLabel, @NonNull TextView className, @NonNull TextView classStuNum,
      @NonNull TextView expireDate, @Nullable ImageView expireText, @Nullable ImageView image,
      @Nullable ImageView iv, @Nullable ImageView ivMore, @NonNull LinearLayout llAskPerDay,
      @Nullable LinearLayout llInvite, @NonNull LinearLayout llLabel,
      @NonNull LinearLayout llLeftHomework, @NonNull LinearLayout llLeftQuestion,
      @Nullable LinearLayout llPadExpireDate, @NonNull LinearLayout llStuCount,
      @NonNull RelativeLayout rlDescribe, @NonNull LinearLayout rlStuCount,
      @Nullable Switch switchFingerline, @Nullable ImageView teacherIcon, @NonNull TextView tv,
      @NonNull TextView tvDescribe, @NonNull TextView tvLeftHomework,
      @NonNull TextView tvLeftQuestion) {
    this.rootView = rootView;
    this.askPerDay = askPerDay;
    this.cardView = cardView;
    this.classAlias = classAlias;
    this.classExpireTv = classExpireTv;
    this.classLabel = classLabel;
    this.className = className;
    this.classStuNum = classStuNum;
    this.expireDate = expireDate;
    this.expireText = expireText;
    this.image = image;
    this.iv = iv;
    this.ivMore = ivMore;
    this.llAskPerDay = llAskPerDay;
    this.llInvite = llInvite;
    this.llLabel = llLabel;
    this.llLeftHomework = llLeftHomework;
    this.llLeftQuestion = llLeftQuestion;
    this.llPadExpireDate = llPadExpireDate;
    this.llStuCount = llStuCount;
    this.rlDescribe = rlDescribe;
    this.rlStuCount = rlStuCount;
    this.switchFingerline = switchFingerline;
    this.teacherIcon = teacherIcon;
    this.tv = tv;
    this.tvDescribe = tvDescribe;
    this.tvLeftHomework = tvLeftHomework;
    this.tvLeftQuestion = tvLeftQuestion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClassDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with no parent and no attaching, so the caller places
    // getRoot() in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClassDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; attaching happens separately so the
    // returned view is always the layout root, and a true attachToParent with a null parent throws
    // at addView.
    View root = inflater.inflate(R.layout.item_class_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClassDetailBinding bind(@NonNull View rootView) {
    int id;
    // Only the required lookups assign id before searching; the optional ones pass their id
    // inline, so a break always reports the last required id tried and never an optional one.
    missingId: {
      id = R.id.askPerDay;
      TextView askPerDay = ViewBindings.findChildViewById(rootView, id);
      if (askPerDay == null) {
        break missingId;
      }

      id = R.id.cardView;
      FrameLayout cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.class_alias;
      TextView classAlias = ViewBindings.findChildViewById(rootView, id);
      if (classAlias == null) {
        break missingId;
      }

      id = R.id.class_expire_tv;
      TextView classExpireTv = ViewBindings.findChildViewById(rootView, id);
      if (classExpireTv == null) {
        break missingId;
      }

      id = R.id.class_label;
      TextView classLabel = ViewBindings.findChildViewById(rootView, id);
      if (classLabel == null) {
        break missingId;
      }

      id = R.id.class_name;
      TextView className = ViewBindings.findChildViewById(rootView, id);
      if (className == null) {
        break missingId;
      }

      id = R.id.class_stu_num;
      TextView classStuNum = ViewBindings.findChildViewById(rootView, id);
      if (classStuNum == null) {
        break missingId;
      }

      id = R.id.expire_date;
      TextView expireDate = ViewBindings.findChildViewById(rootView, id);
      if (expireDate == null) {
        break missingId;
      }

      // Optional views: not present in every layout variant
      ImageView expireText = ViewBindings.findChildViewById(rootView, R.id.expire_text);

      // A null from this lookup, or from the iv and iv_more lookups below, does not stop binding;
      // control continues to the required llAskPerDay check.
      ImageView image = ViewBindings.findChildViewById(rootView, R.id.image);

      ImageView iv = ViewBindings.findChildViewById(rootView, R.id.iv);

      ImageView ivMore = ViewBindings.findChildViewById(rootView, R.id.iv_more);

      // If llAskPerDay is absent, id still holds R.id.llAskPerDay even when the four optional
      // image views before it were also missing, so the exception names llAskPerDay.
      id = R.id.llAskPerDay;
      LinearLayout llAskPerDay = ViewBindings.findChildViewById(rootView, id);
      if (llAskPerDay == null) {
        break missingId;
      }

      LinearLayout llInvite = ViewBindings.findChildViewById(rootView, R.id.ll_Invite);

      id = R.id.ll_label;
      LinearLayout llLabel = ViewBindings.findChildViewById(rootView, id);
      if (llLabel == null) {
        break missingId;
      }

      id = R.id.llLeftHomework;
      LinearLayout llLeftHomework = ViewBindings.findChildViewById(rootView, id);
      if (llLeftHomework == null) {
        break missingId;
      }

      id = R.id.llLeftQuestion;
      LinearLayout llLeftQuestion = ViewBindings.findChildViewById(rootView, id);
      if (llLeftQuestion == null) {
        break missingId;
      }

      // Unchecked like ll_Invite; when the layout lacks llPadExpireDate the field is simply null
      // in the returned binding.
      LinearLayout llPadExpireDate = ViewBindings.findChildViewById(rootView,
          R.id.llPadExpireDate);

      id = R.id.ll_stu_count;
      LinearLayout llStuCount = ViewBindings.findChildViewById(rootView, id);
      if (llStuCount == null) {
        break missingId;
      }

      id = R.id.rl_describe;
      RelativeLayout rlDescribe = ViewBindings.findChildViewById(rootView, id);
      if (rlDescribe == null) {
        break missingId;
      }

      id = R.id.rl_stu_count;
      LinearLayout rlStuCount = ViewBindings.findChildViewById(rootView, id);
      if (rlStuCount == null) {
        break missingId;
      }

      Switch switchFingerline = ViewBindings.findChildViewById(rootView,
          R.id.switch_fingerline);

      ImageView teacherIcon = ViewBindings.findChildViewById(rootView, R.id.teacher_icon);

      id = R.id.tv;
      TextView tv = ViewBindings.findChildViewById(rootView, id);
      if (tv == null) {
        break missingId;
      }

      id = R.id.tv_describe;
      TextView tvDescribe = ViewBindings.findChildViewById(rootView, id);
      if (tvDescribe == null) {
        break missingId;
      }

      id = R.id.tvLeftHomework;
      TextView tvLeftHomework = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftHomework == null) {
        break missingId;
      }

      id = R.id.tvLeftQuestion;
      TextView tvLeftQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftQuestion == null) {
        break missingId;
      }

      // Optional views pass through as found, possibly null, while every other argument is known
      // non-null at this point; the root cast throws ClassCastException when the layout root is
      // not a LinearLayout.
      return new ItemClassDetailBinding((LinearLayout) rootView, askPerDay, cardView, classAlias,
          classExpireTv, classLabel, className, classStuNum, expireDate, expireText, image, iv,
          ivMore, llAskPerDay, llInvite, llLabel, llLeftHomework, llLeftQuestion, llPadExpireDate,
          llStuCount, rlDescribe, rlStuCount, switchFingerline, teacherIcon, tv, tvDescribe,
          tvLeftHomework, tvLeftQuestion);
    }
    // getResourceName turns the int id into package:type/name text for the message, and throws
    // Resources.NotFoundException instead if the id cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
