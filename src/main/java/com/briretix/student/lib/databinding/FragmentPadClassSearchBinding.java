/*
 * Gives typed access to a search layout with a LinearLayout root and twelve required children,
 * including a StateLayout, a SwipeRefreshLayout, a SlideRecyclerView, an ImageView, several
 * LinearLayouts and TextViews, and a plain View. Callers obtain it through inflate or bind. bind
 * checks each child in a fixed order and constructs the binding only when all twelve are found, so
 * every public field is non-null afterwards. The first missing ID stops the lookups and becomes
 * the NullPointerException message, so children after it are never looked up.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.recycleview.SlideRecyclerView;
import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.briretix.student.lib.R;

public final class FragmentPadClassSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final View divider;

  @NonNull
  public final StateLayout emptyTip;

  @NonNull
  public final ImageView groupAdd;

  @NonNull
  public final TextView groupCount;

  @NonNull
  public final LinearLayout llClassSearchTab;

  @NonNull
  public final LinearLayout llInfo;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final SlideRecyclerView searchList;

  /**
   * Found by ID among the children like the other fields, and kept apart from rootView, which is
   * the inflated view itself.
   */
  @NonNull
  public final LinearLayout searchRoot;

  @NonNull
  public final TextView tvClassSearchTabClass;

  @NonNull
  public final TextView tvClassSearchTabStudent;

  /**
   * Parameters follow the lookup order in bind, which is alphabetical by ID. Four TextViews and
   * three LinearLayouts share types, so swapping two of them here or in the call compiles without
   * error and only shows up as the wrong view being driven.
   */
  private FragmentPadClassSearchBinding(@NonNull LinearLayout rootView, @NonNull TextView cancel,
      @NonNull View divider, @NonNull StateLayout emptyTip, @NonNull ImageView groupAdd,
      @NonNull TextView groupCount, @NonNull LinearLayout llClassSearchTab,
      @NonNull LinearLayout llInfo, @NonNull SwipeRefreshLayout refresh,
      @NonNull SlideRecyclerView searchList, @NonNull LinearLayout searchRoot,
      @NonNull TextView tvClassSearchTabClass, @NonNull TextView tvClassSearchTabStudent) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.divider = divider;
    this.emptyTip = emptyTip;
    this.groupAdd = groupAdd;
    this.groupCount = groupCount;
    this.llClassSearchTab = llClassSearchTab;
    this.llInfo = llInfo;
    this.refresh = refresh;
    this.searchList = searchList;
    this.searchRoot = searchRoot;
    this.tvClassSearchTabClass = tvClassSearchTabClass;
    this.tvClassSearchTabStudent = tvClassSearchTabStudent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPadClassSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it. The
   * inflater gets parent only to build layout params and never attaches the view itself, so the
   * view is never added twice.
   */
  @NonNull
  public static FragmentPadClassSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pad_class_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPadClassSearchBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // Each lookup first stores its ID in id, so a break leaves the failing ID in place for the
    // message below.
    missingId: {
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.empty_tip;
      StateLayout emptyTip = ViewBindings.findChildViewById(rootView, id);
      if (emptyTip == null) {
        break missingId;
      }

      id = R.id.group_add;
      ImageView groupAdd = ViewBindings.findChildViewById(rootView, id);
      if (groupAdd == null) {
        break missingId;
      }

      id = R.id.group_count;
      TextView groupCount = ViewBindings.findChildViewById(rootView, id);
      if (groupCount == null) {
        break missingId;
      }

      id = R.id.ll_class_search_tab;
      LinearLayout llClassSearchTab = ViewBindings.findChildViewById(rootView, id);
      if (llClassSearchTab == null) {
        break missingId;
      }

      id = R.id.ll_info;
      LinearLayout llInfo = ViewBindings.findChildViewById(rootView, id);
      if (llInfo == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      // Example: if search_list is missing, the eight earlier lookups succeed and this ninth one
      // breaks out. The message names search_list, and search_root and the two tab TextViews are
      // never looked up.
      id = R.id.search_list;
      SlideRecyclerView searchList = ViewBindings.findChildViewById(rootView, id);
      if (searchList == null) {
        break missingId;
      }

      id = R.id.search_root;
      LinearLayout searchRoot = ViewBindings.findChildViewById(rootView, id);
      if (searchRoot == null) {
        break missingId;
      }

      id = R.id.tv_class_search_tab_class;
      TextView tvClassSearchTabClass = ViewBindings.findChildViewById(rootView, id);
      if (tvClassSearchTabClass == null) {
        break missingId;
      }

      id = R.id.tv_class_search_tab_student;
      TextView tvClassSearchTabStudent = ViewBindings.findChildViewById(rootView, id);
      if (tvClassSearchTabStudent == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentPadClassSearchBinding((LinearLayout) rootView, cancel, divider, emptyTip,
          groupAdd, groupCount, llClassSearchTab, llInfo, refresh, searchList, searchRoot,
          tvClassSearchTabClass, tvClassSearchTabStudent);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the message names
    // the view rather than giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
