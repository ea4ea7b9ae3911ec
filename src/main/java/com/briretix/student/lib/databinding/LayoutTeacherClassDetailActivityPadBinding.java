/*
 * Gives typed, final references to the views of the pad-sized teacher class-detail layout, so
 * callers can use them without repeated id lookups. Both inflate overloads inflate the layout
 * resource, optionally add it to a parent, and pass the root to bind. bind finds each required
 * child by id and then either builds the holder or throws. All fields are set once in the private
 * constructor, so a holder exists only when all twenty views were found. getRoot hands back the
 * top view for callers to place on screen.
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

import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.R.ViewId;
import com.briretix.student.lib.clazz.info.IndicateItem;
import com.briretix.student.lib.clazz.notice.tip.NewestNoticeTip;

/**
 * One instance wraps one inflated view tree. The fields point at the live views, so changes made
 * through them act directly on what is displayed.
 */
public final class LayoutTeacherClassDetailActivityPadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btBack;

  @NonNull
  public final TextView classAlias;

  @NonNull
  public final NewestNoticeTip classDetailNewestNoticeTip;

  @NonNull
  public final ImageView classNoticeImageView;

  @NonNull
  public final TextView classTitle;

  /**
   * The five IndicateItem fields are distinct children found by separate ids; bind fails if any
   * one of them is absent.
   */
  @NonNull
  public final IndicateItem indicateItemCourse;

  @NonNull
  public final IndicateItem indicateItemMistake;

  @NonNull
  public final IndicateItem indicateItemStudent;

  @NonNull
  public final IndicateItem indicateItemTest;

  @NonNull
  public final IndicateItem indicateItemTutor;

  @NonNull
  public final ImageView ivFlag;

  @NonNull
  public final LinearLayout llClassInfo;

  @NonNull
  public final ImageView moreImage;

  @NonNull
  public final RelativeLayout rlContainer;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final StateLayout slError;

  @NonNull
  public final TextView tvCrateType;

  @NonNull
  public final TextView tvCreateTime;

  @NonNull
  public final TextView tvGroupExpire;

  @NonNull
  public final TextView tvStudentNum;

  /**
   * Private, so instances come only from bind, which reaches this call only after every lookup
   * returned non-null; that backs the NonNull annotations on all fields.
   */
  private LayoutTeacherClassDetailActivityPadBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btBack, @NonNull TextView classAlias,
      @NonNull NewestNoticeTip classDetailNewestNoticeTip,
      @NonNull ImageView classNoticeImageView, @NonNull TextView classTitle,
      @NonNull IndicateItem indicateItemCourse, @NonNull IndicateItem indicateItemMistake,
      @NonNull IndicateItem indicateItemStudent, @NonNull IndicateItem indicateItemTest,
      @NonNull IndicateItem indicateItemTutor, @NonNull ImageView ivFlag,
      @NonNull LinearLayout llClassInfo, @NonNull ImageView moreImage,
      @NonNull RelativeLayout rlContainer, @NonNull RelativeLayout rlTitle,
      @NonNull StateLayout slError, @NonNull TextView tvCrateType, @NonNull TextView tvCreateTime,
      @NonNull TextView tvGroupExpire, @NonNull TextView tvStudentNum) {
    this.rootView = rootView;
    this.btBack = btBack;
    this.classAlias = classAlias;
    this.classDetailNewestNoticeTip = classDetailNewestNoticeTip;
    this.classNoticeImageView = classNoticeImageView;
    this.classTitle = classTitle;
    this.indicateItemCourse = indicateItemCourse;
    this.indicateItemMistake = indicateItemMistake;
    this.indicateItemStudent = indicateItemStudent;
    this.indicateItemTest = indicateItemTest;
    this.indicateItemTutor = indicateItemTutor;
    this.ivFlag = ivFlag;
    this.llClassInfo = llClassInfo;
    this.moreImage = moreImage;
    this.rlContainer = rlContainer;
    this.rlTitle = rlTitle;
    this.slError = slError;
    this.tvCrateType = tvCrateType;
    this.tvCreateTime = tvCreateTime;
    this.tvGroupExpire = tvGroupExpire;
    this.tvStudentNum = tvStudentNum;
  }

  /**
   * Returns the same object that was passed to bind, narrowed to LinearLayout so callers need no
   * cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTeacherClassDetailActivityPadBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // layout_ attributes are not applied and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTeacherClassDetailActivityPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent is used only to build layout params; if it were
    // true, inflate would return the parent instead of the layout root, and bind would search the
    // wrong view.
    View root = inflater.inflate(R.layout.layout_teacher_class_detail_activity_pad, parent, false);
    // When attachToParent is true the parent must not be null, because addView is called on it
    // directly and would throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTeacherClassDetailActivityPadBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labeled block to the throw below; the only normal exit
    // is the return at its end.
    missingId: {
      id = ViewId.bt_back;
      // Lookups run in this fixed order and the first miss ends the search. For example, if
      // class_alias and iv_flag are both absent, the error names only class_alias.
      ImageView btBack = ViewBindings.findChildViewById(rootView, id);
      if (btBack == null) {
        break missingId;
      }

      id = ViewId.class_alias;
      TextView classAlias = ViewBindings.findChildViewById(rootView, id);
      if (classAlias == null) {
        break missingId;
      }

      id = ViewId.class_detail_newest_notice_tip;
      NewestNoticeTip classDetailNewestNoticeTip = ViewBindings.findChildViewById(rootView, id);
      if (classDetailNewestNoticeTip == null) {
        break missingId;
      }

      id = ViewId.class_notice_image_view;
      ImageView classNoticeImageView = ViewBindings.findChildViewById(rootView, id);
      if (classNoticeImageView == null) {
        break missingId;
      }

      id = ViewId.classTitle;
      TextView classTitle = ViewBindings.findChildViewById(rootView, id);
      if (classTitle == null) {
        break missingId;
      }

      id = ViewId.indicate_item_course;
      IndicateItem indicateItemCourse = ViewBindings.findChildViewById(rootView, id);
      if (indicateItemCourse == null) {
        break missingId;
      }

      id = ViewId.indicate_item_mistake;
      IndicateItem indicateItemMistake = ViewBindings.findChildViewById(rootView, id);
      if (indicateItemMistake == null) {
        break missingId;
      }

      id = ViewId.indicate_item_student;
      IndicateItem indicateItemStudent = ViewBindings.findChildViewById(rootView, id);
      if (indicateItemStudent == null) {
        break missingId;
      }

      id = ViewId.indicate_item_test;
      IndicateItem indicateItemTest = ViewBindings.findChildViewById(rootView, id);
      if (indicateItemTest == null) {
        break missingId;
      }

      id = ViewId.indicate_item_tutor;
      IndicateItem indicateItemTutor = ViewBindings.findChildViewById(rootView, id);
      if (indicateItemTutor == null) {
        break missingId;
      }

      id = ViewId.iv_flag;
      ImageView ivFlag = ViewBindings.findChildViewById(rootView, id);
      if (ivFlag == null) {
        break missingId;
      }

      id = ViewId.ll_class_info;
      LinearLayout llClassInfo = ViewBindings.findChildViewById(rootView, id);
      if (llClassInfo == null) {
        break missingId;
      }

      id = ViewId.more_image;
      ImageView moreImage = ViewBindings.findChildViewById(rootView, id);
      if (moreImage == null) {
        break missingId;
      }

      id = ViewId.rlContainer;
      RelativeLayout rlContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlContainer == null) {
        break missingId;
      }

      id = ViewId.rl_title;
      RelativeLayout rlTitle = ViewBindings.findChildViewById(rootView, id);
      if (rlTitle == null) {
        break missingId;
      }

      id = ViewId.sl_error;
      StateLayout slError = ViewBindings.findChildViewById(rootView, id);
      if (slError == null) {
        break missingId;
      }

      id = ViewId.tv_crate_type;
      TextView tvCrateType = ViewBindings.findChildViewById(rootView, id);
      if (tvCrateType == null) {
        break missingId;
      }

      id = ViewId.tv_create_time;
      TextView tvCreateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateTime == null) {
        break missingId;
      }

      id = ViewId.tv_group_expire;
      TextView tvGroupExpire = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupExpire == null) {
        break missingId;
      }

      id = ViewId.tv_student_num;
      TextView tvStudentNum = ViewBindings.findChildViewById(rootView, id);
      if (tvStudentNum == null) {
        break missingId;
      }

      // The cast succeeds only when the root is a LinearLayout; otherwise a ClassCastException
      // escapes instead of the missing-view error.
      return new LayoutTeacherClassDetailActivityPadBinding((LinearLayout) rootView, btBack,
          classAlias, classDetailNewestNoticeTip, classNoticeImageView, classTitle,
          indicateItemCourse, indicateItemMistake, indicateItemStudent, indicateItemTest,
          indicateItemTutor, ivFlag, llClassInfo, moreImage, rlContainer, rlTitle, slError,
          tvCrateType, tvCreateTime, tvGroupExpire, tvStudentNum);
    }
    // Turns the numeric id left by the last lookup into its package:type/entry resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never get a half-filled holder.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
