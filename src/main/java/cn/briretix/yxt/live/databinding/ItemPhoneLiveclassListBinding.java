/*
 * Holds the views of layout item_phone_liveclass_list: the LinearLayout root and nine views found
 * by id. Both inflate methods end in bind, which looks up the ids in field order and returns a
 * binding only when every one is present; the first missing id ends it with a NullPointerException
 * naming that id, and a view of the wrong type fails its assignment with a ClassCastException.
 */
package cn.briretix.yxt.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.briretix.yxt.live.R;

/** Binding of layout item_phone_liveclass_list (written by hand like the generated ones). */
public final class ItemPhoneLiveclassListBinding implements ViewBinding {
  /**
   * The root is not looked up by id; bind casts the view it is given, so the layout's root must be
   * a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvClassName;

  /**
   * Found by the id more_image, whose name differs from the field's.
   */
  @NonNull
  public final ImageView moreImage;

  @NonNull
  public final TextView tvClassGroups;

  @NonNull
  public final TextView tvClassTime;

  @NonNull
  public final TextView tvTimeStarted;

  @NonNull
  public final LinearLayout llClassState;

  @NonNull
  public final ImageView imgvClassState;

  @NonNull
  public final TextView txtClassState;

  @NonNull
  public final TextView tvEnterClass;

  /**
   * Private, so bind is the only way in and every field is non-null once built.
   */
  private ItemPhoneLiveclassListBinding(@NonNull LinearLayout rootView, @NonNull TextView tvClassName, @NonNull ImageView moreImage, @NonNull TextView tvClassGroups, @NonNull TextView tvClassTime, @NonNull TextView tvTimeStarted, @NonNull LinearLayout llClassState, @NonNull ImageView imgvClassState, @NonNull TextView txtClassState, @NonNull TextView tvEnterClass) {
    this.rootView = rootView;
    this.tvClassName = tvClassName;
    this.moreImage = moreImage;
    this.tvClassGroups = tvClassGroups;
    this.tvClassTime = tvClassTime;
    this.tvTimeStarted = tvTimeStarted;
    this.llClassState = llClassState;
    this.imgvClassState = imgvClassState;
    this.txtClassState = txtClassState;
    this.tvEnterClass = tvEnterClass;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPhoneLiveclassListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPhoneLiveclassListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams for the root; the view is attached below, so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_phone_liveclass_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPhoneLiveclassListBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, which the message after the block reports when a
    // lookup returns null.
    int id;
    missingId: {
      id = R.id.tvClassName;
      TextView tvClassName = ViewBindings.findChildViewById(rootView, id);
      if (tvClassName == null) {
        break missingId;
      }

      // The field moreImage follows the id more_image; renaming the id changes this line, not the
      // field.
      id = R.id.more_image;
      ImageView moreImage = ViewBindings.findChildViewById(rootView, id);
      if (moreImage == null) {
        break missingId;
      }

      id = R.id.tvClassGroups;
      TextView tvClassGroups = ViewBindings.findChildViewById(rootView, id);
      if (tvClassGroups == null) {
        break missingId;
      }

      id = R.id.tvClassTime;
      TextView tvClassTime = ViewBindings.findChildViewById(rootView, id);
      if (tvClassTime == null) {
        break missingId;
      }

      id = R.id.tvTimeStarted;
      TextView tvTimeStarted = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeStarted == null) {
        break missingId;
      }

      id = R.id.llClassState;
      LinearLayout llClassState = ViewBindings.findChildViewById(rootView, id);
      if (llClassState == null) {
        break missingId;
      }

      id = R.id.imgvClassState;
      ImageView imgvClassState = ViewBindings.findChildViewById(rootView, id);
      if (imgvClassState == null) {
        break missingId;
      }

      id = R.id.txtClassState;
      TextView txtClassState = ViewBindings.findChildViewById(rootView, id);
      if (txtClassState == null) {
        break missingId;
      }

      id = R.id.tvEnterClass;
      TextView tvEnterClass = ViewBindings.findChildViewById(rootView, id);
      if (tvEnterClass == null) {
        break missingId;
      }

      // Reached only when all nine lookups found views; a missing one has already left the block
      // with its id in id.
      return new ItemPhoneLiveclassListBinding((LinearLayout) rootView, tvClassName, moreImage, tvClassGroups, tvClassTime, tvTimeStarted, llClassState, imgvClassState, txtClassState, tvEnterClass);
    }
    // The full resource name, with package and type, goes into the exception's message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
