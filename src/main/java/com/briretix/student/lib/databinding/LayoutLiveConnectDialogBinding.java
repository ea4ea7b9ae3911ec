/*
 * Binds the layout_live_connect_dialog layout: a title, a preview area holding a CameraX
 * PreviewView, a camera switch image, a SwitchCompat, several RelativeLayout areas and two texts
 * named refuse and agree. inflate builds the LinearLayout root without attaching it, attaches it
 * when asked and passes it to bind. bind looks up the ten ids one after another in a fixed order.
 * The first one missing ends the search and is named in a thrown NullPointerException, so a layout
 * that lacks several ids reports only the earliest.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.briretix.student.lib.R;

/** Binding of layout layout_live_connect_dialog (written by hand like the generated ones). */
public final class LayoutLiveConnectDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final RelativeLayout rlPreviewArea;

  /**
   * A CameraX PreviewView; the binding only holds the reference and starts no camera.
   */
  @NonNull
  public final PreviewView pvCameraPreview;

  @NonNull
  public final RelativeLayout rlCameraSwitchArea;

  @NonNull
  public final ImageView ivSwitchCamera;

  @NonNull
  public final RelativeLayout rlOpenCameraArea;

  /**
   * If the view with the scOpenCamera id is of another type, the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final SwitchCompat scOpenCamera;

  @NonNull
  public final RelativeLayout rlCloseCameraArea;

  @NonNull
  public final TextView tvRefuse;

  @NonNull
  public final TextView tvAgree;

  private LayoutLiveConnectDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull RelativeLayout rlPreviewArea, @NonNull PreviewView pvCameraPreview, @NonNull RelativeLayout rlCameraSwitchArea, @NonNull ImageView ivSwitchCamera, @NonNull RelativeLayout rlOpenCameraArea, @NonNull SwitchCompat scOpenCamera, @NonNull RelativeLayout rlCloseCameraArea, @NonNull TextView tvRefuse, @NonNull TextView tvAgree) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.rlPreviewArea = rlPreviewArea;
    this.pvCameraPreview = pvCameraPreview;
    this.rlCameraSwitchArea = rlCameraSwitchArea;
    this.ivSwitchCamera = ivSwitchCamera;
    this.rlOpenCameraArea = rlOpenCameraArea;
    this.scOpenCamera = scOpenCamera;
    this.rlCloseCameraArea = rlCloseCameraArea;
    this.tvRefuse = tvRefuse;
    this.tvAgree = tvAgree;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLiveConnectDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent layout params are built for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLiveConnectDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so root is this layout's own LinearLayout even when
    // a parent is passed.
    View root = inflater.inflate(R.layout.layout_live_connect_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLiveConnectDialogBinding bind(@NonNull View rootView) {
    // Holds the id under test; the break paths rely on it being assigned before each
    // findChildViewById call.
    int id;
    missingId: {
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.rlPreviewArea;
      RelativeLayout rlPreviewArea = ViewBindings.findChildViewById(rootView, id);
      if (rlPreviewArea == null) {
        break missingId;
      }

      // Looked up from rootView, not from rlPreviewArea, so it is found anywhere below the root.
      id = R.id.pvCameraPreview;
      PreviewView pvCameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (pvCameraPreview == null) {
        break missingId;
      }

      id = R.id.rlCameraSwitchArea;
      RelativeLayout rlCameraSwitchArea = ViewBindings.findChildViewById(rootView, id);
      if (rlCameraSwitchArea == null) {
        break missingId;
      }

      id = R.id.ivSwitchCamera;
      ImageView ivSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitchCamera == null) {
        break missingId;
      }

      id = R.id.rlOpenCameraArea;
      RelativeLayout rlOpenCameraArea = ViewBindings.findChildViewById(rootView, id);
      if (rlOpenCameraArea == null) {
        break missingId;
      }

      id = R.id.scOpenCamera;
      SwitchCompat scOpenCamera = ViewBindings.findChildViewById(rootView, id);
      if (scOpenCamera == null) {
        break missingId;
      }

      id = R.id.rlCloseCameraArea;
      RelativeLayout rlCloseCameraArea = ViewBindings.findChildViewById(rootView, id);
      if (rlCloseCameraArea == null) {
        break missingId;
      }

      id = R.id.tvRefuse;
      TextView tvRefuse = ViewBindings.findChildViewById(rootView, id);
      if (tvRefuse == null) {
        break missingId;
      }

      id = R.id.tvAgree;
      TextView tvAgree = ViewBindings.findChildViewById(rootView, id);
      if (tvAgree == null) {
        break missingId;
      }

      // All ten ids were found; the root is cast to LinearLayout, and any other type throws
      // ClassCastException.
      return new LayoutLiveConnectDialogBinding((LinearLayout) rootView, tvTitle, rlPreviewArea, pvCameraPreview, rlCameraSwitchArea, ivSwitchCamera, rlOpenCameraArea, scOpenCamera, rlCloseCameraArea, tvRefuse, tvAgree);
    }
    // getResourceName gives the package:type/entry name of the first missing id, for example the
    // one for tvAgree when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
