/*
 * Gives typed access to a navigation layout: a RelativeLayout root with six NavButton children and
 * one plain View. Both inflate overloads end in bind, which looks up every child by ID and only
 * then calls the private constructor, so a returned binding never has a null field. If any of the
 * seven IDs is absent, bind throws a NullPointerException naming the first one it failed to find.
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

public final class FragmentNavigationTBinding implements ViewBinding {
  /**
   * Not found by ID like the other fields; it is the inflated view itself and is exposed only
   * through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final NavButton nbClassGroup;

  @NonNull
  public final NavButton nbCourse;

  @NonNull
  public final NavButton nbLiveclass;

  @NonNull
  public final NavButton nbStudent;

  @NonNull
  public final NavButton nbUser;

  @NonNull
  public final NavButton nbZy;

  @NonNull
  public final View viewHide;

  /**
   * Private, so bind is the only caller, and it passes children already checked for null.
   */
  private FragmentNavigationTBinding(@NonNull RelativeLayout rootView,
      @NonNull NavButton nbClassGroup, @NonNull NavButton nbCourse, @NonNull NavButton nbLiveclass,
      @NonNull NavButton nbStudent, @NonNull NavButton nbUser, @NonNull NavButton nbZy,
      @NonNull View viewHide) {
    this.rootView = rootView;
    this.nbClassGroup = nbClassGroup;
    this.nbCourse = nbCourse;
    this.nbLiveclass = nbLiveclass;
    this.nbStudent = nbStudent;
    this.nbUser = nbUser;
    this.nbZy = nbZy;
    this.viewHide = viewHide;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavigationTBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because addView is called on it
   * directly. Passing parent to the inflater with attach set to false lets the inflater build
   * layout params from parent without adding the view, so the view is added at most once.
   */
  @NonNull
  public static FragmentNavigationTBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_navigation_t, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNavigationTBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // The labeled block lets any failed lookup skip the return and fall through to the error code
    // below, with id still holding the ID that failed.
    missingId: {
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

      id = R.id.nb_liveclass;
      NavButton nbLiveclass = ViewBindings.findChildViewById(rootView, id);
      if (nbLiveclass == null) {
        break missingId;
      }

      id = R.id.nb_student;
      NavButton nbStudent = ViewBindings.findChildViewById(rootView, id);
      if (nbStudent == null) {
        break missingId;
      }

      id = R.id.nb_user;
      NavButton nbUser = ViewBindings.findChildViewById(rootView, id);
      if (nbUser == null) {
        break missingId;
      }

      id = R.id.nb_zy;
      NavButton nbZy = ViewBindings.findChildViewById(rootView, id);
      if (nbZy == null) {
        break missingId;
      }

      id = R.id.viewHide;
      View viewHide = ViewBindings.findChildViewById(rootView, id);
      if (viewHide == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new FragmentNavigationTBinding((RelativeLayout) rootView, nbClassGroup, nbCourse,
          nbLiveclass, nbStudent, nbUser, nbZy, viewHide);
    }
    // Example: if nb_class_group and nb_course are found but nb_liveclass is not, id is
    // R.id.nb_liveclass at this point, so its name ends the message and the two views already
    // found are dropped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
