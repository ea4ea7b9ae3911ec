/*
 * Gives typed access to the six views of R.layout.fragment_qa_layout that callers work with,
 * including a pull-to-refresh list and a StateLayout. Instances come only from bind, either
 * directly or through inflate. bind refuses to build one unless all six views are found, so every
 * public field is non-null.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.searchbar.SearchView;
import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretix.student.lib.R;

public final class FragmentQaLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btBackQa;

  @NonNull
  public final Button btSearchQa;

  @NonNull
  public final PullToRefreshListView lvShop;

  @NonNull
  public final SearchView searchQa;

  @NonNull
  public final StateLayout slError;

  @NonNull
  public final TextView tvNoContent;

  private FragmentQaLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView btBackQa,
      @NonNull Button btSearchQa, @NonNull PullToRefreshListView lvShop,
      @NonNull SearchView searchQa, @NonNull StateLayout slError, @NonNull TextView tvNoContent) {
    this.rootView = rootView;
    this.btBackQa = btBackQa;
    this.btSearchQa = btSearchQa;
    this.lvShop = lvShop;
    this.searchQa = searchQa;
    this.slError = slError;
    this.tvNoContent = tvNoContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQaLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQaLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here and adds the root itself below, so the returned view is the layout root
    // that bind expects; a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_qa_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQaLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.bt_back_qa;
      ImageView btBackQa = ViewBindings.findChildViewById(rootView, id);
      if (btBackQa == null) {
        break missingId;
      }

      id = R.id.bt_search_qa;
      Button btSearchQa = ViewBindings.findChildViewById(rootView, id);
      if (btSearchQa == null) {
        break missingId;
      }

      id = R.id.lv_shop;
      PullToRefreshListView lvShop = ViewBindings.findChildViewById(rootView, id);
      if (lvShop == null) {
        break missingId;
      }

      id = R.id.search_qa;
      SearchView searchQa = ViewBindings.findChildViewById(rootView, id);
      if (searchQa == null) {
        break missingId;
      }

      id = R.id.sl_error;
      StateLayout slError = ViewBindings.findChildViewById(rootView, id);
      if (slError == null) {
        break missingId;
      }

      id = R.id.tv_no_content;
      TextView tvNoContent = ViewBindings.findChildViewById(rootView, id);
      if (tvNoContent == null) {
        break missingId;
      }

      return new FragmentQaLayoutBinding((LinearLayout) rootView, btBackQa, btSearchQa, lvShop,
          searchQa, slError, tvNoContent);
    }
    // Turns the failing id into its resource name for the message, so the error names the view and
    // not a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
