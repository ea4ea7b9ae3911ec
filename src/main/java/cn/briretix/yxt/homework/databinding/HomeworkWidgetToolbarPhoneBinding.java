/*
 * Wraps the inflated phone toolbar layout in one object that holds typed references to its root,
 * the bottom toolbar containers, a divider and fourteen toolbar buttons. Callers go through
 * inflate, which builds the view tree and hands it to bind, or call bind directly on a tree they
 * already have. bind looks up every required child by id before constructing anything, so an
 * instance only exists when all eighteen views were found. All fields are final and set once in
 * the private constructor, so the references never change.
 */
package cn.briretix.yxt.homework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.homework.R;
import cn.briretix.yxt.homework.toolbar.ToolbarItem;
import cn.briretix.yxt.homework.toolbar.ToolbarItemWithDot;

import com.lihang.ShadowLayout;

public final class HomeworkWidgetToolbarPhoneBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; bind assigns the very same object to bottomLayout
   * as well.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Not looked up by id: bind casts the root view itself to RelativeLayout and stores it here, so
   * bottomLayout == getRoot().
   */
  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final LinearLayout bottomToolbar;

  @NonNull
  public final ShadowLayout bottomToolbarShadow;

  @NonNull
  public final View divider;

  @NonNull
  public final ToolbarItem homeworkToolbarItemEraser;

  @NonNull
  public final ToolbarItem homeworkToolbarItemErrorSign;

  @NonNull
  public final ToolbarItem homeworkToolbarItemHalfSign;

  @NonNull
  public final ToolbarItem homeworkToolbarItemMore;

  @NonNull
  public final ToolbarItem homeworkToolbarItemQuote;

  @NonNull
  public final ToolbarItem homeworkToolbarItemRecordAudio;

  @NonNull
  public final ToolbarItem homeworkToolbarItemRecordClass;

  @NonNull
  public final ToolbarItem homeworkToolbarItemRecordVideo;

  @NonNull
  public final ToolbarItem homeworkToolbarItemRightSign;

  @NonNull
  public final ToolbarItem homeworkToolbarItemRotate;

  @NonNull
  public final ToolbarItem homeworkToolbarItemTag;

  @NonNull
  public final ToolbarItem homeworkToolbarItemUndo;

  /**
   * The two dot-style items use ToolbarItemWithDot rather than ToolbarItem, so the layout must
   * declare those ids with that type or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final ToolbarItemWithDot homeworkToolbarItemWithDotPaint;

  @NonNull
  public final ToolbarItemWithDot homeworkToolbarItemWithDotText;

  /**
   * Private so that the only way in is bind, which guarantees every argument is non-null before
   * this runs.
   */
  private HomeworkWidgetToolbarPhoneBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bottomLayout, @NonNull LinearLayout bottomToolbar,
      @NonNull ShadowLayout bottomToolbarShadow, @NonNull View divider,
      @NonNull ToolbarItem homeworkToolbarItemEraser,
      @NonNull ToolbarItem homeworkToolbarItemErrorSign,
      @NonNull ToolbarItem homeworkToolbarItemHalfSign,
      @NonNull ToolbarItem homeworkToolbarItemMore, @NonNull ToolbarItem homeworkToolbarItemQuote,
      @NonNull ToolbarItem homeworkToolbarItemRecordAudio,
      @NonNull ToolbarItem homeworkToolbarItemRecordClass,
      @NonNull ToolbarItem homeworkToolbarItemRecordVideo,
      @NonNull ToolbarItem homeworkToolbarItemRightSign,
      @NonNull ToolbarItem homeworkToolbarItemRotate, @NonNull ToolbarItem homeworkToolbarItemTag,
      @NonNull ToolbarItem homeworkToolbarItemUndo,
      @NonNull ToolbarItemWithDot homeworkToolbarItemWithDotPaint,
      @NonNull ToolbarItemWithDot homeworkToolbarItemWithDotText) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.bottomToolbar = bottomToolbar;
    this.bottomToolbarShadow = bottomToolbarShadow;
    this.divider = divider;
    this.homeworkToolbarItemEraser = homeworkToolbarItemEraser;
    this.homeworkToolbarItemErrorSign = homeworkToolbarItemErrorSign;
    this.homeworkToolbarItemHalfSign = homeworkToolbarItemHalfSign;
    this.homeworkToolbarItemMore = homeworkToolbarItemMore;
    this.homeworkToolbarItemQuote = homeworkToolbarItemQuote;
    this.homeworkToolbarItemRecordAudio = homeworkToolbarItemRecordAudio;
    this.homeworkToolbarItemRecordClass = homeworkToolbarItemRecordClass;
    this.homeworkToolbarItemRecordVideo = homeworkToolbarItemRecordVideo;
    this.homeworkToolbarItemRightSign = homeworkToolbarItemRightSign;
    this.homeworkToolbarItemRotate = homeworkToolbarItemRotate;
    this.homeworkToolbarItemTag = homeworkToolbarItemTag;
    this.homeworkToolbarItemUndo = homeworkToolbarItemUndo;
    this.homeworkToolbarItemWithDotPaint = homeworkToolbarItemWithDotPaint;
    this.homeworkToolbarItemWithDotText = homeworkToolbarItemWithDotText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the stored root without any lookup; the same view is exposed publicly as
    // bottomLayout.
    return rootView;
  }

  @NonNull
  public static HomeworkWidgetToolbarPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeworkWidgetToolbarPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can create matching layout params for the root, but
    // attaching is always deferred (false) and done by hand below; this keeps the return value the
    // layout root rather than the parent.
    View root = inflater.inflate(R.layout.homework_widget_toolbar_phone, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a lookup failure throws only once the view is already
    // in the parent.
    return bind(root);
  }

  @NonNull
  public static HomeworkWidgetToolbarPhoneBinding bind(@NonNull View rootView) {
    // Holds the id being searched for at each step; when a lookup fails, the break leaves it set
    // to the failing id, which the error message then reports.
    int id;
    // Each lookup breaks out of this labelled block on the first missing view, skipping the return
    // and falling through to the exception below.
    missingId: {
      // The cast throws ClassCastException if the given root is not a RelativeLayout, before any
      // id lookup happens.
      RelativeLayout bottomLayout = (RelativeLayout) rootView;

      id = R.id.bottom_toolbar;
      // findChildViewById searches the root's children and their subtrees but not the root itself,
      // so none of these ids may sit on the root view.
      LinearLayout bottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      id = R.id.bottom_toolbar_shadow;
      ShadowLayout bottomToolbarShadow = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbarShadow == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.homework_toolbar_item_eraser;
      ToolbarItem homeworkToolbarItemEraser = ViewBindings.findChildViewById(rootView, id);
      if (homeworkToolbarItemEraser == null) {
        break missingId;
      }

      id = R.id.homework_toolbar_item_error_sign;
      ToolbarItem homeworkToolbarItemErrorSign = ViewBindings.findChildViewById(rootView, id);
      if (homeworkToolbarItemErrorSign == null) {
        break missingId;
      }

      id = R.id.homework_toolbar_item_half_sign;
      ToolbarItem homeworkToolbarItemHalfSign = ViewBindings.findChildViewById(rootView, id);
      if (homeworkToolbarItemHalfSign == null) {
        break missingId;
      }

      id = R.id.homework_toolbar_item_more;
      ToolbarItem homeworkToolbarItemMore = ViewBindings.findChildViewById(rootView, id);
      if (homeworkToolbarItemMore == null) {
        break missingId;
      }

      id = R.id.homework_toolbar_item_quote;
      ToolbarItem homeworkToolbarItemQuote = ViewBindings.findChildViewById(rootView, id);
      if (homeworkToolbarItemQuote == null) {
        break missingId;
      }

      id = R.id.homework_toolbar_item_record_audio;
      ToolbarItem homeworkToolbarItemRecordAudio = ViewBindings.findChildViewById(rootView, id);
      if (homeworkToolbarItemRecordAudio == null) {
        break missingId;
      }

      id = R.id.homework_toolbar_item_record_class;
      ToolbarItem homeworkToolbarItemRecordClass = ViewBindings.findChildViewById(rootView, id);
      if (homeworkToolbarItemRecordClass == null) {
        break missingId;
      }

      id = R.id.homework_toolbar_item_record_video;
      ToolbarItem homeworkToolbarItemRecordVideo = ViewBindings.findChildViewById(rootView, id);
      if (homeworkToolbarItemRecordVideo == null) {
        break missingId;
      }

      id = R.id.homework_toolbar_item_right_sign;
      ToolbarItem homeworkToolbarItemRightSign = ViewBindings.findChildViewById(rootView, id);
      if (homeworkToolbarItemRightSign == null) {
        break missingId;
      }

      id = R.id.homework_toolbar_item_rotate;
      ToolbarItem homeworkToolbarItemRotate = ViewBindings.findChildViewById(rootView, id);
      if (homeworkToolbarItemRotate == null) {
        break missingId;
      }

      id = R.id.homework_toolbar_item_tag;
      ToolbarItem homeworkToolbarItemTag = ViewBindings.findChildViewById(rootView, id);
      if (homeworkToolbarItemTag == null) {
        break missingId;
      }

      id = R.id.homework_toolbar_item_undo;
      ToolbarItem homeworkToolbarItemUndo = ViewBindings.findChildViewById(rootView, id);
      if (homeworkToolbarItemUndo == null) {
        break missingId;
      }

      id = R.id.homework_toolbar_item_with_dot_paint;
      ToolbarItemWithDot homeworkToolbarItemWithDotPaint = ViewBindings.findChildViewById(rootView, id);
      if (homeworkToolbarItemWithDotPaint == null) {
        break missingId;
      }

      id = R.id.homework_toolbar_item_with_dot_text;
      ToolbarItemWithDot homeworkToolbarItemWithDotText = ViewBindings.findChildViewById(rootView, id);
      if (homeworkToolbarItemWithDotText == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeeded; the root appears twice in the call,
      // once as rootView and once as the already cast bottomLayout.
      return new HomeworkWidgetToolbarPhoneBinding((RelativeLayout) rootView, bottomLayout,
          bottomToolbar, bottomToolbarShadow, divider, homeworkToolbarItemEraser,
          homeworkToolbarItemErrorSign, homeworkToolbarItemHalfSign, homeworkToolbarItemMore,
          homeworkToolbarItemQuote, homeworkToolbarItemRecordAudio, homeworkToolbarItemRecordClass,
          homeworkToolbarItemRecordVideo, homeworkToolbarItemRightSign, homeworkToolbarItemRotate,
          homeworkToolbarItemTag, homeworkToolbarItemUndo, homeworkToolbarItemWithDotPaint,
          homeworkToolbarItemWithDotText);
    }
    // Turns the numeric id into its resource name, so the message names the layout entry that is
    // missing rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as NullPointerException, not returned as null, so callers never
    // receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
