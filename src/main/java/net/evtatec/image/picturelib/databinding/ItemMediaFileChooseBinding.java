/*
 * Typed views of the item_media_file_choose layout (one picture in the picker's grid: cover, mask and the selection mark with its number). bind fails with a
 * NullPointerException naming the first missing id.
 */
package net.evtatec.image.picturelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.evtatec.image.picturelib.R;

/**
 * Binds one grid cell of the picker: the cell's root RelativeLayout plus seven views under it,
 * each resolved once when bound. inflate creates the cell and passes it to bind, and the
 * constructor then looks the ids up in field order.
 */
public final class ItemMediaFileChooseBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivMask;

  @NonNull
  public final RelativeLayout rlRoot;

  @NonNull
  public final RelativeLayout rlSelectArea;

  @NonNull
  public final RelativeLayout rlSelected;

  @NonNull
  public final RelativeLayout rlUnselected;

  @NonNull
  public final TextView tvCount;

  private ItemMediaFileChooseBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
    this.ivCover = find(rootView, R.id.ivCover);
    this.ivMask = find(rootView, R.id.ivMask);
    // findViewById also matches the root itself, so if the layout's root carries this id, rlRoot
    // and getRoot() are the same view.
    this.rlRoot = find(rootView, R.id.rlRoot);
    this.rlSelectArea = find(rootView, R.id.rlSelectArea);
    this.rlSelected = find(rootView, R.id.rlSelected);
    this.rlUnselected = find(rootView, R.id.rlUnselected);
    this.tvCount = find(rootView, R.id.tvCount);
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMediaFileChooseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMediaFileChooseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_media_file_choose, parent, false);
    if (attachToParent) {
      // Only reached with a non-null parent; the view is added after inflation, so it keeps the
      // LayoutParams derived from this parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMediaFileChooseBinding bind(@NonNull View rootView) {
    return new ItemMediaFileChooseBinding((RelativeLayout) rootView);
  }

  @SuppressWarnings("unchecked")
  private static <T extends View> T find(View rootView, int id) {
    // The search starts at the root given to bind, so ids that exist only in other layouts are
    // never found.
    View view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return (T) view;
  }
}
