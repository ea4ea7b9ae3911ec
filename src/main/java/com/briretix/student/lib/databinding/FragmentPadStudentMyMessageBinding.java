/*
 * Gives typed access to a profile form layout: a RelativeLayout root with 22 required children,
 * namely six EditTexts, an ImageView, a LinearLayout, eight RelativeLayouts and six TextViews.
 * inflate creates the view tree and passes it to bind. bind looks up each child in a fixed order
 * and calls the private constructor only when all 22 are found, so every public field of a
 * returned binding is non-null. Otherwise it throws a NullPointerException naming the first ID it
 * could not find, and the lookups after that ID never run.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class FragmentPadStudentMyMessageBinding implements ViewBinding {
  /**
   * Shares its RelativeLayout type with the eight rl fields, but it is the inflated view itself,
   * not a child found by ID.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etHome;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etNick;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etSchool;

  @NonNull
  public final ImageView ivNicknameScope;

  @NonNull
  public final LinearLayout llSPhone;

  @NonNull
  public final RelativeLayout rlArea;

  @NonNull
  public final RelativeLayout rlEmail;

  @NonNull
  public final RelativeLayout rlGrade;

  @NonNull
  public final RelativeLayout rlHome;

  @NonNull
  public final RelativeLayout rlName;

  @NonNull
  public final RelativeLayout rlNick;

  @NonNull
  public final RelativeLayout rlPhoneContainer;

  @NonNull
  public final RelativeLayout rlSchool;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvArea;

  @NonNull
  public final TextView tvBindPhone;

  @NonNull
  public final TextView tvEdit;

  @NonNull
  public final TextView tvGrade;

  @NonNull
  public final TextView tvPositioning;

  /**
   * The constructor takes 23 arguments, including eight RelativeLayouts and six TextViews in a
   * row. The order in bind's call must match this list exactly, because swapping two arguments of
   * the same type compiles and silently binds the wrong view to a field.
   */
  private FragmentPadStudentMyMessageBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText etEmail, @NonNull EditText etHome, @NonNull EditText etName,
      @NonNull EditText etNick, @NonNull EditText etPhone, @NonNull EditText etSchool,
      @NonNull ImageView ivNicknameScope, @NonNull LinearLayout llSPhone,
      @NonNull RelativeLayout rlArea, @NonNull RelativeLayout rlEmail,
      @NonNull RelativeLayout rlGrade, @NonNull RelativeLayout rlHome,
      @NonNull RelativeLayout rlName, @NonNull RelativeLayout rlNick,
      @NonNull RelativeLayout rlPhoneContainer, @NonNull RelativeLayout rlSchool,
      @NonNull TextView title, @NonNull TextView tvArea, @NonNull TextView tvBindPhone,
      @NonNull TextView tvEdit, @NonNull TextView tvGrade, @NonNull TextView tvPositioning) {
    this.rootView = rootView;
    this.etEmail = etEmail;
    this.etHome = etHome;
    this.etName = etName;
    this.etNick = etNick;
    this.etPhone = etPhone;
    this.etSchool = etSchool;
    this.ivNicknameScope = ivNicknameScope;
    this.llSPhone = llSPhone;
    this.rlArea = rlArea;
    this.rlEmail = rlEmail;
    this.rlGrade = rlGrade;
    this.rlHome = rlHome;
    this.rlName = rlName;
    this.rlNick = rlNick;
    this.rlPhoneContainer = rlPhoneContainer;
    this.rlSchool = rlSchool;
    this.title = title;
    this.tvArea = tvArea;
    this.tvBindPhone = tvBindPhone;
    this.tvEdit = tvEdit;
    this.tvGrade = tvGrade;
    this.tvPositioning = tvPositioning;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPadStudentMyMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly. The inflater gets parent only to build layout params and never attaches the view
   * itself, so the view is added at most once.
   */
  @NonNull
  public static FragmentPadStudentMyMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pad_student_my_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPadStudentMyMessageBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // Every lookup below first assigns id, so a break leaves the failing ID ready for the message
    // after the block.
    missingId: {
      // Lookup order only affects which ID gets reported when several are missing; the first one
      // checked wins.
      id = R.id.etEmail;
      EditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etHome;
      EditText etHome = ViewBindings.findChildViewById(rootView, id);
      if (etHome == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.etNick;
      EditText etNick = ViewBindings.findChildViewById(rootView, id);
      if (etNick == null) {
        break missingId;
      }

      id = R.id.etPhone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.etSchool;
      EditText etSchool = ViewBindings.findChildViewById(rootView, id);
      if (etSchool == null) {
        break missingId;
      }

      id = R.id.iv_nickname_scope;
      ImageView ivNicknameScope = ViewBindings.findChildViewById(rootView, id);
      if (ivNicknameScope == null) {
        break missingId;
      }

      // llSPhone is the only LinearLayout in this binding; a change of that view's type in the
      // layout would have to be matched here and in the field.
      id = R.id.llSPhone;
      LinearLayout llSPhone = ViewBindings.findChildViewById(rootView, id);
      if (llSPhone == null) {
        break missingId;
      }

      id = R.id.rlArea;
      RelativeLayout rlArea = ViewBindings.findChildViewById(rootView, id);
      if (rlArea == null) {
        break missingId;
      }

      id = R.id.rlEmail;
      RelativeLayout rlEmail = ViewBindings.findChildViewById(rootView, id);
      if (rlEmail == null) {
        break missingId;
      }

      id = R.id.rlGrade;
      RelativeLayout rlGrade = ViewBindings.findChildViewById(rootView, id);
      if (rlGrade == null) {
        break missingId;
      }

      id = R.id.rlHome;
      RelativeLayout rlHome = ViewBindings.findChildViewById(rootView, id);
      if (rlHome == null) {
        break missingId;
      }

      id = R.id.rlName;
      RelativeLayout rlName = ViewBindings.findChildViewById(rootView, id);
      if (rlName == null) {
        break missingId;
      }

      id = R.id.rlNick;
      RelativeLayout rlNick = ViewBindings.findChildViewById(rootView, id);
      if (rlNick == null) {
        break missingId;
      }

      // Example: if rlPhoneContainer is missing, the fourteen lookups before it succeed and are
      // discarded. This fifteenth lookup breaks out, so rlSchool, title and the five tv views are
      // never checked, and the message names rlPhoneContainer.
      id = R.id.rlPhoneContainer;
      RelativeLayout rlPhoneContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlPhoneContainer == null) {
        break missingId;
      }

      id = R.id.rlSchool;
      RelativeLayout rlSchool = ViewBindings.findChildViewById(rootView, id);
      if (rlSchool == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvArea;
      TextView tvArea = ViewBindings.findChildViewById(rootView, id);
      if (tvArea == null) {
        break missingId;
      }

      id = R.id.tvBindPhone;
      TextView tvBindPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvBindPhone == null) {
        break missingId;
      }

      id = R.id.tvEdit;
      TextView tvEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvEdit == null) {
        break missingId;
      }

      id = R.id.tvGrade;
      TextView tvGrade = ViewBindings.findChildViewById(rootView, id);
      if (tvGrade == null) {
        break missingId;
      }

      id = R.id.tvPositioning;
      TextView tvPositioning = ViewBindings.findChildViewById(rootView, id);
      if (tvPositioning == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new FragmentPadStudentMyMessageBinding((RelativeLayout) rootView, etEmail, etHome,
          etName, etNick, etPhone, etSchool, ivNicknameScope, llSPhone, rlArea, rlEmail, rlGrade,
          rlHome, rlName, rlNick, rlPhoneContainer, rlSchool, title, tvArea, tvBindPhone, tvEdit,
          tvGrade, tvPositioning);
    }
    // getResourceName turns the failing numeric ID into its package:type/name form. Because this
    // is reached only through a break, id always holds a lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
