/*
 * Typed views of the item_gallery_list layout (one album in the album list: cover, name, count, selected mark and divider). bind fails with a
 * NullPointerException naming the first missing id.
 */
package net.evtatec.image.picturelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.evtatec.image.picturelib.R;

/**
 * Binds one album row: the row's root LinearLayout and its five children are kept as typed final
 * fields, so an adapter can refill a recycled row without searching the tree again. A row comes
 * from inflate, which hands the new tree to bind.
 */
public final class ItemGalleryListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvName;

  /**
   * vLine is kept as a plain View, so any view class under that id is accepted.
   */
  @NonNull
  public final View vLine;

  private ItemGalleryListBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.ivCover = find(rootView, R.id.ivCover);
    this.ivSelected = find(rootView, R.id.ivSelected);
    this.tvCount = find(rootView, R.id.tvCount);
    this.tvName = find(rootView, R.id.tvName);
    this.vLine = find(rootView, R.id.vLine);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGalleryListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGalleryListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent while not attaching lets the row's XML width and height take effect; with
    // a null parent, as in the one-argument inflate, they are dropped.
    View root = inflater.inflate(R.layout.item_gallery_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGalleryListBinding bind(@NonNull View rootView) {
    return new ItemGalleryListBinding((LinearLayout) rootView);
  }

  @SuppressWarnings("unchecked")
  private static <T extends View> T find(View rootView, int id) {
    View view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return (T) view;
  }
}
