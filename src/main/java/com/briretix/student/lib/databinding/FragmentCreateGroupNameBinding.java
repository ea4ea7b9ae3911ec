/*
 * Binds a layout with a LinearLayout root to an included header, a Button, two EditTexts and a
 * TextView through typed, non-null fields. Both inflate paths end in bind. bind resolves the
 * header through its own binding first, then the other views in order, throwing at the first ID it
 * cannot find.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.databinding.ACommwidgetHeaderRightxtPhoneBinding;

import com.briretix.student.lib.R;

public final class FragmentCreateGroupNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ACommwidgetHeaderRightxtPhoneBinding commHeader;

  @NonNull
  public final Button groupAdd;

  @NonNull
  public final EditText groupName;

  @NonNull
  public final EditText groupRemarks;

  @NonNull
  public final TextView groupRemarksNumber;

  private FragmentCreateGroupNameBinding(@NonNull LinearLayout rootView,
      @NonNull ACommwidgetHeaderRightxtPhoneBinding commHeader, @NonNull Button groupAdd,
      @NonNull EditText groupName, @NonNull EditText groupRemarks,
      @NonNull TextView groupRemarksNumber) {
    this.rootView = rootView;
    this.commHeader = commHeader;
    this.groupAdd = groupAdd;
    this.groupName = groupName;
    this.groupRemarks = groupRemarks;
    this.groupRemarksNumber = groupRemarksNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateGroupNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateGroupNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false so the inflater returns the layout root that bind needs. If
    // attachToParent is true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.fragment_create_group_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateGroupNameBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.commHeader;
      View commHeader = ViewBindings.findChildViewById(rootView, id);
      if (commHeader == null) {
        break missingId;
      }
      // The nested bind checks the header's own children first. A missing inner view throws with
      // that inner ID before group_add is searched.
      ACommwidgetHeaderRightxtPhoneBinding binding_commHeader = ACommwidgetHeaderRightxtPhoneBinding.bind(commHeader);

      id = R.id.group_add;
      Button groupAdd = ViewBindings.findChildViewById(rootView, id);
      if (groupAdd == null) {
        break missingId;
      }

      id = R.id.group_name;
      // The declared type drives the lookup's return type, so a non-EditText view with this ID
      // throws ClassCastException.
      EditText groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      id = R.id.group_remarks;
      EditText groupRemarks = ViewBindings.findChildViewById(rootView, id);
      if (groupRemarks == null) {
        break missingId;
      }

      id = R.id.group_remarks_number;
      TextView groupRemarksNumber = ViewBindings.findChildViewById(rootView, id);
      if (groupRemarksNumber == null) {
        break missingId;
      }

      // Only reached when all five lookups succeeded; the cast fails with ClassCastException for a
      // root that is not a LinearLayout.
      return new FragmentCreateGroupNameBinding((LinearLayout) rootView, binding_commHeader,
          groupAdd, groupName, groupRemarks, groupRemarksNumber);
    }
    // id holds the outer ID that broke out. For example, it is R.id.group_remarks if everything
    // before it was found, and the exception text carries its qualified name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
