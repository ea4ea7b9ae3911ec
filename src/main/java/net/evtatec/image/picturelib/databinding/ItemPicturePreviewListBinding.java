/*
 * Typed views of the item_picture_preview_list layout (one selected picture in the preview's strip: cover and the border of the one shown). bind fails with a
 * NullPointerException naming the first missing id.
 */
package net.evtatec.image.picturelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.evtatec.image.picturelib.R;

/**
 * Binds one thumbnail of the preview strip: the root FrameLayout, its cover image and the border
 * view, looked up once when bound. inflate builds the tree and calls bind, which casts the root
 * and runs the constructor.
 */
public final class ItemPicturePreviewListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivCover;

  /**
   * vBorder is held as a plain View, so only its presence under the id is checked, not its class.
   */
  @NonNull
  public final View vBorder;

  private ItemPicturePreviewListBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.ivCover = find(rootView, R.id.ivCover);
    this.vBorder = find(rootView, R.id.vBorder);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPicturePreviewListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater ignores the width and height attributes on the layout's root,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPicturePreviewListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_picture_preview_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPicturePreviewListBinding bind(@NonNull View rootView) {
    return new ItemPicturePreviewListBinding((FrameLayout) rootView);
  }

  /**
   * The unchecked cast to T is erased, so a view of the wrong class fails with ClassCastException
   * where the constructor assigns it, not inside find.
   */
  @SuppressWarnings("unchecked")
  private static <T extends View> T find(View rootView, int id) {
    View view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return (T) view;
  }
}
