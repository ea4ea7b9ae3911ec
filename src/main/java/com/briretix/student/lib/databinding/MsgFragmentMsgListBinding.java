/*
 * Gives typed access to the msg_fragment_msg_list layout, a LinearLayout root holding a title bar,
 * a cancel button, a RecyclerView and a StateLayout. inflate creates the views and delegates to
 * bind. bind resolves the five children by id and returns an instance only when all of them exist.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.briretix.student.lib.R;

public final class MsgFragmentMsgListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView cancelBtn;

  @NonNull
  public final RelativeLayout llTitle;

  @NonNull
  public final RecyclerView rvMessageList;

  @NonNull
  public final StateLayout slStatus;

  @NonNull
  public final TextView tvTitle;

  private MsgFragmentMsgListBinding(@NonNull LinearLayout rootView, @NonNull ImageView cancelBtn,
      @NonNull RelativeLayout llTitle, @NonNull RecyclerView rvMessageList,
      @NonNull StateLayout slStatus, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.llTitle = llTitle;
    this.rvMessageList = rvMessageList;
    this.slStatus = slStatus;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsgFragmentMsgListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is told not to attach, and parent is used only for layout params; the view is
   * added to parent afterwards if attachToParent is true, so parent may be null only when that
   * flag is false.
   */
  @NonNull
  public static MsgFragmentMsgListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.msg_fragment_msg_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsgFragmentMsgListBinding bind(@NonNull View rootView) {
    // Tracks the id under lookup; when a break leaves the block, it identifies the missing view
    // for the error message.
    int id;
    missingId: {
      // Order matters only for which missing id is reported: if both rv_message_list and sl_status
      // are absent, only rv_message_list is named.
      id = R.id.cancel_btn;
      ImageView cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.ll_title;
      RelativeLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.rv_message_list;
      RecyclerView rvMessageList = ViewBindings.findChildViewById(rootView, id);
      if (rvMessageList == null) {
        break missingId;
      }

      id = R.id.sl_status;
      StateLayout slStatus = ViewBindings.findChildViewById(rootView, id);
      if (slStatus == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new MsgFragmentMsgListBinding((LinearLayout) rootView, cancelBtn, llTitle,
          rvMessageList, slStatus, tvTitle);
    }
    // Only reached from a break; builds the message from the resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
