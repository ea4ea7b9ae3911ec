/*
 * Holds typed references to the views of the fragment_home layout, so callers need no repeated id
 * lookups. inflate builds the view tree from the layout, optionally adds it to a parent, and hands
 * the root to bind. bind finds each required child by id and stops at the first one that is
 * absent. Only when all of them are present does it construct the immutable binding. The root view
 * is reached through getRoot, and the private constructor means every instance comes from inflate
 * or bind.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Root of the inflated tree. bind casts the view it receives to this type, so the layout's top
   * element must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bannerLayout;

  @NonNull
  public final LinearLayout entryHelp;

  @NonNull
  public final LinearLayout entrySurvey;

  @NonNull
  public final LinearLayout entryUpdate;

  /**
   * This field, the other two guides and verticalGuide are ConstraintLayout Guideline helpers,
   * which hold layout positions rather than visible content.
   */
  @NonNull
  public final Guideline guideLeft;

  @NonNull
  public final Guideline guideRight;

  @NonNull
  public final Guideline guideTop;

  @NonNull
  public final LinearLayout homeMessageList;

  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final ImageView ivHeaderBox;

  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final View messageDivider;

  @NonNull
  public final LinearLayout messageHeader;

  @NonNull
  public final ScrollView messageScroll;

  @NonNull
  public final LinearLayout shortcutColumn;

  @NonNull
  public final Guideline verticalGuide;

  /**
   * Only bind calls this, after every argument has been checked non-null, so each public field is
   * set once and never reassigned.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bannerLayout, @NonNull LinearLayout entryHelp,
      @NonNull LinearLayout entrySurvey, @NonNull LinearLayout entryUpdate,
      @NonNull Guideline guideLeft, @NonNull Guideline guideRight, @NonNull Guideline guideTop,
      @NonNull LinearLayout homeMessageList, @NonNull ImageView ivBanner,
      @NonNull ImageView ivHeaderBox, @NonNull LinearLayout leftLayout,
      @NonNull View messageDivider, @NonNull LinearLayout messageHeader,
      @NonNull ScrollView messageScroll, @NonNull LinearLayout shortcutColumn,
      @NonNull Guideline verticalGuide) {
    this.rootView = rootView;
    this.bannerLayout = bannerLayout;
    this.entryHelp = entryHelp;
    this.entrySurvey = entrySurvey;
    this.entryUpdate = entryUpdate;
    this.guideLeft = guideLeft;
    this.guideRight = guideRight;
    this.guideTop = guideTop;
    this.homeMessageList = homeMessageList;
    this.ivBanner = ivBanner;
    this.ivHeaderBox = ivHeaderBox;
    this.leftLayout = leftLayout;
    this.messageDivider = messageDivider;
    this.messageHeader = messageHeader;
    this.messageScroll = messageScroll;
    this.shortcutColumn = shortcutColumn;
    this.verticalGuide = verticalGuide;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand that inflates with no parent, so the root gets no layout params from a container
    // and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view afterwards keeps the attach step in this method,
    // while a given parent still supplies layout params during inflation. When attachToParent is
    // true, parent must be non-null, since addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding always runs on the freshly inflated root, whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each lookup stores its id in the shared variable first, so a break leaves id naming the view
    // that failed. The lookups run in this fixed order, so if both entryHelp and guideTop are
    // absent, the error names entryHelp.
    missingId: {
      id = R.id.bannerLayout;
      // findChildViewById searches the descendants of rootView and returns null when no view has
      // the id, which is the only case that breaks out here.
      ConstraintLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (bannerLayout == null) {
        break missingId;
      }

      id = R.id.entryHelp;
      LinearLayout entryHelp = ViewBindings.findChildViewById(rootView, id);
      if (entryHelp == null) {
        break missingId;
      }

      id = R.id.entrySurvey;
      LinearLayout entrySurvey = ViewBindings.findChildViewById(rootView, id);
      if (entrySurvey == null) {
        break missingId;
      }

      id = R.id.entryUpdate;
      LinearLayout entryUpdate = ViewBindings.findChildViewById(rootView, id);
      if (entryUpdate == null) {
        break missingId;
      }

      id = R.id.guideLeft;
      Guideline guideLeft = ViewBindings.findChildViewById(rootView, id);
      if (guideLeft == null) {
        break missingId;
      }

      id = R.id.guideRight;
      Guideline guideRight = ViewBindings.findChildViewById(rootView, id);
      if (guideRight == null) {
        break missingId;
      }

      id = R.id.guideTop;
      Guideline guideTop = ViewBindings.findChildViewById(rootView, id);
      if (guideTop == null) {
        break missingId;
      }

      id = R.id.homeMessageList;
      LinearLayout homeMessageList = ViewBindings.findChildViewById(rootView, id);
      if (homeMessageList == null) {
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

      id = R.id.leftLayout;
      LinearLayout leftLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftLayout == null) {
        break missingId;
      }

      id = R.id.messageDivider;
      View messageDivider = ViewBindings.findChildViewById(rootView, id);
      if (messageDivider == null) {
        break missingId;
      }

      id = R.id.messageHeader;
      LinearLayout messageHeader = ViewBindings.findChildViewById(rootView, id);
      if (messageHeader == null) {
        break missingId;
      }

      id = R.id.messageScroll;
      ScrollView messageScroll = ViewBindings.findChildViewById(rootView, id);
      if (messageScroll == null) {
        break missingId;
      }

      id = R.id.shortcutColumn;
      LinearLayout shortcutColumn = ViewBindings.findChildViewById(rootView, id);
      if (shortcutColumn == null) {
        break missingId;
      }

      id = R.id.verticalGuide;
      Guideline verticalGuide = ViewBindings.findChildViewById(rootView, id);
      if (verticalGuide == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded. The cast to ConstraintLayout is
      // unchecked, so a root of another type fails here with a ClassCastException rather than the
      // missing-view error.
      return new FragmentHomeBinding((ConstraintLayout) rootView, bannerLayout, entryHelp,
          entrySurvey, entryUpdate, guideLeft, guideRight, guideTop, homeMessageList, ivBanner,
          ivHeaderBox, leftLayout, messageDivider, messageHeader, messageScroll, shortcutColumn,
          verticalGuide);
    }
    // Turns the failed integer id into its resource name, so the exception reports a readable id.
    // getResourceName throws if the id itself is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means no binding with a null required field can ever be created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
