/*
 * Holds the views of layout layout_item_liveclass: a LinearLayout root and ten views found by id,
 * one of them a SlantedTextView from com.haozhang.lib. bind checks the ids in field order and
 * builds the binding only when all are found; the first missing id throws a NullPointerException
 * naming it. Views with ids ivDelete and tvEnterClass are the ones
 * LiveClassListFragment.onItemClick tells apart by R.id, so renaming either id in this layout
 * changes that dispatch too.
 */
package cn.briretix.yxt.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.briretix.yxt.live.R;
import com.haozhang.lib.SlantedTextView;

/** Binding of layout layout_item_liveclass (written by hand like the generated ones). */
public final class LayoutItemLiveclassBinding implements ViewBinding {
  /**
   * The root itself, returned by getRoot; bind casts the given view to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llDetail;

  @NonNull
  public final ImageView ivType;

  @NonNull
  public final TextView tvClassName;

  @NonNull
  public final ImageView ivItemLiveClassIconOmo;

  @NonNull
  public final TextView tvClassTime;

  @NonNull
  public final TextView tvClassGroups;

  @NonNull
  public final TextView tvTimeStarted;

  /**
   * The layout view with id stStatus must be a SlantedTextView or a subclass; another type fails
   * the assignment in bind.
   */
  @NonNull
  public final SlantedTextView stStatus;

  /**
   * LiveClassListFragment reads this view's selected state to decide whether a delete is offered.
   */
  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final TextView tvEnterClass;

  /**
   * Private: only bind creates the binding, after every lookup has succeeded.
   */
  private LayoutItemLiveclassBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llDetail, @NonNull ImageView ivType, @NonNull TextView tvClassName, @NonNull ImageView ivItemLiveClassIconOmo, @NonNull TextView tvClassTime, @NonNull TextView tvClassGroups, @NonNull TextView tvTimeStarted, @NonNull SlantedTextView stStatus, @NonNull ImageView ivDelete, @NonNull TextView tvEnterClass) {
    this.rootView = rootView;
    this.llDetail = llDetail;
    this.ivType = ivType;
    this.tvClassName = tvClassName;
    this.ivItemLiveClassIconOmo = ivItemLiveClassIconOmo;
    this.tvClassTime = tvClassTime;
    this.tvClassGroups = tvClassGroups;
    this.tvTimeStarted = tvTimeStarted;
    this.stStatus = stStatus;
    this.ivDelete = ivDelete;
    this.tvEnterClass = tvEnterClass;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemLiveclassBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent, so the root's layout parameters are not applied until the caller
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemLiveclassBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams; attaching happens separately, and a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_item_liveclass, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemLiveclassBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out here with id still set to the view not found.
    missingId: {
      id = R.id.llDetail;
      LinearLayout llDetail = ViewBindings.findChildViewById(rootView, id);
      if (llDetail == null) {
        break missingId;
      }

      id = R.id.ivType;
      ImageView ivType = ViewBindings.findChildViewById(rootView, id);
      if (ivType == null) {
        break missingId;
      }

      id = R.id.tvClassName;
      TextView tvClassName = ViewBindings.findChildViewById(rootView, id);
      if (tvClassName == null) {
        break missingId;
      }

      id = R.id.ivItemLiveClassIconOmo;
      ImageView ivItemLiveClassIconOmo = ViewBindings.findChildViewById(rootView, id);
      if (ivItemLiveClassIconOmo == null) {
        break missingId;
      }

      id = R.id.tvClassTime;
      TextView tvClassTime = ViewBindings.findChildViewById(rootView, id);
      if (tvClassTime == null) {
        break missingId;
      }

      id = R.id.tvClassGroups;
      TextView tvClassGroups = ViewBindings.findChildViewById(rootView, id);
      if (tvClassGroups == null) {
        break missingId;
      }

      id = R.id.tvTimeStarted;
      TextView tvTimeStarted = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeStarted == null) {
        break missingId;
      }

      id = R.id.stStatus;
      // The unchecked result of the lookup is cast to SlantedTextView on assignment, so a wrong
      // view type shows up as a ClassCastException, not as a missing id.
      SlantedTextView stStatus = ViewBindings.findChildViewById(rootView, id);
      if (stStatus == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.tvEnterClass;
      TextView tvEnterClass = ViewBindings.findChildViewById(rootView, id);
      if (tvEnterClass == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the first missing one has already left the
      // block.
      return new LayoutItemLiveclassBinding((LinearLayout) rootView, llDetail, ivType, tvClassName, ivItemLiveClassIconOmo, tvClassTime, tvClassGroups, tvTimeStarted, stStatus, ivDelete, tvEnterClass);
    }
    // The full resource name, package and type included, names the missing view in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
