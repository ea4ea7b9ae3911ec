/*
 * Typed view references for the dialog_upload_file layout (the "save to my files" dialog): file
 * name input and its length, the target folder, the pb/png type choice, close, clear and confirm.
 * bind fails with a NullPointerException naming the first missing ID.
 */
package cn.briretix.yxt.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.base.R;

/**
 * The constructor is private and bind is the only way in, so all 14 public fields are non-null in
 * any instance.
 */
public final class DialogUploadFileBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout, so a layout with any other root type throws
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView guideFileType;

  @NonNull
  public final LinearLayout selectFileType;

  @NonNull
  public final TextView confirmBtn;

  @NonNull
  public final LinearLayout selectFolderRoot;

  @NonNull
  public final EditText inputText;

  @NonNull
  public final TextView nameTargetFolder;

  @NonNull
  public final TextView inputLength;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ImageView clear;

  @NonNull
  public final TextView selectFolder;

  @NonNull
  public final ImageView checkboxFilePb;

  @NonNull
  public final TextView nameFilePb;

  @NonNull
  public final ImageView checkboxFileImage;

  @NonNull
  public final TextView nameFileImage;

  /**
   * Only stores the views that bind has already found; it does no lookups of its own.
   */
  private DialogUploadFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView guideFileType,
      @NonNull LinearLayout selectFileType,
      @NonNull TextView confirmBtn,
      @NonNull LinearLayout selectFolderRoot,
      @NonNull EditText inputText,
      @NonNull TextView nameTargetFolder,
      @NonNull TextView inputLength,
      @NonNull ImageView close,
      @NonNull ImageView clear,
      @NonNull TextView selectFolder,
      @NonNull ImageView checkboxFilePb,
      @NonNull TextView nameFilePb,
      @NonNull ImageView checkboxFileImage,
      @NonNull TextView nameFileImage) {
    this.rootView = rootView;
    this.guideFileType = guideFileType;
    this.selectFileType = selectFileType;
    this.confirmBtn = confirmBtn;
    this.selectFolderRoot = selectFolderRoot;
    this.inputText = inputText;
    this.nameTargetFolder = nameTargetFolder;
    this.inputLength = inputLength;
    this.close = close;
    this.clear = clear;
    this.selectFolder = selectFolder;
    this.checkboxFilePb = checkboxFilePb;
    this.nameFilePb = nameFilePb;
    this.checkboxFileImage = checkboxFileImage;
    this.nameFileImage = nameFileImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUploadFileBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the view stays detached and nothing is attached for the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUploadFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and then adds the view itself, so the returned root is the
    // layout's root rather than parent; attachToParent true with a null parent throws on addView.
    View root = inflater.inflate(R.layout.dialog_upload_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUploadFileBinding bind(@NonNull View rootView) {
    // Holds the last ID tried, so after a break it names the view that was not found.
    int id;
    // Labeled block: the first missing view breaks out to the throw, and the block returns only
    // when all 14 lookups succeed.
    missingId: {
      id = R.id.guide_file_type;
      // Searches only below rootView, never rootView itself, so an ID on the root is not found.
      TextView guideFileType = ViewBindings.findChildViewById(rootView, id);
      if (guideFileType == null) {
        break missingId;
      }

      id = R.id.select_file_type;
      LinearLayout selectFileType = ViewBindings.findChildViewById(rootView, id);
      if (selectFileType == null) {
        break missingId;
      }

      id = R.id.confirm_btn;
      TextView confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.select_folder_root;
      LinearLayout selectFolderRoot = ViewBindings.findChildViewById(rootView, id);
      if (selectFolderRoot == null) {
        break missingId;
      }

      id = R.id.input_text;
      EditText inputText = ViewBindings.findChildViewById(rootView, id);
      if (inputText == null) {
        break missingId;
      }

      id = R.id.name_target_folder;
      TextView nameTargetFolder = ViewBindings.findChildViewById(rootView, id);
      if (nameTargetFolder == null) {
        break missingId;
      }

      id = R.id.input_length;
      TextView inputLength = ViewBindings.findChildViewById(rootView, id);
      if (inputLength == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.clear;
      ImageView clear = ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.select_folder;
      TextView selectFolder = ViewBindings.findChildViewById(rootView, id);
      if (selectFolder == null) {
        break missingId;
      }

      id = R.id.checkbox_file_pb;
      ImageView checkboxFilePb = ViewBindings.findChildViewById(rootView, id);
      if (checkboxFilePb == null) {
        break missingId;
      }

      id = R.id.name_file_pb;
      TextView nameFilePb = ViewBindings.findChildViewById(rootView, id);
      if (nameFilePb == null) {
        break missingId;
      }

      id = R.id.checkbox_file_image;
      ImageView checkboxFileImage = ViewBindings.findChildViewById(rootView, id);
      if (checkboxFileImage == null) {
        break missingId;
      }

      id = R.id.name_file_image;
      TextView nameFileImage = ViewBindings.findChildViewById(rootView, id);
      if (nameFileImage == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order; the cast needs rootView to be a
      // ConstraintLayout.
      return new DialogUploadFileBinding((ConstraintLayout) rootView, guideFileType, selectFileType, confirmBtn, selectFolderRoot, inputText, nameTargetFolder, inputLength, close, clear, selectFolder, checkboxFilePb, nameFilePb, checkboxFileImage, nameFileImage);
    }
    // getResourceName gives the "package:type/entry" form, so a missing close button yields a
    // message ending in ":id/close".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a caller never gets a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
