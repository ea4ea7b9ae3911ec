/*
 * Binds the views of the class_notice_dialog_layout_pad layout to typed final fields, so dialog
 * code can reach the title, sender, send time, content, link list, close button and bottom bar
 * without repeated lookups. Both inflate methods end in bind, which finds every required child and
 * passes them to the private constructor. bind can also wrap a root that was inflated elsewhere.
 * The instance only holds references, so it stays valid as long as that view tree does.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;
import com.briretix.student.lib.clazz.notice.widget.NoticeBottomBar;

public final class ClassNoticeDialogLayoutPadBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NoticeBottomBar noticeDialogBottomBar;

  @NonNull
  public final FrameLayout noticeDialogCloseButton;

  /**
   * Not a child lookup: bind casts the root into this field, so it is the same FrameLayout that
   * getRoot returns.
   */
  @NonNull
  public final FrameLayout noticeDialogContainer;

  @NonNull
  public final TextView noticeDialogContent;

  @NonNull
  public final RecyclerView noticeDialogRvLink;

  @NonNull
  public final TextView noticeDialogSendTime;

  @NonNull
  public final TextView noticeDialogSender;

  @NonNull
  public final TextView noticeDialogTitle;

  private ClassNoticeDialogLayoutPadBinding(@NonNull FrameLayout rootView,
      @NonNull NoticeBottomBar noticeDialogBottomBar,
      @NonNull FrameLayout noticeDialogCloseButton, @NonNull FrameLayout noticeDialogContainer,
      @NonNull TextView noticeDialogContent, @NonNull RecyclerView noticeDialogRvLink,
      @NonNull TextView noticeDialogSendTime, @NonNull TextView noticeDialogSender,
      @NonNull TextView noticeDialogTitle) {
    this.rootView = rootView;
    this.noticeDialogBottomBar = noticeDialogBottomBar;
    this.noticeDialogCloseButton = noticeDialogCloseButton;
    this.noticeDialogContainer = noticeDialogContainer;
    this.noticeDialogContent = noticeDialogContent;
    this.noticeDialogRvLink = noticeDialogRvLink;
    this.noticeDialogSendTime = noticeDialogSendTime;
    this.noticeDialogSender = noticeDialogSender;
    this.noticeDialogTitle = noticeDialogTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClassNoticeDialogLayoutPadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClassNoticeDialogLayoutPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the layout's own root rather than the parent, which
    // bind could not use; a given parent still supplies the root's layout params. If
    // attachToParent is true, parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.class_notice_dialog_layout_pad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClassNoticeDialogLayoutPadBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup breaks out of this block on null, leaving id set to the view that failed; only
    // when all of them succeed does the return inside run. Lookups go in field order, so if both
    // the bottom bar and the title are missing, the bottom bar is the one reported.
    missingId: {
      id = R.id.notice_dialog_bottom_bar;
      NoticeBottomBar noticeDialogBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (noticeDialogBottomBar == null) {
        break missingId;
      }

      id = R.id.notice_dialog_close_button;
      FrameLayout noticeDialogCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (noticeDialogCloseButton == null) {
        break missingId;
      }

      // findChildViewById searches only descendants, so the root is cast instead of looked up. A
      // root that is not a FrameLayout throws ClassCastException here, after the first two lookups
      // but before the rest.
      FrameLayout noticeDialogContainer = (FrameLayout) rootView;

      id = R.id.notice_dialog_content;
      TextView noticeDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (noticeDialogContent == null) {
        break missingId;
      }

      id = R.id.notice_dialog_rv_link;
      RecyclerView noticeDialogRvLink = ViewBindings.findChildViewById(rootView, id);
      if (noticeDialogRvLink == null) {
        break missingId;
      }

      id = R.id.notice_dialog_send_time;
      TextView noticeDialogSendTime = ViewBindings.findChildViewById(rootView, id);
      if (noticeDialogSendTime == null) {
        break missingId;
      }

      id = R.id.notice_dialog_sender;
      TextView noticeDialogSender = ViewBindings.findChildViewById(rootView, id);
      if (noticeDialogSender == null) {
        break missingId;
      }

      id = R.id.notice_dialog_title;
      TextView noticeDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (noticeDialogTitle == null) {
        break missingId;
      }

      return new ClassNoticeDialogLayoutPadBinding((FrameLayout) rootView, noticeDialogBottomBar,
          noticeDialogCloseButton, noticeDialogContainer, noticeDialogContent, noticeDialogRvLink,
          noticeDialogSendTime, noticeDialogSender, noticeDialogTitle);
    }
    // Example: with only notice_dialog_content absent, id holds R.id.notice_dialog_content and
    // the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
