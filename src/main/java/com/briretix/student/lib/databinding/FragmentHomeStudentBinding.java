/*
 * Holds typed references to the views of the fragment_home_student layout, including a nested
 * binding for an included sub-layout. inflate builds the tree and passes its root to bind. bind
 * looks up each required view by id in a fixed order and converts the homeClassRemind view into
 * its own binding. It throws naming the first absent id, so only a complete lookup produces an
 * instance, exposed through getRoot and the public fields.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class FragmentHomeStudentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bannerLayout;

  @NonNull
  public final FrameLayout contactUsLayout;

  @NonNull
  public final Guideline guideTop;

  /**
   * Unlike the other fields, this holds a binding object rather than a view, so callers reach the
   * included layout's children through it.
   */
  @NonNull
  public final LayoutHomeClassRemindPadBinding homeClassRemind;

  @NonNull
  public final LinearLayout homeRow;

  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final ImageView ivHeaderBox;

  @NonNull
  public final LinearLayout messageCard;

  private FragmentHomeStudentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bannerLayout, @NonNull FrameLayout contactUsLayout,
      @NonNull Guideline guideTop, @NonNull LayoutHomeClassRemindPadBinding homeClassRemind,
      @NonNull LinearLayout homeRow, @NonNull ImageView ivBanner, @NonNull ImageView ivHeaderBox,
      @NonNull LinearLayout messageCard) {
    this.rootView = rootView;
    this.bannerLayout = bannerLayout;
    this.contactUsLayout = contactUsLayout;
    this.guideTop = guideTop;
    this.homeClassRemind = homeClassRemind;
    this.homeRow = homeRow;
    this.ivBanner = ivBanner;
    this.ivHeaderBox = ivHeaderBox;
    this.messageCard = messageCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeStudentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeStudentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here, and attachment happens below. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_home_student, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeStudentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The shared id is updated before each lookup, so after a break it names the view that was
    // absent. With both contactUsLayout and messageCard missing, the message names
    // contactUsLayout.
    missingId: {
      id = R.id.bannerLayout;
      ConstraintLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (bannerLayout == null) {
        break missingId;
      }

      id = R.id.contactUsLayout;
      FrameLayout contactUsLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactUsLayout == null) {
        break missingId;
      }

      id = R.id.guideTop;
      Guideline guideTop = ViewBindings.findChildViewById(rootView, id);
      if (guideTop == null) {
        break missingId;
      }

      id = R.id.homeClassRemind;
      // Looked up as a plain View because the element is an included layout; only its presence is
      // checked at this step.
      View homeClassRemind = ViewBindings.findChildViewById(rootView, id);
      if (homeClassRemind == null) {
        break missingId;
      }
      // The found view is wrapped by the included layout's own bind, and that binding, not the
      // view, goes to the constructor. This runs before homeRow is checked, so it happens even if
      // a later lookup fails.
      LayoutHomeClassRemindPadBinding binding_homeClassRemind = LayoutHomeClassRemindPadBinding.bind(homeClassRemind);

      id = R.id.homeRow;
      LinearLayout homeRow = ViewBindings.findChildViewById(rootView, id);
      if (homeRow == null) {
        break missingId;
      }

      id = R.id.ivBanner;
      ImageView ivBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivBanner == null) {
        break missingId;
      }

      id = R.id.ivHeaderBox;
      ImageView ivHeaderBox = ViewBindings.findChildViewById(rootView, id);
      if (ivHeaderBox == null) {
        break missingId;
      }

      id = R.id.messageCard;
      LinearLayout messageCard = ViewBindings.findChildViewById(rootView, id);
      if (messageCard == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed. The unchecked cast fails with a
      // ClassCastException if the root is not a ConstraintLayout.
      return new FragmentHomeStudentBinding((ConstraintLayout) rootView, bannerLayout,
          contactUsLayout, guideTop, binding_homeClassRemind, homeRow, ivBanner, ivHeaderBox,
          messageCard);
    }
    // The integer id is turned into its resource name, so the thrown message identifies the
    // missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
