/*
 * Typed views of the activity_picture_preview_new layout (the picture preview: the pager, the title bar with the selection mark, the strip of selected pictures and the crop and finish buttons). bind fails with a
 * NullPointerException naming the first missing id.
 */
package net.evtatec.image.picturelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import net.evtatec.image.picturelib.R;
import net.evtatec.image.picturelib.view.PreviewPictureView;

/**
 * Holds the preview screen's root FrameLayout and fourteen of its descendants as typed final
 * fields, resolved once when bound. inflate turns the layout into a view tree and passes it to
 * bind, which casts the root and runs the constructor. No lookup happens after that, so views
 * added or replaced later are not reflected in these fields.
 */
public final class ActivityPicturePreviewNewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnCompleted;

  @NonNull
  public final TextView btnCrop;

  @NonNull
  public final ImageView ivUnableSelect;

  @NonNull
  public final ImageView ivUnselected;

  @NonNull
  public final LinearLayout llStatusBar;

  @NonNull
  public final PreviewPictureView picturePreview;

  @NonNull
  public final RelativeLayout rlBack;

  @NonNull
  public final RelativeLayout rlBottomArea;

  @NonNull
  public final RelativeLayout rlPictureList;

  @NonNull
  public final RelativeLayout rlSelectArea;

  @NonNull
  public final RelativeLayout rlSelected;

  @NonNull
  public final RelativeLayout rlTitleBar;

  @NonNull
  public final RecyclerView rvPictureList;

  @NonNull
  public final TextView tvCount;

  private ActivityPicturePreviewNewBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.btnCompleted = find(rootView, R.id.btnCompleted);
    this.btnCrop = find(rootView, R.id.btnCrop);
    this.ivUnableSelect = find(rootView, R.id.ivUnableSelect);
    this.ivUnselected = find(rootView, R.id.ivUnselected);
    this.llStatusBar = find(rootView, R.id.llStatusBar);
    // PreviewPictureView is a custom view class; the cast happens at this assignment, so a layout
    // declaring a different class under this id fails here with ClassCastException.
    this.picturePreview = find(rootView, R.id.picturePreview);
    this.rlBack = find(rootView, R.id.rlBack);
    this.rlBottomArea = find(rootView, R.id.rlBottomArea);
    this.rlPictureList = find(rootView, R.id.rlPictureList);
    this.rlSelectArea = find(rootView, R.id.rlSelectArea);
    this.rlSelected = find(rootView, R.id.rlSelected);
    this.rlTitleBar = find(rootView, R.id.rlTitleBar);
    this.rvPictureList = find(rootView, R.id.rvPictureList);
    this.tvCount = find(rootView, R.id.tvCount);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPicturePreviewNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPicturePreviewNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToParent true and a null parent, inflation succeeds but the addView call below
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_picture_preview_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPicturePreviewNewBinding bind(@NonNull View rootView) {
    // A root that is not a FrameLayout throws ClassCastException before a single id is looked up.
    return new ActivityPicturePreviewNewBinding((FrameLayout) rootView);
  }

  @SuppressWarnings("unchecked")
  private static <T extends View> T find(View rootView, int id) {
    // findViewById checks the root itself and then its descendants depth first, returning the
    // first match, so a duplicated id binds to whichever view occurs first.
    View view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return (T) view;
  }
}
