/*
 * Binds the fifteen child views of the fragment_navigation_pad layout to final fields. The root is
 * a LinearLayout, and the children include a ScrollView, a series of NavButton views, a
 * NavButtonSmallIcon and a CircleImage. inflate builds the view tree and passes its root to bind.
 * bind resolves every id in a fixed order and calls the private constructor only when all of them
 * are present. None of these views is optional, so a layout that lacks any one of them makes bind
 * throw a NullPointerException naming the first missing id, and no instance is created.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.button.NavButton;
import cn.briretix.yxt.commonui.button.NavButtonSmallIcon;
import cn.briretix.yxt.commonui.view.CircleImage;

import com.briretix.student.lib.R;

public final class FragmentNavigationPadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivNavScrollBottom;

  @NonNull
  public final LinearLayout llH5Links;

  @NonNull
  public final LinearLayout llNavMenuContent;

  @NonNull
  public final NavButton nbClassGroup;

  @NonNull
  public final NavButton nbExcerise;

  @NonNull
  public final NavButton nbHomepage;

  @NonNull
  public final NavButton nbLc;

  @NonNull
  public final NavButton nbLess;

  @NonNull
  public final NavButton nbMore;

  @NonNull
  public final NavButtonSmallIcon nbMsg;

  @NonNull
  public final NavButton nbShop;

  /**
   * Unlike the other nb fields this is a CircleImage, so bind requires the view with id nb_user to
   * be of that type.
   */
  @NonNull
  public final CircleImage nbUser;

  @NonNull
  public final NavButton nbZy;

  @NonNull
  public final RelativeLayout rlUser;

  @NonNull
  public final ScrollView svNavMenu;

  private FragmentNavigationPadBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivNavScrollBottom, @NonNull LinearLayout llH5Links,
      @NonNull LinearLayout llNavMenuContent, @NonNull NavButton nbClassGroup,
      @NonNull NavButton nbExcerise, @NonNull NavButton nbHomepage, @NonNull NavButton nbLc,
      @NonNull NavButton nbLess, @NonNull NavButton nbMore, @NonNull NavButtonSmallIcon nbMsg,
      @NonNull NavButton nbShop, @NonNull CircleImage nbUser, @NonNull NavButton nbZy,
      @NonNull RelativeLayout rlUser, @NonNull ScrollView svNavMenu) {
    this.rootView = rootView;
    this.ivNavScrollBottom = ivNavScrollBottom;
    this.llH5Links = llH5Links;
    this.llNavMenuContent = llNavMenuContent;
    this.nbClassGroup = nbClassGroup;
    this.nbExcerise = nbExcerise;
    this.nbHomepage = nbHomepage;
    this.nbLc = nbLc;
    this.nbLess = nbLess;
    this.nbMore = nbMore;
    this.nbMsg = nbMsg;
    this.nbShop = nbShop;
    this.nbUser = nbUser;
    this.nbZy = nbZy;
    this.rlUser = rlUser;
    this.svNavMenu = svNavMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavigationPadBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, which leaves placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavigationPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as the layout's own root, which bind requires, because an attaching
    // inflate returns the parent instead. The view is attached afterwards with addView, which
    // throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_navigation_pad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNavigationPadBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    // Each step sets id, looks the view up and breaks on null, so at the end of the label id is
    // the first missing id in this order. The order matters only for which id the message reports.
    // Example: if only sv_nav_menu is absent, all fourteen earlier lookups succeed and id ends as
    // R.id.sv_nav_menu.
    missingId: {
      id = R.id.iv_nav_scroll_bottom;
      ImageView ivNavScrollBottom = ViewBindings.findChildViewById(rootView, id);
      if (ivNavScrollBottom == null) {
        break missingId;
      }

      id = R.id.ll_h5_links;
      LinearLayout llH5Links = ViewBindings.findChildViewById(rootView, id);
      if (llH5Links == null) {
        break missingId;
      }

      id = R.id.ll_nav_menu_content;
      LinearLayout llNavMenuContent = ViewBindings.findChildViewById(rootView, id);
      if (llNavMenuContent == null) {
        break missingId;
      }

      id = R.id.nb_class_group;
      NavButton nbClassGroup = ViewBindings.findChildViewById(rootView, id);
      if (nbClassGroup == null) {
        break missingId;
      }

      id = R.id.nb_excerise;
      NavButton nbExcerise = ViewBindings.findChildViewById(rootView, id);
      if (nbExcerise == null) {
        break missingId;
      }

      id = R.id.nb_homepage;
      NavButton nbHomepage = ViewBindings.findChildViewById(rootView, id);
      if (nbHomepage == null) {
        break missingId;
      }

      id = R.id.nb_lc;
      NavButton nbLc = ViewBindings.findChildViewById(rootView, id);
      if (nbLc == null) {
        break missingId;
      }

      id = R.id.nb_less;
      NavButton nbLess = ViewBindings.findChildViewById(rootView, id);
      if (nbLess == null) {
        break missingId;
      }

      id = R.id.nb_more;
      NavButton nbMore = ViewBindings.findChildViewById(rootView, id);
      if (nbMore == null) {
        break missingId;
      }

      id = R.id.nb_msg;
      // nbMsg is a NavButtonSmallIcon rather than a NavButton, so this lookup is typed differently
      // from its neighbours.
      NavButtonSmallIcon nbMsg = ViewBindings.findChildViewById(rootView, id);
      if (nbMsg == null) {
        break missingId;
      }

      id = R.id.nb_shop;
      NavButton nbShop = ViewBindings.findChildViewById(rootView, id);
      if (nbShop == null) {
        break missingId;
      }

      id = R.id.nb_user;
      // Assigning the result to CircleImage casts the found view. A view of another type with id
      // nb_user raises ClassCastException here rather than the missing-view error.
      CircleImage nbUser = ViewBindings.findChildViewById(rootView, id);
      if (nbUser == null) {
        break missingId;
      }

      id = R.id.nb_zy;
      NavButton nbZy = ViewBindings.findChildViewById(rootView, id);
      if (nbZy == null) {
        break missingId;
      }

      id = R.id.rlUser;
      RelativeLayout rlUser = ViewBindings.findChildViewById(rootView, id);
      if (rlUser == null) {
        break missingId;
      }

      id = R.id.sv_nav_menu;
      ScrollView svNavMenu = ViewBindings.findChildViewById(rootView, id);
      if (svNavMenu == null) {
        break missingId;
      }

      // Casting rootView throws ClassCastException if the layout root is not a LinearLayout.
      return new FragmentNavigationPadBinding((LinearLayout) rootView, ivNavScrollBottom, llH5Links,
          llNavMenuContent, nbClassGroup, nbExcerise, nbHomepage, nbLc, nbLess, nbMore, nbMsg,
          nbShop, nbUser, nbZy, rlUser, svNavMenu);
    }
    // Runs only after a break; getResourceName turns the numeric id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
