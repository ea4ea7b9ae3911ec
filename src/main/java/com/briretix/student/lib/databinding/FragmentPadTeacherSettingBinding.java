/*
 * Binds the views of the fragment_pad_teacher_setting layout to typed final fields, so callers
 * reach each child without doing their own lookups. Callers start at one of the inflate methods,
 * which inflate the layout and pass its root to bind, or they call bind directly on a root they
 * already hold. bind looks up every required child in a fixed order, and the private constructor
 * runs only once all of them are found, so every public field is non-null after construction. A
 * missing child stops binding with an exception naming its id, and a root that is not a
 * RelativeLayout fails on the cast.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;
import com.zyp.cardview.YcCardView;

public final class FragmentPadTeacherSettingBinding implements ViewBinding {
  /**
   * Held privately and exposed only through getRoot, which returns it typed as RelativeLayout
   * rather than as a plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final YcCardView cdContainer;

  @NonNull
  public final ImageView imageEye;

  @NonNull
  public final ImageView ivAboutArrow;

  @NonNull
  public final LinearLayout llNewVersion;

  @NonNull
  public final RelativeLayout messageNotify;

  @NonNull
  public final CheckBox noticeCheck;

  @NonNull
  public final RelativeLayout rlAbout;

  @NonNull
  public final RelativeLayout rlClear;

  @NonNull
  public final RelativeLayout rlDeactivate;

  @NonNull
  public final RelativeLayout rlDevices;

  @NonNull
  public final RelativeLayout rlEyes;

  @NonNull
  public final RelativeLayout rlLab;

  @NonNull
  public final RelativeLayout rlPlayerSetting;

  @NonNull
  public final RelativeLayout rlPwd;

  @NonNull
  public final RelativeLayout rlSetContainer;

  @NonNull
  public final RelativeLayout rlWorkSet;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvEyeState;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private so that instances come only from bind, after every view passed here has been found
   * non-null.
   */
  private FragmentPadTeacherSettingBinding(@NonNull RelativeLayout rootView,
      @NonNull YcCardView cdContainer, @NonNull ImageView imageEye, @NonNull ImageView ivAboutArrow,
      @NonNull LinearLayout llNewVersion, @NonNull RelativeLayout messageNotify,
      @NonNull CheckBox noticeCheck, @NonNull RelativeLayout rlAbout, @NonNull RelativeLayout rlClear,
      @NonNull RelativeLayout rlDeactivate, @NonNull RelativeLayout rlDevices,
      @NonNull RelativeLayout rlEyes, @NonNull RelativeLayout rlLab,
      @NonNull RelativeLayout rlPlayerSetting, @NonNull RelativeLayout rlPwd,
      @NonNull RelativeLayout rlSetContainer, @NonNull RelativeLayout rlWorkSet,
      @NonNull TextView title, @NonNull TextView tvEyeState, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.cdContainer = cdContainer;
    this.imageEye = imageEye;
    this.ivAboutArrow = ivAboutArrow;
    this.llNewVersion = llNewVersion;
    this.messageNotify = messageNotify;
    this.noticeCheck = noticeCheck;
    this.rlAbout = rlAbout;
    this.rlClear = rlClear;
    this.rlDeactivate = rlDeactivate;
    this.rlDevices = rlDevices;
    this.rlEyes = rlEyes;
    this.rlLab = rlLab;
    this.rlPlayerSetting = rlPlayerSetting;
    this.rlPwd = rlPwd;
    this.rlSetContainer = rlSetContainer;
    this.rlWorkSet = rlWorkSet;
    this.title = title;
    this.tvEyeState = tvEyeState;
    this.tvVersion = tvVersion;
  }

  /**
   * Returns the same root view that bind received. That is the inflated layout's own root, not the
   * parent passed to inflate.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no LayoutParams from a parent
   * container, and the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static FragmentPadTeacherSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to the inflater makes it return the layout's own root rather than parent, while
   * a non-null parent still supplies LayoutParams for that root. Attaching is then done by hand,
   * so a true attachToParent needs a non-null parent.
   */
  @NonNull
  public static FragmentPadTeacherSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pad_teacher_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds the layout's ids, not only one built by inflate. Each
   * lookup sets id first, so when a lookup returns null the break leaves id naming exactly that
   * view, and the views after it are never checked.
   */
  @NonNull
  public static FragmentPadTeacherSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Lookups run in the same order as the constructor's parameters. Reordering them changes
      // only which id is reported when several are absent.
      id = R.id.cdContainer;
      YcCardView cdContainer = ViewBindings.findChildViewById(rootView, id);
      if (cdContainer == null) {
        break missingId;
      }

      id = R.id.imageEye;
      ImageView imageEye = ViewBindings.findChildViewById(rootView, id);
      if (imageEye == null) {
        break missingId;
      }

      id = R.id.iv_about_arrow;
      ImageView ivAboutArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivAboutArrow == null) {
        break missingId;
      }

      id = R.id.ll_new_version;
      LinearLayout llNewVersion = ViewBindings.findChildViewById(rootView, id);
      if (llNewVersion == null) {
        break missingId;
      }

      id = R.id.message_notify;
      RelativeLayout messageNotify = ViewBindings.findChildViewById(rootView, id);
      if (messageNotify == null) {
        break missingId;
      }

      id = R.id.notice_check;
      CheckBox noticeCheck = ViewBindings.findChildViewById(rootView, id);
      if (noticeCheck == null) {
        break missingId;
      }

      id = R.id.rlAbout;
      RelativeLayout rlAbout = ViewBindings.findChildViewById(rootView, id);
      if (rlAbout == null) {
        break missingId;
      }

      id = R.id.rlClear;
      RelativeLayout rlClear = ViewBindings.findChildViewById(rootView, id);
      if (rlClear == null) {
        break missingId;
      }

      id = R.id.rlDeactivate;
      RelativeLayout rlDeactivate = ViewBindings.findChildViewById(rootView, id);
      if (rlDeactivate == null) {
        break missingId;
      }

      id = R.id.rlDevices;
      RelativeLayout rlDevices = ViewBindings.findChildViewById(rootView, id);
      if (rlDevices == null) {
        break missingId;
      }

      id = R.id.rlEyes;
      RelativeLayout rlEyes = ViewBindings.findChildViewById(rootView, id);
      if (rlEyes == null) {
        break missingId;
      }

      id = R.id.rlLab;
      RelativeLayout rlLab = ViewBindings.findChildViewById(rootView, id);
      if (rlLab == null) {
        break missingId;
      }

      id = R.id.rlPlayerSetting;
      RelativeLayout rlPlayerSetting = ViewBindings.findChildViewById(rootView, id);
      if (rlPlayerSetting == null) {
        break missingId;
      }

      id = R.id.rlPwd;
      RelativeLayout rlPwd = ViewBindings.findChildViewById(rootView, id);
      if (rlPwd == null) {
        break missingId;
      }

      id = R.id.rlSetContainer;
      RelativeLayout rlSetContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlSetContainer == null) {
        break missingId;
      }

      id = R.id.rlWorkSet;
      RelativeLayout rlWorkSet = ViewBindings.findChildViewById(rootView, id);
      if (rlWorkSet == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvEyeState;
      TextView tvEyeState = ViewBindings.findChildViewById(rootView, id);
      if (tvEyeState == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Reached only when all nineteen children were found. The cast assumes the root itself is a
      // RelativeLayout and throws ClassCastException otherwise.
      return new FragmentPadTeacherSettingBinding((RelativeLayout) rootView, cdContainer,
          imageEye, ivAboutArrow, llNewVersion, messageNotify, noticeCheck, rlAbout, rlClear,
          rlDeactivate, rlDevices, rlEyes, rlLab, rlPlayerSetting, rlPwd, rlSetContainer,
          rlWorkSet, title, tvEyeState, tvVersion);
    }
    // Reached only through a break, and the resource name of the stored id goes into the message.
    // For example, a layout lacking tv_version yields a NullPointerException whose text ends with
    // that id's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
