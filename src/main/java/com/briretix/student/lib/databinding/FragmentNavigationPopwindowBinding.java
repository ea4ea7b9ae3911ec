/*
 * Binds the fragment_navigation_popwindow layout, a RelativeLayout root holding four NavButton
 * views and one plain View. inflate passes the inflated root to bind. bind requires all five ids
 * and then stores the views in final fields through the private constructor. If any one is
 * missing, it throws a NullPointerException naming that id.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.button.NavButton;

import com.briretix.student.lib.R;

public final class FragmentNavigationPopwindowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final NavButton imageAdd;

  @NonNull
  public final NavButton nbClassPop;

  @NonNull
  public final NavButton nbShopPop;

  @NonNull
  public final NavButton nbUserPop;

  /**
   * Declared as plain View, so a view of any type with id viewHide satisfies bind; only an absent
   * id fails.
   */
  @NonNull
  public final View viewHide;

  /**
   * Private, so bind is the only place that creates instances, and it does so after all five views
   * are found.
   */
  private FragmentNavigationPopwindowBinding(@NonNull RelativeLayout rootView,
      @NonNull NavButton imageAdd, @NonNull NavButton nbClassPop, @NonNull NavButton nbShopPop,
      @NonNull NavButton nbUserPop, @NonNull View viewHide) {
    this.rootView = rootView;
    this.imageAdd = imageAdd;
    this.nbClassPop = nbClassPop;
    this.nbShopPop = nbShopPop;
    this.nbUserPop = nbUserPop;
    this.viewHide = viewHide;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavigationPopwindowBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavigationPopwindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so root is the layout's own root, and then adds it with addView
    // when asked. That call throws if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_navigation_popwindow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNavigationPopwindowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    // id is set before each lookup so that a break leaves the missing id in it. Example: if
    // image_add is absent, the first check breaks with id equal to R.id.image_add and the other
    // four ids are never searched.
    missingId: {
      id = R.id.image_add;
      NavButton imageAdd = ViewBindings.findChildViewById(rootView, id);
      if (imageAdd == null) {
        break missingId;
      }

      id = R.id.nb_class_pop;
      NavButton nbClassPop = ViewBindings.findChildViewById(rootView, id);
      if (nbClassPop == null) {
        break missingId;
      }

      id = R.id.nb_shop_pop;
      NavButton nbShopPop = ViewBindings.findChildViewById(rootView, id);
      if (nbShopPop == null) {
        break missingId;
      }

      id = R.id.nb_user_pop;
      NavButton nbUserPop = ViewBindings.findChildViewById(rootView, id);
      if (nbUserPop == null) {
        break missingId;
      }

      id = R.id.viewHide;
      View viewHide = ViewBindings.findChildViewById(rootView, id);
      if (viewHide == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a RelativeLayout.
      return new FragmentNavigationPopwindowBinding((RelativeLayout) rootView, imageAdd, nbClassPop,
          nbShopPop, nbUserPop, viewHide);
    }
    // Reached only after a break; getResourceName supplies the readable name of the missing id for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
