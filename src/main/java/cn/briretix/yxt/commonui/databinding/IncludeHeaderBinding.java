/*
 * View binding of include_header (the header of a page: back with its text, title, tip and more
 * buttons, the divider under it).
 */
package cn.briretix.yxt.commonui.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.R;

public final class IncludeHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView backText;

  /**
   * This is the one optional view: bind looks it up without a check, so it is null when the bound
   * tree has no view with that ID, and callers must test it.
   */
  @Nullable
  public final View divider;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final LinearLayout llBack;

  @NonNull
  public final ImageView promptButton;

  @NonNull
  public final RelativeLayout rlHeader;

  @NonNull
  public final TextView tvTitle;

  private IncludeHeaderBinding(@NonNull RelativeLayout rootView, @NonNull TextView backText,
      @Nullable View divider, @NonNull ImageView ivMore, @NonNull LinearLayout llBack,
      @NonNull ImageView promptButton, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.backText = backText;
    this.divider = divider;
    this.ivMore = ivMore;
    this.llBack = llBack;
    this.promptButton = promptButton;
    // rlHeader is the root itself rather than a looked-up child, so it and getRoot return the same
    // RelativeLayout.
    this.rlHeader = rootView;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each required lookup first stores its ID in id, so after a break the code below the block
    // knows which view was missing.
    missingId: {
      id = R.id.back_text;
      TextView backText = ViewBindings.findChildViewById(rootView, id);
      if (backText == null) {
        break missingId;
      }
      // The divider is looked up without setting id and without a break, so a missing divider
      // never stops binding.
      View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
      id = R.id.iv_more;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }
      id = R.id.ll_back;
      LinearLayout llBack = ViewBindings.findChildViewById(rootView, id);
      if (llBack == null) {
        break missingId;
      }
      id = R.id.prompt_button;
      ImageView promptButton = ViewBindings.findChildViewById(rootView, id);
      if (promptButton == null) {
        break missingId;
      }
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      // The cast expects the root passed in to be a RelativeLayout; any other root type throws
      // ClassCastException here, after all the children were found.
      return new IncludeHeaderBinding((RelativeLayout) rootView, backText, divider, ivMore, llBack,
          promptButton, tvTitle);
    }
    // The ID of the first missing view, checked in the order back_text, iv_more, ll_back,
    // prompt_button, tv_title, becomes its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
