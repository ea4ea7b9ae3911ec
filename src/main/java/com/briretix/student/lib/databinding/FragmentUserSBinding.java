/*
 * Binds the children of the fragment_user_s layout to typed fields so callers can reach each view
 * without their own lookups. An instance comes from inflate, which inflates the layout and hands
 * its root to bind, or from calling bind directly on a view already inflated from that layout.
 * bind resolves every required child by id in a fixed order. Only when all are present does it
 * call the private constructor, so every public field of a returned instance refers to a live view
 * under the same root. If any child is absent, no instance is made and a NullPointerException
 * names the first missing id.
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

/**
 * Every field is final and set once from bind, so a binding stays tied to one inflated root for
 * its whole lifetime.
 */
public final class FragmentUserSBinding implements ViewBinding {
  /**
   * bind casts the passed view to LinearLayout only after every child has been found, so a root of
   * another class fails with ClassCastException at that last step.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * image1 through image4 each hold a reference to the view itself rather than a copy of its
   * state, so changes made through them show directly in the inflated hierarchy.
   */
  @NonNull
  public final ImageView image1;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final ImageView image3;

  @NonNull
  public final ImageView image4;

  @NonNull
  public final ImageView imageFocus;

  @NonNull
  public final TextView itemCouponTv;

  @NonNull
  public final ImageView myclassIv;

  @NonNull
  public final TextView personalGrowSpaceTitle;

  /**
   * This is a RelativeLayout found among the root's descendants by its own id, not the binding
   * root; getRoot returns the outer LinearLayout instead.
   */
  @NonNull
  public final RelativeLayout personalInfoRoot;

  @NonNull
  public final TextView personalInfoTitle;

  /**
   * The rl-prefixed fields are the RelativeLayout rows. Their names, odd spellings such as
   * rlAcount and rlMyWrongQuesetion included, mirror the ids used in bind, such as R.id.rl_acount,
   * and those ids must stay in step with the layout resource.
   */
  @NonNull
  public final RelativeLayout rlAcount;

  @NonNull
  public final RelativeLayout rlCollection;

  @NonNull
  public final RelativeLayout rlCoupon;

  @NonNull
  public final RelativeLayout rlFocus;

  @NonNull
  public final RelativeLayout rlGrowSpace;

  @NonNull
  public final RelativeLayout rlMyClass;

  @NonNull
  public final RelativeLayout rlMyDownload;

  @NonNull
  public final RelativeLayout rlMyWrongQuesetion;

  @NonNull
  public final RelativeLayout rlNetworkDetection;

  @NonNull
  public final RelativeLayout rlOrder;

  @NonNull
  public final RelativeLayout rlRecentBrowse;

  @NonNull
  public final RelativeLayout rlReport;

  @NonNull
  public final RelativeLayout rlSet;

  @NonNull
  public final RelativeLayout rlTeacherShare;

  @NonNull
  public final RelativeLayout rlWeekpaper;

  /**
   * Unlike most neighbours, this field is looked up by R.id.tvGame, an id written in camelCase,
   * not snake_case.
   */
  @NonNull
  public final TextView tvGame;

  @NonNull
  public final TextView tvMyDownload;

  @NonNull
  public final TextView tvMyWrongQuesetion;

  @NonNull
  public final TextView tvMyclass;

  @NonNull
  public final TextView tvReport;

  @NonNull
  public final TextView tvTeacherShare;

  /**
   * Private, so bind is the only way to build an instance. Each argument is stored as-is, and bind
   * never passes null because every view is checked first.
   */
  private FragmentUserSBinding(@NonNull LinearLayout rootView, @NonNull ImageView image1,
      @NonNull ImageView image2, @NonNull ImageView image3, @NonNull ImageView image4,
      @NonNull ImageView imageFocus, @NonNull TextView itemCouponTv, @NonNull ImageView myclassIv,
      @NonNull TextView personalGrowSpaceTitle, @NonNull RelativeLayout personalInfoRoot,
      @NonNull TextView personalInfoTitle, @NonNull RelativeLayout rlAcount,
      @NonNull RelativeLayout rlCollection, @NonNull RelativeLayout rlCoupon,
      @NonNull RelativeLayout rlFocus, @NonNull RelativeLayout rlGrowSpace,
      @NonNull RelativeLayout rlMyClass, @NonNull RelativeLayout rlMyDownload,
      @NonNull RelativeLayout rlMyWrongQuesetion, @NonNull RelativeLayout rlNetworkDetection,
      @NonNull RelativeLayout rlOrder, @NonNull RelativeLayout rlRecentBrowse,
      @NonNull RelativeLayout rlReport, @NonNull RelativeLayout rlSet,
      @NonNull RelativeLayout rlTeacherShare, @NonNull RelativeLayout rlWeekpaper,
      @NonNull TextView tvGame, @NonNull TextView tvMyDownload,
      @NonNull TextView tvMyWrongQuesetion, @NonNull TextView tvMyclass, @NonNull TextView tvReport,
      @NonNull TextView tvTeacherShare) {
    this.rootView = rootView;
    this.image1 = image1;
    this.image2 = image2;
    this.image3 = image3;
    this.image4 = image4;
    this.imageFocus = imageFocus;
    this.itemCouponTv = itemCouponTv;
    this.myclassIv = myclassIv;
    this.personalGrowSpaceTitle = personalGrowSpaceTitle;
    this.personalInfoRoot = personalInfoRoot;
    this.personalInfoTitle = personalInfoTitle;
    this.rlAcount = rlAcount;
    this.rlCollection = rlCollection;
    this.rlCoupon = rlCoupon;
    this.rlFocus = rlFocus;
    this.rlGrowSpace = rlGrowSpace;
    this.rlMyClass = rlMyClass;
    this.rlMyDownload = rlMyDownload;
    this.rlMyWrongQuesetion = rlMyWrongQuesetion;
    this.rlNetworkDetection = rlNetworkDetection;
    this.rlOrder = rlOrder;
    this.rlRecentBrowse = rlRecentBrowse;
    this.rlReport = rlReport;
    this.rlSet = rlSet;
    this.rlTeacherShare = rlTeacherShare;
    this.rlWeekpaper = rlWeekpaper;
    this.tvGame = tvGame;
    this.tvMyDownload = tvMyDownload;
    this.tvMyWrongQuesetion = tvMyWrongQuesetion;
    this.tvMyclass = tvMyclass;
    this.tvReport = tvReport;
    this.tvTeacherShare = tvTeacherShare;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserSBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from a
    // container; use the three-argument form when the parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserSBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while never attaching here lets the root take its layout params from parent.
    View root = inflater.inflate(R.layout.fragment_user_s, parent, false);
    // Attaching by addView, rather than through inflate's own flag, keeps the inflated root as the
    // value handed to bind; with that flag set, inflate would return parent instead.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind performs all the child lookups, so a layout lacking any required id throws from inflate
    // as well.
    return bind(root);
  }

  @NonNull
  public static FragmentUserSBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id kept for the error below.
    int id;
    // A labeled block stands in for nested ifs: each break jumps straight to the error path, and
    // the return inside is the only successful exit.
    missingId: {
      // id is reassigned before each lookup, so at any break it names exactly the view that was
      // not found.
      id = R.id.image1;
      ImageView image1 = ViewBindings.findChildViewById(rootView, id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.image2;
      ImageView image2 = ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = R.id.image3;
      ImageView image3 = ViewBindings.findChildViewById(rootView, id);
      if (image3 == null) {
        break missingId;
      }

      id = R.id.image4;
      ImageView image4 = ViewBindings.findChildViewById(rootView, id);
      if (image4 == null) {
        break missingId;
      }

      id = R.id.imageFocus;
      ImageView imageFocus = ViewBindings.findChildViewById(rootView, id);
      if (imageFocus == null) {
        break missingId;
      }

      id = R.id.item_coupon_tv;
      TextView itemCouponTv = ViewBindings.findChildViewById(rootView, id);
      if (itemCouponTv == null) {
        break missingId;
      }

      id = R.id.myclass_iv;
      ImageView myclassIv = ViewBindings.findChildViewById(rootView, id);
      if (myclassIv == null) {
        break missingId;
      }

      id = R.id.personal_grow_space_title;
      TextView personalGrowSpaceTitle = ViewBindings.findChildViewById(rootView, id);
      if (personalGrowSpaceTitle == null) {
        break missingId;
      }

      id = R.id.personal_info_root;
      RelativeLayout personalInfoRoot = ViewBindings.findChildViewById(rootView, id);
      if (personalInfoRoot == null) {
        break missingId;
      }

      id = R.id.personal_info_title;
      TextView personalInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (personalInfoTitle == null) {
        break missingId;
      }

      id = R.id.rl_acount;
      RelativeLayout rlAcount = ViewBindings.findChildViewById(rootView, id);
      if (rlAcount == null) {
        break missingId;
      }

      id = R.id.rl_collection;
      RelativeLayout rlCollection = ViewBindings.findChildViewById(rootView, id);
      if (rlCollection == null) {
        break missingId;
      }

      id = R.id.rl_coupon;
      RelativeLayout rlCoupon = ViewBindings.findChildViewById(rootView, id);
      if (rlCoupon == null) {
        break missingId;
      }

      id = R.id.rl_focus;
      RelativeLayout rlFocus = ViewBindings.findChildViewById(rootView, id);
      if (rlFocus == null) {
        break missingId;
      }

      id = R.id.rl_grow_space;
      RelativeLayout rlGrowSpace = ViewBindings.findChildViewById(rootView, id);
      if (rlGrowSpace == null) {
        break missingId;
      }

      id = R.id.rl_my_class;
      RelativeLayout rlMyClass = ViewBindings.findChildViewById(rootView, id);
      if (rlMyClass == null) {
        break missingId;
      }

      id = R.id.rl_my_download;
      RelativeLayout rlMyDownload = ViewBindings.findChildViewById(rootView, id);
      if (rlMyDownload == null) {
        break missingId;
      }

      id = R.id.rl_my_wrong_quesetion;
      RelativeLayout rlMyWrongQuesetion = ViewBindings.findChildViewById(rootView, id);
      if (rlMyWrongQuesetion == null) {
        break missingId;
      }

      id = R.id.rl_network_detection;
      RelativeLayout rlNetworkDetection = ViewBindings.findChildViewById(rootView, id);
      if (rlNetworkDetection == null) {
        break missingId;
      }

      id = R.id.rl_order;
      RelativeLayout rlOrder = ViewBindings.findChildViewById(rootView, id);
      if (rlOrder == null) {
        break missingId;
      }

      id = R.id.rl_recent_browse;
      RelativeLayout rlRecentBrowse = ViewBindings.findChildViewById(rootView, id);
      if (rlRecentBrowse == null) {
        break missingId;
      }

      id = R.id.rl_report;
      RelativeLayout rlReport = ViewBindings.findChildViewById(rootView, id);
      if (rlReport == null) {
        break missingId;
      }

      id = R.id.rl_set;
      RelativeLayout rlSet = ViewBindings.findChildViewById(rootView, id);
      if (rlSet == null) {
        break missingId;
      }

      id = R.id.rl_teacher_share;
      RelativeLayout rlTeacherShare = ViewBindings.findChildViewById(rootView, id);
      if (rlTeacherShare == null) {
        break missingId;
      }

      id = R.id.rl_weekpaper;
      RelativeLayout rlWeekpaper = ViewBindings.findChildViewById(rootView, id);
      if (rlWeekpaper == null) {
        break missingId;
      }

      id = R.id.tvGame;
      TextView tvGame = ViewBindings.findChildViewById(rootView, id);
      if (tvGame == null) {
        break missingId;
      }

      id = R.id.tv_my_download;
      TextView tvMyDownload = ViewBindings.findChildViewById(rootView, id);
      if (tvMyDownload == null) {
        break missingId;
      }

      id = R.id.tv_my_wrong_quesetion;
      TextView tvMyWrongQuesetion = ViewBindings.findChildViewById(rootView, id);
      if (tvMyWrongQuesetion == null) {
        break missingId;
      }

      id = R.id.tv_myclass;
      TextView tvMyclass = ViewBindings.findChildViewById(rootView, id);
      if (tvMyclass == null) {
        break missingId;
      }

      id = R.id.tv_report;
      TextView tvReport = ViewBindings.findChildViewById(rootView, id);
      if (tvReport == null) {
        break missingId;
      }

      id = R.id.tv_teacher_share;
      TextView tvTeacherShare = ViewBindings.findChildViewById(rootView, id);
      if (tvTeacherShare == null) {
        break missingId;
      }

      // All 31 children are known non-null here. Arguments must follow the constructor's parameter
      // order exactly, since many share a type such as RelativeLayout and a swap would still
      // compile but bind the wrong views.
      return new FragmentUserSBinding((LinearLayout) rootView, image1, image2, image3, image4,
          imageFocus, itemCouponTv, myclassIv, personalGrowSpaceTitle, personalInfoRoot,
          personalInfoTitle, rlAcount, rlCollection, rlCoupon, rlFocus, rlGrowSpace, rlMyClass,
          rlMyDownload, rlMyWrongQuesetion, rlNetworkDetection, rlOrder, rlRecentBrowse, rlReport,
          rlSet, rlTeacherShare, rlWeekpaper, tvGame, tvMyDownload, tvMyWrongQuesetion, tvMyclass,
          tvReport, tvTeacherShare);
    }
    // Example: if image1 and image2 are found but image3 is not, the third check breaks with id
    // equal to R.id.image3 and the later views are never searched. getResourceName then turns that
    // id into its package:id/image3 form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The error is raised as a NullPointerException, so handlers for other exception types will
    // not catch a layout mismatch. The message carries only the first missing name, even if later
    // ones are absent too.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
