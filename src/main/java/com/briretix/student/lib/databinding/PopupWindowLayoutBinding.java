/*
 * Binds the popup_window_layout tree, rooted in a RelativeLayout, to eight typed fields: a dismiss
 * area, an item container, four NavButton entries, and an add control with its image. Callers go
 * through inflate or bind. bind resolves every child ID in a fixed order and either builds the
 * binding or throws, so a returned instance never carries a null field. The fields are public and
 * final, so callers read the views directly instead of calling findViewById again.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.button.NavButton;

import com.briretix.student.lib.R;

public final class PopupWindowLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as plain View, so the layout may use any view class for this ID without the lookup
   * failing on type.
   */
  @NonNull
  public final View dismissPop;

  @NonNull
  public final LinearLayout item;

  /**
   * The view with ID nb_homework_menu must be a NavButton, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final NavButton nbHomeworkMenu;

  @NonNull
  public final NavButton nbLessMenu;

  @NonNull
  public final NavButton nbNowclassMune;

  @NonNull
  public final NavButton nbTutorMenu;

  @NonNull
  public final RelativeLayout popAddClick;

  @NonNull
  public final ImageView popAddImage;

  private PopupWindowLayoutBinding(@NonNull RelativeLayout rootView, @NonNull View dismissPop,
      @NonNull LinearLayout item, @NonNull NavButton nbHomeworkMenu,
      @NonNull NavButton nbLessMenu, @NonNull NavButton nbNowclassMune,
      @NonNull NavButton nbTutorMenu, @NonNull RelativeLayout popAddClick,
      @NonNull ImageView popAddImage) {
    this.rootView = rootView;
    this.dismissPop = dismissPop;
    this.item = item;
    this.nbHomeworkMenu = nbHomeworkMenu;
    this.nbLessMenu = nbLessMenu;
    this.nbNowclassMune = nbNowclassMune;
    this.nbTutorMenu = nbTutorMenu;
    this.popAddClick = popAddClick;
    this.popAddImage = popAddImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root itself rather than the parent, and
    // bind needs that root.
    View root = inflater.inflate(R.layout.popup_window_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowLayoutBinding bind(@NonNull View rootView) {
    // A missing child view records its ID and breaks out to the error below.
    int id;
    missingId: {
      // Lookups run in field order and the first absent ID wins: if both dismiss_pop and
      // pop_add_image are missing, the message names only dismiss_pop.
      View dismissPop = ViewBindings.findChildViewById(rootView, R.id.dismiss_pop);
      if (dismissPop == null) {
        id = R.id.dismiss_pop;
        break missingId;
      }
      LinearLayout item = ViewBindings.findChildViewById(rootView, R.id.item);
      if (item == null) {
        id = R.id.item;
        break missingId;
      }
      NavButton nbHomeworkMenu = ViewBindings.findChildViewById(rootView, R.id.nb_homework_menu);
      if (nbHomeworkMenu == null) {
        id = R.id.nb_homework_menu;
        break missingId;
      }
      NavButton nbLessMenu = ViewBindings.findChildViewById(rootView, R.id.nb_less_menu);
      if (nbLessMenu == null) {
        id = R.id.nb_less_menu;
        break missingId;
      }
      NavButton nbNowclassMune = ViewBindings.findChildViewById(rootView, R.id.nb_nowclass_mune);
      if (nbNowclassMune == null) {
        id = R.id.nb_nowclass_mune;
        break missingId;
      }
      NavButton nbTutorMenu = ViewBindings.findChildViewById(rootView, R.id.nb_tutor_menu);
      if (nbTutorMenu == null) {
        id = R.id.nb_tutor_menu;
        break missingId;
      }
      RelativeLayout popAddClick = ViewBindings.findChildViewById(rootView, R.id.pop_add_click);
      if (popAddClick == null) {
        id = R.id.pop_add_click;
        break missingId;
      }
      ImageView popAddImage = ViewBindings.findChildViewById(rootView, R.id.pop_add_image);
      if (popAddImage == null) {
        id = R.id.pop_add_image;
        break missingId;
      }
      return new PopupWindowLayoutBinding((RelativeLayout) rootView, dismissPop, item,
          nbHomeworkMenu, nbLessMenu, nbNowclassMune, nbTutorMenu, popAddClick, popAddImage);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so the error names
    // the view, for example ending in id/item.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
