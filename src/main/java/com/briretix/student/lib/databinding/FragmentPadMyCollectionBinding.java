/*
 * Binds a collection screen layout: a RelativeLayout root holding a RecyclerView, a
 * SwipeRefreshLayout, a StateLayout and a title TextView. inflate creates the view tree and passes
 * it to bind. bind looks up the four children in order and hands them to the private constructor
 * only when all are present, so no field of a returned binding is null.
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

public final class FragmentPadMyCollectionBinding implements ViewBinding {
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

  /**
   * Private, so the only instances are those bind builds after its null checks.
   */
  private FragmentPadMyCollectionBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recycleViewCollection, @NonNull SwipeRefreshLayout refreshCollection,
      @NonNull StateLayout slError, @NonNull TextView title) {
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
  public static FragmentPadMyCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPadMyCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must not be null, since addView is called on it. The
    // inflater uses parent only for layout params and never attaches the view itself.
    View root = inflater.inflate(R.layout.fragment_pad_my_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPadMyCollectionBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // A break out of this block skips the return, leaving id set to the lookup that failed.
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

      // Example: if only title is missing, the three views found before it are discarded and the
      // message names title.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a RelativeLayout; otherwise ClassCastException
      // is thrown here.
      return new FragmentPadMyCollectionBinding((RelativeLayout) rootView, recycleViewCollection,
          refreshCollection, slError, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
