/*
 * Binds the student personal-center layout to typed fields so callers can reach its image icons,
 * row containers, scroll view, text labels and a nested score-item binding without searching by id
 * themselves. Control always ends in bind: the inflate overloads build the view tree from the
 * layout resource and hand its root to bind. bind looks up every required child in a fixed order,
 * wraps the rlStar view in its own binding type, and calls the private constructor only when all
 * lookups succeed. If any lookup fails, no binding is built and the first missing id is reported
 * by name.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.databinding.LayoutScoreItemBinding;
import cn.briretix.yxt.commonui.view.CircleImage;

import com.briretix.student.lib.R;

/**
 * Holds one final reference per required view of the layout, all taken from the one root view.
 * Instances come only from bind, so each field is non-null and belongs to the same tree as
 * getRoot().
 */
public final class LayoutPadPersonalcenterStudentBinding implements ViewBinding {
  /**
   * The root passed to bind, kept as a ConstraintLayout because bind casts it to that type.
   * getRoot returns it, so the object that owns the whole tree is the caller's, not this class's.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCollection;

  @NonNull
  public final ImageView ivCoupon;

  @NonNull
  public final ImageView ivDownload;

  @NonNull
  public final ImageView ivFocus;

  @NonNull
  public final ImageView ivGrowSpace;

  /**
   * Unlike the other icons, this field is typed CircleImage, so the view carrying this id in the
   * layout must be of that class for the cast in bind to succeed.
   */
  @NonNull
  public final CircleImage ivHead;

  @NonNull
  public final ImageView ivInfo;

  @NonNull
  public final ImageView ivNetworkDetection;

  @NonNull
  public final ImageView ivOrder;

  @NonNull
  public final ImageView ivReport;

  @NonNull
  public final ImageView ivReporter;

  @NonNull
  public final ImageView ivSchedule;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final ImageView ivSuanshu;

  @NonNull
  public final ImageView ivWrongQuestion;

  @NonNull
  public final RelativeLayout qrCodeParent;

  @NonNull
  public final RelativeLayout rlContainer;

  @NonNull
  public final RelativeLayout rlGrowSpace;

  @NonNull
  public final RelativeLayout rlInfo;

  @NonNull
  public final RelativeLayout rlMyCollection;

  @NonNull
  public final RelativeLayout rlMyCoupon;

  @NonNull
  public final RelativeLayout rlMyDownload;

  @NonNull
  public final RelativeLayout rlMyFocus;

  @NonNull
  public final RelativeLayout rlMyOrder;

  @NonNull
  public final RelativeLayout rlMyWrongQuestion;

  @NonNull
  public final RelativeLayout rlNetworkDetection;

  @NonNull
  public final RelativeLayout rlReport;

  @NonNull
  public final RelativeLayout rlSchedule;

  @NonNull
  public final RelativeLayout rlSetting;

  /**
   * Holds a nested binding for the view found under R.id.rlStar rather than the view itself,
   * because bind wraps that view with LayoutScoreItemBinding.bind before storing it.
   */
  @NonNull
  public final LayoutScoreItemBinding rlStar;

  @NonNull
  public final RelativeLayout rlSuanshu;

  @NonNull
  public final RelativeLayout rlTeacherShare;

  @NonNull
  public final RelativeLayout rlWeeklyReporter;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvStudentLoginName;

  @NonNull
  public final TextView tvStudentName;

  /**
   * Private, so bind is the only way in, and bind reaches it only after every lookup has returned
   * non-null. The parameter order must match the argument list in bind exactly, since several
   * neighbouring parameters share a type and a swap would still compile.
   */
  private LayoutPadPersonalcenterStudentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivCollection, @NonNull ImageView ivCoupon, @NonNull ImageView ivDownload,
      @NonNull ImageView ivFocus, @NonNull ImageView ivGrowSpace, @NonNull CircleImage ivHead,
      @NonNull ImageView ivInfo, @NonNull ImageView ivNetworkDetection, @NonNull ImageView ivOrder,
      @NonNull ImageView ivReport, @NonNull ImageView ivReporter, @NonNull ImageView ivSchedule,
      @NonNull ImageView ivSetting, @NonNull ImageView ivShare, @NonNull ImageView ivSuanshu,
      @NonNull ImageView ivWrongQuestion, @NonNull RelativeLayout qrCodeParent,
      @NonNull RelativeLayout rlContainer, @NonNull RelativeLayout rlGrowSpace,
      @NonNull RelativeLayout rlInfo, @NonNull RelativeLayout rlMyCollection,
      @NonNull RelativeLayout rlMyCoupon, @NonNull RelativeLayout rlMyDownload,
      @NonNull RelativeLayout rlMyFocus, @NonNull RelativeLayout rlMyOrder,
      @NonNull RelativeLayout rlMyWrongQuestion, @NonNull RelativeLayout rlNetworkDetection,
      @NonNull RelativeLayout rlReport, @NonNull RelativeLayout rlSchedule,
      @NonNull RelativeLayout rlSetting, @NonNull LayoutScoreItemBinding rlStar,
      @NonNull RelativeLayout rlSuanshu, @NonNull RelativeLayout rlTeacherShare,
      @NonNull RelativeLayout rlWeeklyReporter, @NonNull ScrollView scrollView,
      @NonNull TextView tvLogout, @NonNull TextView tvStudentLoginName,
      @NonNull TextView tvStudentName) {
    this.rootView = rootView;
    this.ivCollection = ivCollection;
    this.ivCoupon = ivCoupon;
    this.ivDownload = ivDownload;
    this.ivFocus = ivFocus;
    this.ivGrowSpace = ivGrowSpace;
    this.ivHead = ivHead;
    this.ivInfo = ivInfo;
    this.ivNetworkDetection = ivNetworkDetection;
    this.ivOrder = ivOrder;
    this.ivReport = ivReport;
    this.ivReporter = ivReporter;
    this.ivSchedule = ivSchedule;
    this.ivSetting = ivSetting;
    this.ivShare = ivShare;
    this.ivSuanshu = ivSuanshu;
    this.ivWrongQuestion = ivWrongQuestion;
    this.qrCodeParent = qrCodeParent;
    this.rlContainer = rlContainer;
    this.rlGrowSpace = rlGrowSpace;
    this.rlInfo = rlInfo;
    this.rlMyCollection = rlMyCollection;
    this.rlMyCoupon = rlMyCoupon;
    this.rlMyDownload = rlMyDownload;
    this.rlMyFocus = rlMyFocus;
    this.rlMyOrder = rlMyOrder;
    this.rlMyWrongQuestion = rlMyWrongQuestion;
    this.rlNetworkDetection = rlNetworkDetection;
    this.rlReport = rlReport;
    this.rlSchedule = rlSchedule;
    this.rlSetting = rlSetting;
    this.rlStar = rlStar;
    this.rlSuanshu = rlSuanshu;
    this.rlTeacherShare = rlTeacherShare;
    this.rlWeeklyReporter = rlWeeklyReporter;
    this.scrollView = scrollView;
    this.tvLogout = tvLogout;
    this.tvStudentLoginName = tvStudentLoginName;
    this.tvStudentName = tvStudentName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root that bind received, never a copy or a new view.
    return rootView;
  }

  @NonNull
  public static LayoutPadPersonalcenterStudentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root's layout parameters are not built from
    // any container and the caller must add the returned root to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPadPersonalcenterStudentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when attaching, so that the inflater returns this layout's
    // own root rather than the parent. The parent, if given, still shapes the root's layout
    // parameters.
    View root = inflater.inflate(R.layout.layout_pad_personalcenter_student, parent, false);
    // When attachToParent is true the caller must pass a non-null parent, because addView is then
    // called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Hands the freshly inflated root to bind, so the inflate and bind paths share the same
    // lookups and failure behaviour.
    return bind(root);
  }

  @NonNull
  public static LayoutPadPersonalcenterStudentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the error below can name the missing view.
    int id;
    // Labeled block: every failed lookup breaks out of it, skipping the return at its end and
    // falling through to the error after it. Only the return statement leaves the method
    // successfully.
    missingId: {
      // Lookups run in a fixed order and stop at the first null, so if both ivCollection and
      // ivCoupon were missing the error would name only ivCollection.
      id = R.id.ivCollection;
      ImageView ivCollection = ViewBindings.findChildViewById(rootView, id);
      if (ivCollection == null) {
        break missingId;
      }

      id = R.id.ivCoupon;
      ImageView ivCoupon = ViewBindings.findChildViewById(rootView, id);
      if (ivCoupon == null) {
        break missingId;
      }

      id = R.id.ivDownload;
      ImageView ivDownload = ViewBindings.findChildViewById(rootView, id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.ivFocus;
      ImageView ivFocus = ViewBindings.findChildViewById(rootView, id);
      if (ivFocus == null) {
        break missingId;
      }

      id = R.id.ivGrowSpace;
      ImageView ivGrowSpace = ViewBindings.findChildViewById(rootView, id);
      if (ivGrowSpace == null) {
        break missingId;
      }

      id = R.id.ivHead;
      // The generic lookup is cast to the declared type at this assignment, so a view of another
      // class under this id ends in a ClassCastException, not the missing-view error.
      CircleImage ivHead = ViewBindings.findChildViewById(rootView, id);
      if (ivHead == null) {
        break missingId;
      }

      id = R.id.ivInfo;
      ImageView ivInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivInfo == null) {
        break missingId;
      }

      id = R.id.ivNetworkDetection;
      ImageView ivNetworkDetection = ViewBindings.findChildViewById(rootView, id);
      if (ivNetworkDetection == null) {
        break missingId;
      }

      id = R.id.ivOrder;
      ImageView ivOrder = ViewBindings.findChildViewById(rootView, id);
      if (ivOrder == null) {
        break missingId;
      }

      id = R.id.ivReport;
      ImageView ivReport = ViewBindings.findChildViewById(rootView, id);
      if (ivReport == null) {
        break missingId;
      }

      id = R.id.ivReporter;
      ImageView ivReporter = ViewBindings.findChildViewById(rootView, id);
      if (ivReporter == null) {
        break missingId;
      }

      id = R.id.ivSchedule;
      ImageView ivSchedule = ViewBindings.findChildViewById(rootView, id);
      if (ivSchedule == null) {
        break missingId;
      }

      id = R.id.ivSetting;
      ImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }

      id = R.id.ivShare;
      ImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.ivSuanshu;
      ImageView ivSuanshu = ViewBindings.findChildViewById(rootView, id);
      if (ivSuanshu == null) {
        break missingId;
      }

      id = R.id.ivWrongQuestion;
      ImageView ivWrongQuestion = ViewBindings.findChildViewById(rootView, id);
      if (ivWrongQuestion == null) {
        break missingId;
      }

      // Resource ids here use underscores while the field uses camel case. When renaming one, keep
      // the other in step, because a wrong id only shows up at runtime, when the lookup fails.
      id = R.id.qr_code_parent;
      RelativeLayout qrCodeParent = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeParent == null) {
        break missingId;
      }

      id = R.id.rl_container;
      RelativeLayout rlContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlContainer == null) {
        break missingId;
      }

      id = R.id.rlGrowSpace;
      RelativeLayout rlGrowSpace = ViewBindings.findChildViewById(rootView, id);
      if (rlGrowSpace == null) {
        break missingId;
      }

      id = R.id.rlInfo;
      RelativeLayout rlInfo = ViewBindings.findChildViewById(rootView, id);
      if (rlInfo == null) {
        break missingId;
      }

      id = R.id.rlMyCollection;
      RelativeLayout rlMyCollection = ViewBindings.findChildViewById(rootView, id);
      if (rlMyCollection == null) {
        break missingId;
      }

      id = R.id.rlMyCoupon;
      RelativeLayout rlMyCoupon = ViewBindings.findChildViewById(rootView, id);
      if (rlMyCoupon == null) {
        break missingId;
      }

      id = R.id.rlMyDownload;
      RelativeLayout rlMyDownload = ViewBindings.findChildViewById(rootView, id);
      if (rlMyDownload == null) {
        break missingId;
      }

      id = R.id.rlMyFocus;
      RelativeLayout rlMyFocus = ViewBindings.findChildViewById(rootView, id);
      if (rlMyFocus == null) {
        break missingId;
      }

      id = R.id.rlMyOrder;
      RelativeLayout rlMyOrder = ViewBindings.findChildViewById(rootView, id);
      if (rlMyOrder == null) {
        break missingId;
      }

      id = R.id.rlMyWrongQuestion;
      RelativeLayout rlMyWrongQuestion = ViewBindings.findChildViewById(rootView, id);
      if (rlMyWrongQuestion == null) {
        break missingId;
      }

      id = R.id.rlNetworkDetection;
      RelativeLayout rlNetworkDetection = ViewBindings.findChildViewById(rootView, id);
      if (rlNetworkDetection == null) {
        break missingId;
      }

      id = R.id.rlReport;
      RelativeLayout rlReport = ViewBindings.findChildViewById(rootView, id);
      if (rlReport == null) {
        break missingId;
      }

      id = R.id.rlSchedule;
      RelativeLayout rlSchedule = ViewBindings.findChildViewById(rootView, id);
      if (rlSchedule == null) {
        break missingId;
      }

      id = R.id.rlSetting;
      RelativeLayout rlSetting = ViewBindings.findChildViewById(rootView, id);
      if (rlSetting == null) {
        break missingId;
      }

      id = R.id.rlStar;
      // Looked up as a plain View, not a layout class, because only the nested binding needs it.
      View rlStar = ViewBindings.findChildViewById(rootView, id);
      if (rlStar == null) {
        break missingId;
      }
      // Wraps the found view in LayoutScoreItemBinding; that wrapper, not the raw view, is what
      // the rlStar field holds.
      LayoutScoreItemBinding binding_rlStar = LayoutScoreItemBinding.bind(rlStar);

      id = R.id.rlSuanshu;
      RelativeLayout rlSuanshu = ViewBindings.findChildViewById(rootView, id);
      if (rlSuanshu == null) {
        break missingId;
      }

      id = R.id.rlTeacherShare;
      RelativeLayout rlTeacherShare = ViewBindings.findChildViewById(rootView, id);
      if (rlTeacherShare == null) {
        break missingId;
      }

      id = R.id.rlWeeklyReporter;
      RelativeLayout rlWeeklyReporter = ViewBindings.findChildViewById(rootView, id);
      if (rlWeeklyReporter == null) {
        break missingId;
      }

      // The scroll view is looked up by id like the rest, so it must be a descendant of rootView,
      // not the root itself.
      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tvLogout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tvStudentLoginName;
      TextView tvStudentLoginName = ViewBindings.findChildViewById(rootView, id);
      if (tvStudentLoginName == null) {
        break missingId;
      }

      id = R.id.tvStudentName;
      TextView tvStudentName = ViewBindings.findChildViewById(rootView, id);
      if (tvStudentName == null) {
        break missingId;
      }

      // Reached only when all thirty-eight child lookups succeeded. The root is cast to
      // ConstraintLayout here, after the lookups, so a root of another layout type fails with a
      // ClassCastException only once every child has been found.
      return new LayoutPadPersonalcenterStudentBinding((ConstraintLayout) rootView, ivCollection,
          ivCoupon, ivDownload, ivFocus, ivGrowSpace, ivHead, ivInfo, ivNetworkDetection, ivOrder,
          ivReport, ivReporter, ivSchedule, ivSetting, ivShare, ivSuanshu, ivWrongQuestion,
          qrCodeParent, rlContainer, rlGrowSpace, rlInfo, rlMyCollection, rlMyCoupon, rlMyDownload,
          rlMyFocus, rlMyOrder, rlMyWrongQuestion, rlNetworkDetection, rlReport, rlSchedule,
          rlSetting, binding_rlStar, rlSuanshu, rlTeacherShare, rlWeeklyReporter, scrollView,
          tvLogout, tvStudentLoginName, tvStudentName);
    }
    // id still holds the value set just before the failed lookup, since each assignment precedes
    // its search. getResourceName turns that int into a readable "package:type/entry" name. For
    // example, a missing tvLogout is reported under its own entry name, not as a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails with a NullPointerException rather than returning a half-filled binding. Callers
    // therefore either get every view or get an exception naming the first absent one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
