/*
 * Binds the fifteen child views of the dialog_send_message_pad layout, under a LinearLayout root,
 * to non-null public fields. inflate builds the view tree and hands it to bind. bind looks up each
 * child id in declaration order, stops at the first one it cannot find, and reports that id by
 * resource name. Each lookup result is assigned to the field's exact class, such as FileGridView,
 * ImageGridView or RecyclerView. A child with a matching id but another class therefore fails with
 * ClassCastException. Because an instance is only produced when every view is present, callers
 * never need null checks on its fields.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.base.image.ImageGridView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.msg.view.FileGridView;

public final class DialogSendMessagePadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addReceiver;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView confirm;

  @NonNull
  public final EditText content;

  @NonNull
  public final LinearLayout contentLl;

  @NonNull
  public final FileGridView fileGridView;

  @NonNull
  public final TextView hintReceive;

  @NonNull
  public final ImageGridView imageGridView;

  @NonNull
  public final RecyclerView receiverList;

  @NonNull
  public final LinearLayout receiverLl;

  @NonNull
  public final ImageView selectLocalFile;

  @NonNull
  public final ImageView selectLocalImage;

  @NonNull
  public final TextView tipInputMessage;

  @NonNull
  public final TextView tipSelectReceiver;

  @NonNull
  public final TextView title;

  /**
   * The constructor is private, so instances come only from bind, which has already checked every
   * argument against null.
   */
  private DialogSendMessagePadBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView addReceiver, @NonNull TextView cancel, @NonNull TextView confirm,
      @NonNull EditText content, @NonNull LinearLayout contentLl,
      @NonNull FileGridView fileGridView, @NonNull TextView hintReceive,
      @NonNull ImageGridView imageGridView, @NonNull RecyclerView receiverList,
      @NonNull LinearLayout receiverLl, @NonNull ImageView selectLocalFile,
      @NonNull ImageView selectLocalImage, @NonNull TextView tipInputMessage,
      @NonNull TextView tipSelectReceiver, @NonNull TextView title) {
    this.rootView = rootView;
    this.addReceiver = addReceiver;
    this.cancel = cancel;
    this.confirm = confirm;
    this.content = content;
    this.contentLl = contentLl;
    this.fileGridView = fileGridView;
    this.hintReceive = hintReceive;
    this.imageGridView = imageGridView;
    this.receiverList = receiverList;
    this.receiverLl = receiverLl;
    this.selectLocalFile = selectLocalFile;
    this.selectLocalImage = selectLocalImage;
    this.tipInputMessage = tipInputMessage;
    this.tipSelectReceiver = tipSelectReceiver;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSendMessagePadBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into LayoutParams until the
    // caller adds the view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSendMessagePadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root proper layout params, and inflate
    // returns the root itself. attachToParent true with a null parent reaches addView on null, so
    // callers passing true must supply a parent.
    View root = inflater.inflate(R.layout.dialog_send_message_pad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSendMessagePadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is written before every search, so when a lookup fails and breaks out, id still holds the
    // failed view's id for the error message below.
    missingId: {
      id = R.id.add_receiver;
      ImageView addReceiver = ViewBindings.findChildViewById(rootView, id);
      if (addReceiver == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.confirm;
      TextView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.content;
      EditText content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.content_ll;
      LinearLayout contentLl = ViewBindings.findChildViewById(rootView, id);
      if (contentLl == null) {
        break missingId;
      }

      id = R.id.file_grid_view;
      FileGridView fileGridView = ViewBindings.findChildViewById(rootView, id);
      if (fileGridView == null) {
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

      id = R.id.receiver_list;
      // Only the RecyclerView's presence is checked here. The binding sets no adapter or layout
      // manager on it.
      RecyclerView receiverList = ViewBindings.findChildViewById(rootView, id);
      if (receiverList == null) {
        break missingId;
      }

      id = R.id.receiver_ll;
      LinearLayout receiverLl = ViewBindings.findChildViewById(rootView, id);
      if (receiverLl == null) {
        break missingId;
      }

      id = R.id.select_local_file;
      ImageView selectLocalFile = ViewBindings.findChildViewById(rootView, id);
      if (selectLocalFile == null) {
        break missingId;
      }

      // The two image-selection views are both ImageView, like addReceiver. Only their ids tell
      // them apart, so a swapped id in the layout would still bind without error.
      id = R.id.select_local_image;
      ImageView selectLocalImage = ViewBindings.findChildViewById(rootView, id);
      if (selectLocalImage == null) {
        break missingId;
      }

      id = R.id.tip_input_message;
      TextView tipInputMessage = ViewBindings.findChildViewById(rootView, id);
      if (tipInputMessage == null) {
        break missingId;
      }

      id = R.id.tip_select_receiver;
      TextView tipSelectReceiver = ViewBindings.findChildViewById(rootView, id);
      if (tipSelectReceiver == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This is reached only when all fifteen lookups succeeded. The argument order must match the
      // constructor's parameter order, because many neighbours share a type, such as cancel,
      // confirm and title, and a swap would still compile.
      return new DialogSendMessagePadBinding((LinearLayout) rootView, addReceiver, cancel, confirm,
          content, contentLl, fileGridView, hintReceive, imageGridView, receiverList, receiverLl,
          selectLocalFile, selectLocalImage, tipInputMessage, tipSelectReceiver, title);
    }
    // The numeric id of the first missing view becomes its resource name, so the
    // NullPointerException text identifies the view, for example the name ending in receiver_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
