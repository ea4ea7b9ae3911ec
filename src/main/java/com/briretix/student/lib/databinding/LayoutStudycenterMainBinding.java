/*
 * Binds a layout whose root is a SwipeRefreshLayout to typed fields for seventeen views, one of
 * which is a nested binding rather than a view. inflate produces the tree and passes it to bind,
 * which resolves each child in a fixed order and throws on the first one absent. Two entries
 * differ from plain lookups. homeClassRemind is found as a View and then handed to
 * LayoutHomeClassRemindPhoneBinding.bind. swipeRefresh is the root itself, taken by cast, so
 * getRoot and swipeRefresh hold the same object.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.view.StickyScrollView;
import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.briretix.student.lib.R;

public final class LayoutStudycenterMainBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  /**
   * Holds a binding object, not a view; the children of the view with this id are reached through
   * it.
   */
  @NonNull
  public final LayoutHomeClassRemindPhoneBinding homeClassRemind;

  @NonNull
  public final ImageView imageNoTip;

  @NonNull
  public final LinearLayout item;

  @NonNull
  public final LinearLayout itemRow2;

  @NonNull
  public final StickyScrollView nestedscrollview;

  @NonNull
  public final RelativeLayout parent;

  @NonNull
  public final RecyclerView rcMyCollection;

  @NonNull
  public final RecyclerView rcRecentwatch;

  @NonNull
  public final RelativeLayout rlTip;

  @NonNull
  public final StateLayout slError;

  @NonNull
  public final HorizontalScrollView studyCenterIconContainer;

  /**
   * Same instance as rootView, so changes through either reference affect one view.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tvMycollection;

  @NonNull
  public final TextView tvRecentbrowse;

  @NonNull
  public final View view1;

  private LayoutStudycenterMainBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull LayoutHomeClassRemindPhoneBinding homeClassRemind, @NonNull ImageView imageNoTip,
      @NonNull LinearLayout item, @NonNull LinearLayout itemRow2,
      @NonNull StickyScrollView nestedscrollview, @NonNull RelativeLayout parent,
      @NonNull RecyclerView rcMyCollection, @NonNull RecyclerView rcRecentwatch,
      @NonNull RelativeLayout rlTip, @NonNull StateLayout slError,
      @NonNull HorizontalScrollView studyCenterIconContainer,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tv1, @NonNull TextView tv2,
      @NonNull TextView tvMycollection, @NonNull TextView tvRecentbrowse, @NonNull View view1) {
    this.rootView = rootView;
    this.homeClassRemind = homeClassRemind;
    this.imageNoTip = imageNoTip;
    this.item = item;
    this.itemRow2 = itemRow2;
    this.nestedscrollview = nestedscrollview;
    this.parent = parent;
    this.rcMyCollection = rcMyCollection;
    this.rcRecentwatch = rcRecentwatch;
    this.rlTip = rlTip;
    this.slError = slError;
    this.studyCenterIconContainer = studyCenterIconContainer;
    this.swipeRefresh = swipeRefresh;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tvMycollection = tvMycollection;
    this.tvRecentbrowse = tvRecentbrowse;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStudycenterMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStudycenterMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next step so the returned view is the inflated root that bind
    // expects, not the container.
    View root = inflater.inflate(R.layout.layout_studycenter_main, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStudycenterMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.homeClassRemind;
      // Found as a plain View because the field's type is a binding; the view with this id becomes
      // the root handed to the nested bind.
      View homeClassRemind = ViewBindings.findChildViewById(rootView, id);
      if (homeClassRemind == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so any exception from the nested bind leaves this
      // method before later ids are checked; such an exception is not built from this method's id.
      LayoutHomeClassRemindPhoneBinding binding_homeClassRemind = LayoutHomeClassRemindPhoneBinding.bind(homeClassRemind);

      id = R.id.image_no_tip;
      ImageView imageNoTip = ViewBindings.findChildViewById(rootView, id);
      if (imageNoTip == null) {
        break missingId;
      }

      id = R.id.item;
      LinearLayout item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      id = R.id.item_row2;
      LinearLayout itemRow2 = ViewBindings.findChildViewById(rootView, id);
      if (itemRow2 == null) {
        break missingId;
      }

      id = R.id.nestedscrollview;
      StickyScrollView nestedscrollview = ViewBindings.findChildViewById(rootView, id);
      if (nestedscrollview == null) {
        break missingId;
      }

      id = R.id.parent;
      // This local is a RelativeLayout child and is unrelated to the parent argument of inflate.
      RelativeLayout parent = ViewBindings.findChildViewById(rootView, id);
      if (parent == null) {
        break missingId;
      }

      id = R.id.rc_my_collection;
      RecyclerView rcMyCollection = ViewBindings.findChildViewById(rootView, id);
      if (rcMyCollection == null) {
        break missingId;
      }

      id = R.id.rc_recentwatch;
      RecyclerView rcRecentwatch = ViewBindings.findChildViewById(rootView, id);
      if (rcRecentwatch == null) {
        break missingId;
      }

      id = R.id.rlTip;
      RelativeLayout rlTip = ViewBindings.findChildViewById(rootView, id);
      if (rlTip == null) {
        break missingId;
      }

      id = R.id.sl_error;
      StateLayout slError = ViewBindings.findChildViewById(rootView, id);
      if (slError == null) {
        break missingId;
      }

      id = R.id.study_center_icon_container;
      HorizontalScrollView studyCenterIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (studyCenterIconContainer == null) {
        break missingId;
      }

      // findChildViewById searches only below the view it is given, so the root cannot be found by
      // id that way. It is taken by casting rootView instead, and this step has no failure branch.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.tv1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv2;
      TextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      id = R.id.tv_mycollection;
      TextView tvMycollection = ViewBindings.findChildViewById(rootView, id);
      if (tvMycollection == null) {
        break missingId;
      }

      id = R.id.tv_recentbrowse;
      TextView tvRecentbrowse = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentbrowse == null) {
        break missingId;
      }

      id = R.id.view1;
      // Declared as plain View, so any view class with this id satisfies the lookup and no cast
      // can fail for it.
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // The root cast repeats the one in the swipeRefresh step, so the first argument and
      // swipeRefresh are the same view.
      return new LayoutStudycenterMainBinding((SwipeRefreshLayout) rootView,
          binding_homeClassRemind, imageNoTip, item, itemRow2, nestedscrollview, parent,
          rcMyCollection, rcRecentwatch, rlTip, slError, studyCenterIconContainer, swipeRefresh,
          tv1, tv2, tvMycollection, tvRecentbrowse, view1);
    }
    // If tv1 is missing, every lookup up to studyCenterIconContainer has passed and the root cast
    // has succeeded. The break then leaves id at R.id.tv1, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
