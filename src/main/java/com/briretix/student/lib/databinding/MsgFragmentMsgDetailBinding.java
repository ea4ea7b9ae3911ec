/*
 * Binds the msg_fragment_msg_detail layout, which has a LinearLayout root, to typed fields for its
 * seven child views. Both inflate overloads end in bind, which looks the children up by id in
 * order. It either returns a fully filled instance or throws an exception naming the first id that
 * was absent.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.base.image.ImageGridView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.msg.view.FileGridView;

public final class MsgFragmentMsgDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FileGridView fileGridView;

  @NonNull
  public final ImageGridView imageGridView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final ImageView ivReply;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTime;

  /**
   * Only bind calls this, after every lookup has succeeded, so no field can be null.
   */
  private MsgFragmentMsgDetailBinding(@NonNull LinearLayout rootView,
      @NonNull FileGridView fileGridView, @NonNull ImageGridView imageGridView,
      @NonNull ImageView ivBack, @NonNull ImageView ivMore, @NonNull ImageView ivReply,
      @NonNull TextView tvContent, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.fileGridView = fileGridView;
    this.imageGridView = imageGridView;
    this.ivBack = ivBack;
    this.ivMore = ivMore;
    this.ivReply = ivReply;
    this.tvContent = tvContent;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsgFragmentMsgDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches directly: parent only supplies layout params, and addView is called
   * afterwards when attachToParent is true, which requires parent to be non-null.
   */
  @NonNull
  public static MsgFragmentMsgDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.msg_fragment_msg_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsgFragmentMsgDetailBinding bind(@NonNull View rootView) {
    // After a break, id still holds the id whose lookup returned null; for example, a layout
    // lacking iv_more stops there with id equal to R.id.iv_more, and tv_content and tv_time
    // are never searched.
    int id;
    missingId: {
      id = R.id.file_grid_view;
      FileGridView fileGridView = ViewBindings.findChildViewById(rootView, id);
      if (fileGridView == null) {
        break missingId;
      }

      id = R.id.image_grid_view;
      ImageGridView imageGridView = ViewBindings.findChildViewById(rootView, id);
      if (imageGridView == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_reply;
      ImageView ivReply = ViewBindings.findChildViewById(rootView, id);
      if (ivReply == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The root must be a LinearLayout; the cast fails otherwise, but only after all seven
      // children have been found.
      return new MsgFragmentMsgDetailBinding((LinearLayout) rootView, fileGridView, imageGridView,
          ivBack, ivMore, ivReply, tvContent, tvTime);
    }
    // Reached only through a break; the numeric id is converted to its resource name so the
    // NullPointerException message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
