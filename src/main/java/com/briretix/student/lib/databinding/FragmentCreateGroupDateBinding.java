/*
 * Binds a form-like layout with a LinearLayout root: an included header, three EditTexts, two
 * TextViews, a Button, four LinearLayout rows and a plain View, each held in a typed, non-null
 * field. Inflation always ends in bind. bind first resolves the included header through its own
 * binding and then the remaining views in a fixed order. Any absent ID makes bind throw, so a
 * holder exists only when every view was found.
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

public final class FragmentCreateGroupDateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ACommwidgetHeaderRightxtPhoneBinding commHeader;

  @NonNull
  public final EditText etHomeworkTotalNum;

  @NonNull
  public final EditText etQuestionPerNum;

  @NonNull
  public final EditText etQuestionTotalNum;

  @NonNull
  public final TextView groupActiveBegin;

  @NonNull
  public final TextView groupActiveEnd;

  @NonNull
  public final Button groupAdd;

  @NonNull
  public final LinearLayout llGroupQuestionNum;

  @NonNull
  public final LinearLayout llHomeworkTotalNum;

  @NonNull
  public final LinearLayout llQuestionPerNum;

  @NonNull
  public final LinearLayout llQuestionTotalNum;

  @NonNull
  public final View vGroupQuestionNumArrow;

  private FragmentCreateGroupDateBinding(@NonNull LinearLayout rootView,
      @NonNull ACommwidgetHeaderRightxtPhoneBinding commHeader,
      @NonNull EditText etHomeworkTotalNum, @NonNull EditText etQuestionPerNum,
      @NonNull EditText etQuestionTotalNum, @NonNull TextView groupActiveBegin,
      @NonNull TextView groupActiveEnd, @NonNull Button groupAdd,
      @NonNull LinearLayout llGroupQuestionNum, @NonNull LinearLayout llHomeworkTotalNum,
      @NonNull LinearLayout llQuestionPerNum, @NonNull LinearLayout llQuestionTotalNum,
      @NonNull View vGroupQuestionNumArrow) {
    this.rootView = rootView;
    this.commHeader = commHeader;
    this.etHomeworkTotalNum = etHomeworkTotalNum;
    this.etQuestionPerNum = etQuestionPerNum;
    this.etQuestionTotalNum = etQuestionTotalNum;
    this.groupActiveBegin = groupActiveBegin;
    this.groupActiveEnd = groupActiveEnd;
    this.groupAdd = groupAdd;
    this.llGroupQuestionNum = llGroupQuestionNum;
    this.llHomeworkTotalNum = llHomeworkTotalNum;
    this.llQuestionPerNum = llQuestionPerNum;
    this.llQuestionTotalNum = llQuestionTotalNum;
    this.vGroupQuestionNumArrow = vGroupQuestionNumArrow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateGroupDateBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root has no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateGroupDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root instead of parent, which is what
    // bind works on. Attaching is done by the addView below, and that throws NullPointerException
    // if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_create_group_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateGroupDateBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // Lookups follow a fixed order, and only the first failure is reported. For example, if
    // group_add and v_group_question_num_arrow are both missing, the exception names group_add and
    // the later rows are never searched.
    missingId: {
      id = R.id.commHeader;
      // Found as plain View because the ID marks the root of an included layout.
      View commHeader = ViewBindings.findChildViewById(rootView, id);
      if (commHeader == null) {
        break missingId;
      }
      // The header's own bind runs before any EditText is checked. A header lacking one of its
      // children throws with that inner ID, even if IDs in this layout are also missing.
      ACommwidgetHeaderRightxtPhoneBinding binding_commHeader = ACommwidgetHeaderRightxtPhoneBinding.bind(commHeader);

      id = R.id.et_homework_total_num;
      // The variable's type fixes the class findChildViewById returns. A view with this ID that is
      // not an EditText throws ClassCastException here.
      EditText etHomeworkTotalNum = ViewBindings.findChildViewById(rootView, id);
      if (etHomeworkTotalNum == null) {
        break missingId;
      }

      id = R.id.et_question_per_num;
      EditText etQuestionPerNum = ViewBindings.findChildViewById(rootView, id);
      if (etQuestionPerNum == null) {
        break missingId;
      }

      id = R.id.et_question_total_num;
      EditText etQuestionTotalNum = ViewBindings.findChildViewById(rootView, id);
      if (etQuestionTotalNum == null) {
        break missingId;
      }

      id = R.id.group_active_begin;
      TextView groupActiveBegin = ViewBindings.findChildViewById(rootView, id);
      if (groupActiveBegin == null) {
        break missingId;
      }

      id = R.id.group_active_end;
      TextView groupActiveEnd = ViewBindings.findChildViewById(rootView, id);
      if (groupActiveEnd == null) {
        break missingId;
      }

      id = R.id.group_add;
      Button groupAdd = ViewBindings.findChildViewById(rootView, id);
      if (groupAdd == null) {
        break missingId;
      }

      id = R.id.ll_group_question_num;
      LinearLayout llGroupQuestionNum = ViewBindings.findChildViewById(rootView, id);
      if (llGroupQuestionNum == null) {
        break missingId;
      }

      id = R.id.ll_homework_total_num;
      LinearLayout llHomeworkTotalNum = ViewBindings.findChildViewById(rootView, id);
      if (llHomeworkTotalNum == null) {
        break missingId;
      }

      id = R.id.ll_question_per_num;
      LinearLayout llQuestionPerNum = ViewBindings.findChildViewById(rootView, id);
      if (llQuestionPerNum == null) {
        break missingId;
      }

      id = R.id.ll_question_total_num;
      LinearLayout llQuestionTotalNum = ViewBindings.findChildViewById(rootView, id);
      if (llQuestionTotalNum == null) {
        break missingId;
      }

      id = R.id.v_group_question_num_arrow;
      // Typed as View, so this check passes for any view with the arrow ID.
      View vGroupQuestionNumArrow = ViewBindings.findChildViewById(rootView, id);
      if (vGroupQuestionNumArrow == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeeded; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new FragmentCreateGroupDateBinding((LinearLayout) rootView, binding_commHeader,
          etHomeworkTotalNum, etQuestionPerNum, etQuestionTotalNum, groupActiveBegin, groupActiveEnd,
          groupAdd, llGroupQuestionNum, llHomeworkTotalNum, llQuestionPerNum, llQuestionTotalNum,
          vGroupQuestionNumArrow);
    }
    // id holds the outer ID that was not found. getResourceName gives its qualified
    // package:id/name text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
