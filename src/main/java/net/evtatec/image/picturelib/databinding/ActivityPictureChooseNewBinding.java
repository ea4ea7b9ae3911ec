/*
 * Typed views of the activity_picture_choose_new layout (the picture picker: title bar, picture grid, album list over it, preview and finish buttons). bind fails with a
 * NullPointerException naming the first missing id.
 */
package net.evtatec.image.picturelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import net.evtatec.image.picturelib.R;

/**
 * Holds the root LinearLayout of an inflated picture picker screen and each named child view as
 * typed final fields, looked up once at bind time so callers never search the tree again. Either
 * inflate builds the view tree and hands it to bind, which casts the root and runs the
 * constructor. The constructor then fills the fields in declaration order. The title bar is bound
 * by LayoutPictureTitleBarBinding, so that layout's own ids must also be present under it.
 */
public final class ActivityPictureChooseNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCompleted;

  @NonNull
  public final TextView btnPreview;

  @NonNull
  public final LinearLayout llAlbumListArea;

  @NonNull
  public final RecyclerView rvAlbumList;

  @NonNull
  public final RecyclerView rvGridList;

  @NonNull
  public final LayoutPictureTitleBarBinding titleBar;

  private ActivityPictureChooseNewBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.btnCompleted = find(rootView, R.id.btnCompleted);
    this.btnPreview = find(rootView, R.id.btnPreview);
    this.llAlbumListArea = find(rootView, R.id.llAlbumListArea);
    this.rvAlbumList = find(rootView, R.id.rvAlbumList);
    this.rvGridList = find(rootView, R.id.rvGridList);
    // The included title bar's root is found here, then its children are looked up beneath it; a
    // root that is not a RelativeLayout throws ClassCastException.
    this.titleBar = LayoutPictureTitleBarBinding.bind(find(rootView, R.id.titleBar));
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPictureChooseNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPictureChooseNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the layout root rather than the parent,
    // which bind needs; the parent is still passed so its LayoutParams apply.
    View root = inflater.inflate(R.layout.activity_picture_choose_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPictureChooseNewBinding bind(@NonNull View rootView) {
    return new ActivityPictureChooseNewBinding((LinearLayout) rootView);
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
