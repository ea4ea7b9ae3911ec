/*
 * Binds the sheet_add_class_student_search tree, whose root is a FrameLayout, to fourteen child
 * views. These include an EditText, a ListView, and several TextViews, LinearLayouts and
 * FrameLayouts. inflate produces the tree, and bind walks the IDs in a fixed order, either
 * constructing the binding or throwing for the first absent ID. Unlike the other sheets, this root
 * is a FrameLayout, which both getRoot and the cast in bind rely on.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class SheetAddClassStudentSearchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Uses the same ID as in the invite sheet and is also a FrameLayout there, so both sheets expose
   * the back control with one type.
   */
  @NonNull
  public final FrameLayout addStudentBack;

  @NonNull
  public final LinearLayout addStudentBody;

  @NonNull
  public final FrameLayout addStudentClose;

  @NonNull
  public final TextView addStudentConfirm;

  @NonNull
  public final LinearLayout addStudentEmpty;

  @NonNull
  public final TextView addStudentEmptyText;

  @NonNull
  public final LinearLayout addStudentHeader;

  /**
   * The only EditText here. The binding holds the reference, and the text the user types stays in
   * the view.
   */
  @NonNull
  public final EditText addStudentKeyword;

  @NonNull
  public final FrameLayout addStudentKeywordClear;

  /**
   * No adapter is set on this ListView here; whatever fills it must set one after binding.
   */
  @NonNull
  public final ListView addStudentList;

  @NonNull
  public final TextView addStudentMessage;

  @NonNull
  public final FrameLayout addStudentResult;

  /**
   * Here add_student_search is a TextView, while the method sheet binds the same ID as a
   * LinearLayout; each binding casts only within its own layout.
   */
  @NonNull
  public final TextView addStudentSearch;

  @NonNull
  public final LinearLayout addStudentSearchRow;

  /**
   * The fifteen parameters come in the same order as the call in bind. Swapping two of the same
   * type would still compile but bind the wrong views.
   */
  private SheetAddClassStudentSearchBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout addStudentBack, @NonNull LinearLayout addStudentBody,
      @NonNull FrameLayout addStudentClose, @NonNull TextView addStudentConfirm,
      @NonNull LinearLayout addStudentEmpty, @NonNull TextView addStudentEmptyText,
      @NonNull LinearLayout addStudentHeader, @NonNull EditText addStudentKeyword,
      @NonNull FrameLayout addStudentKeywordClear, @NonNull ListView addStudentList,
      @NonNull TextView addStudentMessage, @NonNull FrameLayout addStudentResult,
      @NonNull TextView addStudentSearch, @NonNull LinearLayout addStudentSearchRow) {
    this.rootView = rootView;
    this.addStudentBack = addStudentBack;
    this.addStudentBody = addStudentBody;
    this.addStudentClose = addStudentClose;
    this.addStudentConfirm = addStudentConfirm;
    this.addStudentEmpty = addStudentEmpty;
    this.addStudentEmptyText = addStudentEmptyText;
    this.addStudentHeader = addStudentHeader;
    this.addStudentKeyword = addStudentKeyword;
    this.addStudentKeywordClear = addStudentKeywordClear;
    this.addStudentList = addStudentList;
    this.addStudentMessage = addStudentMessage;
    this.addStudentResult = addStudentResult;
    this.addStudentSearch = addStudentSearch;
    this.addStudentSearchRow = addStudentSearchRow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // The FrameLayout returned here is the root that was passed to bind, not a new view.
    return rootView;
  }

  @NonNull
  public static SheetAddClassStudentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetAddClassStudentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root. attachToParent then decides
    // whether to add it by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.sheet_add_class_student_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetAddClassStudentSearchBinding bind(@NonNull View rootView) {
    // A missing child view records its ID and breaks out to the error below.
    int id;
    missingId: {
      // Checks run in declaration order. If add_student_keyword and add_student_list are both
      // absent, the chain stops at add_student_keyword and never looks for later IDs.
      FrameLayout addStudentBack = ViewBindings.findChildViewById(rootView, R.id.add_student_back);
      if (addStudentBack == null) {
        id = R.id.add_student_back;
        break missingId;
      }
      LinearLayout addStudentBody = ViewBindings.findChildViewById(rootView, R.id.add_student_body);
      if (addStudentBody == null) {
        id = R.id.add_student_body;
        break missingId;
      }
      FrameLayout addStudentClose = ViewBindings.findChildViewById(rootView, R.id.add_student_close);
      if (addStudentClose == null) {
        id = R.id.add_student_close;
        break missingId;
      }
      TextView addStudentConfirm = ViewBindings.findChildViewById(rootView, R.id.add_student_confirm);
      if (addStudentConfirm == null) {
        id = R.id.add_student_confirm;
        break missingId;
      }
      LinearLayout addStudentEmpty = ViewBindings.findChildViewById(rootView, R.id.add_student_empty);
      if (addStudentEmpty == null) {
        id = R.id.add_student_empty;
        break missingId;
      }
      TextView addStudentEmptyText = ViewBindings.findChildViewById(rootView, R.id.add_student_empty_text);
      if (addStudentEmptyText == null) {
        id = R.id.add_student_empty_text;
        break missingId;
      }
      LinearLayout addStudentHeader = ViewBindings.findChildViewById(rootView, R.id.add_student_header);
      if (addStudentHeader == null) {
        id = R.id.add_student_header;
        break missingId;
      }
      // The view is found by ID and cast to EditText by the assignment, so a different widget
      // under this ID throws ClassCastException rather than NullPointerException.
      EditText addStudentKeyword = ViewBindings.findChildViewById(rootView, R.id.add_student_keyword);
      if (addStudentKeyword == null) {
        id = R.id.add_student_keyword;
        break missingId;
      }
      FrameLayout addStudentKeywordClear = ViewBindings.findChildViewById(rootView, R.id.add_student_keyword_clear);
      if (addStudentKeywordClear == null) {
        id = R.id.add_student_keyword_clear;
        break missingId;
      }
      ListView addStudentList = ViewBindings.findChildViewById(rootView, R.id.add_student_list);
      if (addStudentList == null) {
        id = R.id.add_student_list;
        break missingId;
      }
      TextView addStudentMessage = ViewBindings.findChildViewById(rootView, R.id.add_student_message);
      if (addStudentMessage == null) {
        id = R.id.add_student_message;
        break missingId;
      }
      FrameLayout addStudentResult = ViewBindings.findChildViewById(rootView, R.id.add_student_result);
      if (addStudentResult == null) {
        id = R.id.add_student_result;
        break missingId;
      }
      TextView addStudentSearch = ViewBindings.findChildViewById(rootView, R.id.add_student_search);
      if (addStudentSearch == null) {
        id = R.id.add_student_search;
        break missingId;
      }
      LinearLayout addStudentSearchRow = ViewBindings.findChildViewById(rootView, R.id.add_student_search_row);
      if (addStudentSearchRow == null) {
        id = R.id.add_student_search_row;
        break missingId;
      }
      // Reached only when all fourteen lookups returned non-null, so every field of the new
      // binding is set.
      return new SheetAddClassStudentSearchBinding((FrameLayout) rootView, addStudentBack,
          addStudentBody, addStudentClose, addStudentConfirm, addStudentEmpty, addStudentEmptyText,
          addStudentHeader, addStudentKeyword, addStudentKeywordClear, addStudentList,
          addStudentMessage, addStudentResult, addStudentSearch, addStudentSearchRow);
    }
    // id holds the ID whose lookup failed, which is the first missing one in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
