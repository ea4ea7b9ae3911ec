/*
 * Binds the fragment_phone_class_search layout: a cancel TextView, an empty-state StateLayout, a
 * tab row with two tab TextViews, a SwipeRefreshLayout, a SlideRecyclerView list and a searchRoot
 * LinearLayout. inflate creates the view tree and hands its root to bind, which finds all eight
 * children in a fixed order before calling the private constructor. A missing child throws with
 * its id name, so every field is non-null on any returned instance.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class FragmentPhoneClassSearchBinding implements ViewBinding {
  /**
   * The root is a LinearLayout kept apart from the searchRoot field, which bind finds through its
   * own id lookup.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final StateLayout emptyTip;

  @NonNull
  public final LinearLayout llClassSearchTab;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final SlideRecyclerView searchList;

  @NonNull
  public final LinearLayout searchRoot;

  @NonNull
  public final TextView tvClassSearchTabClass;

  @NonNull
  public final TextView tvClassSearchTabStudent;

  private FragmentPhoneClassSearchBinding(@NonNull LinearLayout rootView, @NonNull TextView cancel,
      @NonNull StateLayout emptyTip, @NonNull LinearLayout llClassSearchTab,
      @NonNull SwipeRefreshLayout refresh, @NonNull SlideRecyclerView searchList,
      @NonNull LinearLayout searchRoot, @NonNull TextView tvClassSearchTabClass,
      @NonNull TextView tvClassSearchTabStudent) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.emptyTip = emptyTip;
    this.llClassSearchTab = llClassSearchTab;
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
  public static FragmentPhoneClassSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes false to the inflater so the returned view is the layout root that bind expects. When
   * attachToParent is true the root is then added to parent, which must not be null.
   */
  @NonNull
  public static FragmentPhoneClassSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_phone_class_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups follow the constructor's parameter order, and id is reset before each one, so a break
   * leaves it at the failing view. For example, if search_list were missing, cancel through
   * refresh would be found and the message would name search_list.
   */
  @NonNull
  public static FragmentPhoneClassSearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.empty_tip;
      StateLayout emptyTip = ViewBindings.findChildViewById(rootView, id);
      if (emptyTip == null) {
        break missingId;
      }

      id = R.id.ll_class_search_tab;
      LinearLayout llClassSearchTab = ViewBindings.findChildViewById(rootView, id);
      if (llClassSearchTab == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      // The list is bound as a SlideRecyclerView, so a view of another class under this id fails
      // with ClassCastException when it is assigned.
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

      // Reached only when all eight children were found. The cast requires the root itself to be a
      // LinearLayout.
      return new FragmentPhoneClassSearchBinding((LinearLayout) rootView, cancel, emptyTip,
          llClassSearchTab, refresh, searchList, searchRoot, tvClassSearchTabClass,
          tvClassSearchTabStudent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
