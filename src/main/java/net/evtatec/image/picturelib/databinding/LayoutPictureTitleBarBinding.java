/*
 * Typed views of the layout_picture_title_bar layout (the picker's title bar: back, and the title that opens the album list). bind fails with a
 * NullPointerException naming the first missing id.
 */
package net.evtatec.image.picturelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.evtatec.image.picturelib.R;

/**
 * Binds the title bar: its root RelativeLayout with the back area, the title row and the title
 * text, resolved once when bound. It is used on its own through inflate, or by calling bind on an
 * already inflated included view, as ActivityPictureChooseNewBinding does.
 */
public final class LayoutPictureTitleBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final RelativeLayout rlBack;

  @NonNull
  public final TextView tvTitle;

  /**
   * The constructor only reads ids under the given root, so the same class serves a standalone bar
   * and one included in a larger layout.
   */
  private LayoutPictureTitleBarBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
    this.llTitle = find(rootView, R.id.llTitle);
    this.rlBack = find(rootView, R.id.rlBack);
    this.tvTitle = find(rootView, R.id.tvTitle);
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPictureTitleBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPictureTitleBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_picture_title_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPictureTitleBarBinding bind(@NonNull View rootView) {
    // The root must be a RelativeLayout; an included bar with any other root class throws
    // ClassCastException.
    return new LayoutPictureTitleBarBinding((RelativeLayout) rootView);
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
