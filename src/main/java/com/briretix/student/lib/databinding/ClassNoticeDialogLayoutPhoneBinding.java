/*
 * Wraps the class_notice_dialog_layout_phone layout in an object whose final fields point at its
 * title, sender, send time, content, link RecyclerView, close button and NoticeBottomBar. It
 * exposes the same field names and checks as the pad binding, so dialog code can fill either
 * layout the same way. inflate creates the tree and delegates to bind. bind resolves each child by
 * id and fails fast with a NullPointerException that names the first id it could not find.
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

public final class ClassNoticeDialogLayoutPhoneBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NoticeBottomBar noticeDialogBottomBar;

  @NonNull
  public final FrameLayout noticeDialogCloseButton;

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

  /**
   * Private, so instances come only from bind, which guarantees every argument was found and is
   * non-null.
   */
  private ClassNoticeDialogLayoutPhoneBinding(@NonNull FrameLayout rootView,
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

  /**
   * No parent is given, so the root is neither attached nor given layout params from a container;
   * the caller places getRoot() itself.
   */
  @NonNull
  public static ClassNoticeDialogLayoutPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClassNoticeDialogLayoutPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because it would then return the parent instead of
    // this layout's root. Attaching is done by addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.class_notice_dialog_layout_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClassNoticeDialogLayoutPhoneBinding bind(@NonNull View rootView) {
    int id;
    // This labelled block is the shared failure path: any null lookup breaks to the code after it
    // with id still naming that lookup, while success returns from inside.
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

      // The container is the root view itself, which the descendant search would not find, so it
      // is cast rather than looked up. The cast fails with ClassCastException if the layout root
      // is not a FrameLayout.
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

      return new ClassNoticeDialogLayoutPhoneBinding((FrameLayout) rootView, noticeDialogBottomBar,
          noticeDialogCloseButton, noticeDialogContainer, noticeDialogContent, noticeDialogRvLink,
          noticeDialogSendTime, noticeDialogSender, noticeDialogTitle);
    }
    // getResourceName turns the failing int id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
