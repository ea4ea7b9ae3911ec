/*
 * Binds the activity_migrate_to_briretix layout (MigrationToBriretixActivity): the background
 * picture, the close button, the migration tip and the download button. bind throws with the name
 * of the first id it could not find.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

/**
 * Four required views besides the root; each field is final and non-null once bind returns.
 */
public final class ActivityMigrateToBriretixBinding implements ViewBinding {
  /**
   * Root of the layout, cast to FrameLayout in bind; a root of another type makes bind throw a
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btDownload;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvContent;

  /**
   * Private, so instances come only from bind, after all four lookups succeeded.
   */
  private ActivityMigrateToBriretixBinding(@NonNull FrameLayout rootView, @NonNull Button btDownload,
      @NonNull ImageView ivBg, @NonNull ImageView ivClose, @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.btDownload = btDownload;
    this.ivBg = ivBg;
    this.ivClose = ivClose;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMigrateToBriretixBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the view unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMigrateToBriretixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so the view returned is the layout's own root,
    // which bind needs; attaching is done by hand after.
    View root = inflater.inflate(R.layout.activity_migrate_to_briretix, parent, false);
    // The parent must be non-null when attaching, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMigrateToBriretixBinding bind(@NonNull View rootView) {
    // The id of the lookup in progress; after a break it is the missing one.
    int id;
    // The order of the lookups decides which id is reported when several are absent: bt_download
    // is tried first and tv_content last.
    missingId: {
      id = R.id.bt_download;
      Button btDownload = ViewBindings.findChildViewById(rootView, id);
      if (btDownload == null) {
        break missingId;
      }
      id = R.id.iv_bg;
      ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }
      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }
      // Reached only when no lookup broke out of the block.
      return new ActivityMigrateToBriretixBinding((FrameLayout) rootView, btDownload, ivBg, ivClose,
          tvContent);
    }
    // Resource name of the missing id, so the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
