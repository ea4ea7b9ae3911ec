/*
 * Typed view references for the activity_area_code layout: an indexable area-code list, a state
 * view used as the empty view, and nested bindings for the header and search bar. inflate inflates
 * the layout and passes it to bind. bind looks up each required child and fails with a
 * NullPointerException naming the first missing ID.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.databinding.LayoutCustomSearchBinding;
import cn.briretix.yxt.commonui.databinding.LayoutHeaderBinding;
import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.briretix.student.lib.R;

import me.yokeyword.indexablerv.IndexableLayout;

public final class ActivityAreaCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IndexableLayout areaCodeList;

  @NonNull
  public final StateLayout emptyView;

  @NonNull
  public final LayoutHeaderBinding headerRoot;

  @NonNull
  public final LayoutCustomSearchBinding searchRoot;

  private ActivityAreaCodeBinding(@NonNull LinearLayout rootView,
      @NonNull IndexableLayout areaCodeList, @NonNull StateLayout emptyView,
      @NonNull LayoutHeaderBinding headerRoot, @NonNull LayoutCustomSearchBinding searchRoot) {
    this.rootView = rootView;
    this.areaCodeList = areaCodeList;
    this.emptyView = emptyView;
    this.headerRoot = headerRoot;
    this.searchRoot = searchRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAreaCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAreaCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that the parent's layout params apply. Attaching is
    // done by hand below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_area_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAreaCodeBinding bind(@NonNull View rootView) {
    // id always holds the ID currently being looked up, so a break out of the labeled block leaves
    // it pointing at the missing view.
    int id;
    missingId: {
      id = R.id.area_code_list;
      IndexableLayout areaCodeList = ViewBindings.findChildViewById(rootView, id);
      if (areaCodeList == null) {
        break missingId;
      }

      id = R.id.empty_view;
      StateLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.header_root;
      View headerRoot = ViewBindings.findChildViewById(rootView, id);
      if (headerRoot == null) {
        break missingId;
      }
      // Included layouts are found as plain views and wrapped in their own binding, whose bind
      // runs its own lookups.
      LayoutHeaderBinding binding_headerRoot = LayoutHeaderBinding.bind(headerRoot);

      id = R.id.search_root;
      View searchRoot = ViewBindings.findChildViewById(rootView, id);
      if (searchRoot == null) {
        break missingId;
      }
      LayoutCustomSearchBinding binding_searchRoot = LayoutCustomSearchBinding.bind(searchRoot);

      return new ActivityAreaCodeBinding((LinearLayout) rootView, areaCodeList, emptyView,
          binding_headerRoot, binding_searchRoot);
    }
    // getResourceName returns the "package:type/entry" form, so a missing search bar gives a
    // message ending in ":id/search_root".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
