/*
 * Holds typed references to the views of the msg_fragment_create_msg layout, which has a
 * RelativeLayout at its root. Callers either inflate the layout through one of the inflate
 * overloads, which both end in bind, or pass an already inflated view straight to bind. bind looks
 * up each of seventeen child views by id in a fixed order. It builds the object only when every
 * view is found, so no public field is ever null once an instance exists. The first missing id
 * ends the lookup with an exception that names it.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.base.image.ImageGridView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.msg.view.FileGridView;

public final class MsgFragmentCreateMsgBinding implements ViewBinding {
  /**
   * Root of the layout, kept private and exposed only through getRoot, while the child views below
   * are public and final so callers reach them directly.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView addClass;

  @NonNull
  public final EditText content;

  @NonNull
  public final LinearLayout contentRoot;

  @NonNull
  public final View divider;

  @NonNull
  public final FileGridView fileGridView;

  @NonNull
  public final ImageView finishArrrow;

  @NonNull
  public final TextView hintReceive;

  @NonNull
  public final ImageGridView imageGridView;

  @NonNull
  public final TextView inputMessage;

  @NonNull
  public final RelativeLayout msgTitle;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout rlReceive;

  @NonNull
  public final ImageView selectLocalFile;

  @NonNull
  public final ImageView selectLocalImage;

  @NonNull
  public final TextView selectReceiveClass;

  @NonNull
  public final TextView sendMsg;

  @NonNull
  public final TextView title;

  /**
   * Private so that bind is the only way to build an instance, which keeps every field non-null;
   * it only stores the views and does no lookup or check.
   */
  private MsgFragmentCreateMsgBinding(@NonNull RelativeLayout rootView, @NonNull ImageView addClass,
      @NonNull EditText content, @NonNull LinearLayout contentRoot, @NonNull View divider,
      @NonNull FileGridView fileGridView, @NonNull ImageView finishArrrow,
      @NonNull TextView hintReceive, @NonNull ImageGridView imageGridView,
      @NonNull TextView inputMessage, @NonNull RelativeLayout msgTitle,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout rlReceive,
      @NonNull ImageView selectLocalFile, @NonNull ImageView selectLocalImage,
      @NonNull TextView selectReceiveClass, @NonNull TextView sendMsg, @NonNull TextView title) {
    this.rootView = rootView;
    this.addClass = addClass;
    this.content = content;
    this.contentRoot = contentRoot;
    this.divider = divider;
    this.fileGridView = fileGridView;
    this.finishArrrow = finishArrrow;
    this.hintReceive = hintReceive;
    this.imageGridView = imageGridView;
    this.inputMessage = inputMessage;
    this.msgTitle = msgTitle;
    this.recyclerView = recyclerView;
    this.rlReceive = rlReceive;
    this.selectLocalFile = selectLocalFile;
    this.selectLocalImage = selectLocalImage;
    this.selectReceiveClass = selectReceiveClass;
    this.sendMsg = sendMsg;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * unattached; this is the same as calling the three-argument form with null and false.
   */
  @NonNull
  public static MsgFragmentCreateMsgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always passes false as the attach flag to LayoutInflater, so the inflater uses parent only to
   * build layout params, and the view is attached here with addView when asked. parent must be
   * non-null whenever attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static MsgFragmentCreateMsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.msg_fragment_create_msg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree holds the expected ids, not only one from inflate, but the root
   * itself must be a RelativeLayout or the cast before construction fails.
   */
  @NonNull
  public static MsgFragmentCreateMsgBinding bind(@NonNull View rootView) {
    // id always holds the last id looked up, so after a break it names the view that was not
    // found.
    int id;
    // The labelled block turns each failed lookup into a jump past the return to the shared error
    // path below; the return inside is reached only when all seventeen lookups succeed.
    missingId: {
      // Lookups run in a fixed order and stop at the first miss; for example, if add_class is
      // present but content is not, id is left at R.id.content and the message names that
      // resource.
      id = R.id.add_class;
      ImageView addClass = ViewBindings.findChildViewById(rootView, id);
      if (addClass == null) {
        break missingId;
      }

      id = R.id.content;
      EditText content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.content_root;
      LinearLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.file_grid_view;
      FileGridView fileGridView = ViewBindings.findChildViewById(rootView, id);
      if (fileGridView == null) {
        break missingId;
      }

      id = R.id.finish_arrrow;
      ImageView finishArrrow = ViewBindings.findChildViewById(rootView, id);
      if (finishArrrow == null) {
        break missingId;
      }

      id = R.id.hint_receive;
      TextView hintReceive = ViewBindings.findChildViewById(rootView, id);
      if (hintReceive == null) {
        break missingId;
      }

      id = R.id.image_grid_view;
      ImageGridView imageGridView = ViewBindings.findChildViewById(rootView, id);
      if (imageGridView == null) {
        break missingId;
      }

      id = R.id.input_message;
      TextView inputMessage = ViewBindings.findChildViewById(rootView, id);
      if (inputMessage == null) {
        break missingId;
      }

      id = R.id.msg_title;
      RelativeLayout msgTitle = ViewBindings.findChildViewById(rootView, id);
      if (msgTitle == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.rl_receive;
      LinearLayout rlReceive = ViewBindings.findChildViewById(rootView, id);
      if (rlReceive == null) {
        break missingId;
      }

      id = R.id.select_local_file;
      ImageView selectLocalFile = ViewBindings.findChildViewById(rootView, id);
      if (selectLocalFile == null) {
        break missingId;
      }

      id = R.id.select_local_image;
      ImageView selectLocalImage = ViewBindings.findChildViewById(rootView, id);
      if (selectLocalImage == null) {
        break missingId;
      }

      id = R.id.select_receive_class;
      TextView selectReceiveClass = ViewBindings.findChildViewById(rootView, id);
      if (selectReceiveClass == null) {
        break missingId;
      }

      id = R.id.send_msg;
      TextView sendMsg = ViewBindings.findChildViewById(rootView, id);
      if (sendMsg == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast happens only after all children are found, so a root of the wrong type shows up
      // as a ClassCastException rather than a missing-id error.
      return new MsgFragmentCreateMsgBinding((RelativeLayout) rootView, addClass, content,
          contentRoot, divider, fileGridView, finishArrrow, hintReceive, imageGridView,
          inputMessage, msgTitle, recyclerView, rlReceive, selectLocalFile, selectLocalImage,
          selectReceiveClass, sendMsg, title);
    }
    // Reached only by a break; getResourceName turns the numeric id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is thrown as a NullPointerException, so callers that catch it must catch that
    // type, not a resource or layout exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
