/*
 * Binds the list, its swipe-refresh wrapper, an error StateLayout and a title TextView of the
 * fragment_pad_teachershare layout to typed fields. inflate turns the layout into a view and hands
 * its root to bind. bind looks up the four children in order and builds the binding only if all of
 * them exist; otherwise it throws with the first missing id.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.briretix.student.lib.R;

public final class FragmentPadTeachershareBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recycleViewCollection;

  @NonNull
  public final SwipeRefreshLayout refreshCollection;

  @NonNull
  public final StateLayout slError;

  @NonNull
  public final TextView title;

  private FragmentPadTeachershareBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recycleViewCollection,
      @NonNull SwipeRefreshLayout refreshCollection, @NonNull StateLayout slError,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.recycleViewCollection = recycleViewCollection;
    this.refreshCollection = refreshCollection;
    this.slError = slError;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPadTeachershareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is told not to attach, so it returns the layout root and not parent. Attaching is
   * done afterwards with addView, which needs parent to be non-null whenever attachToParent is
   * true.
   */
  @NonNull
  public static FragmentPadTeachershareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pad_teachershare, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup writes id before searching, so a break carries out the id of the failing lookup.
   * For example, if sl_error is absent, the first two views are found and the message names
   * sl_error.
   */
  @NonNull
  public static FragmentPadTeachershareBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.recycleView_collection;
      RecyclerView recycleViewCollection = ViewBindings.findChildViewById(rootView, id);
      if (recycleViewCollection == null) {
        break missingId;
      }

      id = R.id.refresh_collection;
      SwipeRefreshLayout refreshCollection = ViewBindings.findChildViewById(rootView, id);
      if (refreshCollection == null) {
        break missingId;
      }

      id = R.id.sl_error;
      StateLayout slError = ViewBindings.findChildViewById(rootView, id);
      if (slError == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout here, so binding a root of another type fails with
      // ClassCastException even when all children exist.
      return new FragmentPadTeachershareBinding((RelativeLayout) rootView, recycleViewCollection,
          refreshCollection, slError, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
