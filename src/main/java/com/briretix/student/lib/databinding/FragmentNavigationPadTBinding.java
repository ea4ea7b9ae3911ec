/*
 * Binds the sixteen child views of the fragment_navigation_pad_t layout, whose root is a
 * LinearLayout. The children include a ScrollView, a set of NavButton views, a NavButtonSmallIcon
 * and a NavButtonCircle. inflate creates the view tree and hands its root to bind. bind looks up
 * every id in a fixed order and stores the views through the private constructor only once all are
 * found. Because no view is optional, any absent id ends binding with a NullPointerException that
 * names the first one missing, and the caller gets no partly filled instance.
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
import cn.briretix.yxt.commonui.button.NavButtonCircle;
import cn.briretix.yxt.commonui.button.NavButtonSmallIcon;

import com.briretix.student.lib.R;

public final class FragmentNavigationPadTBinding implements ViewBinding {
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
  public final NavButton nbCourse;

  @NonNull
  public final NavButton nbData;

  @NonNull
  public final NavButton nbHomepage;

  @NonNull
  public final NavButton nbLc;

  @NonNull
  public final NavButton nbMini;

  @NonNull
  public final NavButtonSmallIcon nbMsg;

  @NonNull
  public final NavButtonCircle nbUser;

  @NonNull
  public final NavButton nbZiliao;

  @NonNull
  public final NavButton nbZy;

  @NonNull
  public final NavButton nbZyj;

  @NonNull
  public final RelativeLayout rlUser;

  @NonNull
  public final ScrollView svNavMenu;

  /**
   * Private; instances come only from bind, after each argument has been checked against null.
   */
  private FragmentNavigationPadTBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivNavScrollBottom, @NonNull LinearLayout llH5Links,
      @NonNull LinearLayout llNavMenuContent, @NonNull NavButton nbClassGroup,
      @NonNull NavButton nbCourse, @NonNull NavButton nbData, @NonNull NavButton nbHomepage,
      @NonNull NavButton nbLc, @NonNull NavButton nbMini, @NonNull NavButtonSmallIcon nbMsg,
      @NonNull NavButtonCircle nbUser, @NonNull NavButton nbZiliao, @NonNull NavButton nbZy,
      @NonNull NavButton nbZyj, @NonNull RelativeLayout rlUser, @NonNull ScrollView svNavMenu) {
    this.rootView = rootView;
    this.ivNavScrollBottom = ivNavScrollBottom;
    this.llH5Links = llH5Links;
    this.llNavMenuContent = llNavMenuContent;
    this.nbClassGroup = nbClassGroup;
    this.nbCourse = nbCourse;
    this.nbData = nbData;
    this.nbHomepage = nbHomepage;
    this.nbLc = nbLc;
    this.nbMini = nbMini;
    this.nbMsg = nbMsg;
    this.nbUser = nbUser;
    this.nbZiliao = nbZiliao;
    this.nbZy = nbZy;
    this.nbZyj = nbZyj;
    this.rlUser = rlUser;
    this.svNavMenu = svNavMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavigationPadTBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root carries no layout params from a container until the
    // caller adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavigationPadTBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the returned root is the layout's own root and not the
    // parent. Attaching is done afterwards with addView, and a null parent combined with
    // attachToParent true fails there.
    View root = inflater.inflate(R.layout.fragment_navigation_pad_t, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNavigationPadTBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    // Before each lookup id is set to the id being searched, so a break leaves it at the first
    // missing id. Example: if nb_course is absent, id ends as R.id.nb_course and the twelve
    // later ids are never looked up.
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

      id = R.id.nb_course;
      NavButton nbCourse = ViewBindings.findChildViewById(rootView, id);
      if (nbCourse == null) {
        break missingId;
      }

      id = R.id.nb_data;
      NavButton nbData = ViewBindings.findChildViewById(rootView, id);
      if (nbData == null) {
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

      id = R.id.nb_mini;
      NavButton nbMini = ViewBindings.findChildViewById(rootView, id);
      if (nbMini == null) {
        break missingId;
      }

      id = R.id.nb_msg;
      // The cast to NavButtonSmallIcon throws ClassCastException if the view found under nb_msg is
      // of another type.
      NavButtonSmallIcon nbMsg = ViewBindings.findChildViewById(rootView, id);
      if (nbMsg == null) {
        break missingId;
      }

      id = R.id.nb_user;
      // The cast to NavButtonCircle works the same way: a wrong view type under nb_user fails with
      // ClassCastException, not with the missing-view error.
      NavButtonCircle nbUser = ViewBindings.findChildViewById(rootView, id);
      if (nbUser == null) {
        break missingId;
      }

      id = R.id.nb_ziliao;
      NavButton nbZiliao = ViewBindings.findChildViewById(rootView, id);
      if (nbZiliao == null) {
        break missingId;
      }

      id = R.id.nb_zy;
      NavButton nbZy = ViewBindings.findChildViewById(rootView, id);
      if (nbZy == null) {
        break missingId;
      }

      id = R.id.nb_zyj;
      NavButton nbZyj = ViewBindings.findChildViewById(rootView, id);
      if (nbZyj == null) {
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

      // The cast of rootView throws ClassCastException if the layout root is not a LinearLayout.
      return new FragmentNavigationPadTBinding((LinearLayout) rootView, ivNavScrollBottom,
          llH5Links, llNavMenuContent, nbClassGroup, nbCourse, nbData, nbHomepage, nbLc, nbMini,
          nbMsg, nbUser, nbZiliao, nbZy, nbZyj, rlUser, svNavMenu);
    }
    // Only a break from the labelled block gets here; the resource name of id makes the exception
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
