/*
 * Holds typed references to the children of the dialog_add_class_student layout. These are a
 * search row with a keyword EditText, its clear button and a search text; a ListView of results;
 * an empty-state container and its text; a message text; a footer with cancel and confirm; and a
 * close button. inflate builds the tree and calls bind. bind resolves all twelve children by id in
 * declaration order and constructs the binding only when every one exists. The root LinearLayout
 * itself is reached only through getRoot.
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

public final class DialogAddClassStudentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addStudentCancel;

  @NonNull
  public final FrameLayout addStudentClose;

  @NonNull
  public final TextView addStudentConfirm;

  /**
   * The container and its text are bound separately, so a caller can switch the empty state's
   * visibility and change its wording independently.
   */
  @NonNull
  public final LinearLayout addStudentEmpty;

  @NonNull
  public final TextView addStudentEmptyText;

  @NonNull
  public final LinearLayout addStudentFooter;

  @NonNull
  public final EditText addStudentKeyword;

  @NonNull
  public final FrameLayout addStudentKeywordClear;

  /**
   * A plain ListView; the binding sets no adapter, so rows appear only after a caller supplies
   * one.
   */
  @NonNull
  public final ListView addStudentList;

  @NonNull
  public final TextView addStudentMessage;

  @NonNull
  public final TextView addStudentSearch;

  @NonNull
  public final LinearLayout addStudentSearchRow;

  /**
   * Reached only from bind, so each field is non-null for the life of the instance.
   */
  private DialogAddClassStudentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addStudentCancel, @NonNull FrameLayout addStudentClose,
      @NonNull TextView addStudentConfirm, @NonNull LinearLayout addStudentEmpty,
      @NonNull TextView addStudentEmptyText, @NonNull LinearLayout addStudentFooter,
      @NonNull EditText addStudentKeyword, @NonNull FrameLayout addStudentKeywordClear,
      @NonNull ListView addStudentList, @NonNull TextView addStudentMessage,
      @NonNull TextView addStudentSearch, @NonNull LinearLayout addStudentSearchRow) {
    this.rootView = rootView;
    this.addStudentCancel = addStudentCancel;
    this.addStudentClose = addStudentClose;
    this.addStudentConfirm = addStudentConfirm;
    this.addStudentEmpty = addStudentEmpty;
    this.addStudentEmptyText = addStudentEmptyText;
    this.addStudentFooter = addStudentFooter;
    this.addStudentKeyword = addStudentKeyword;
    this.addStudentKeywordClear = addStudentKeywordClear;
    this.addStudentList = addStudentList;
    this.addStudentMessage = addStudentMessage;
    this.addStudentSearch = addStudentSearch;
    this.addStudentSearchRow = addStudentSearchRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root is left detached and without container layout params until the
   * caller adds it.
   */
  @NonNull
  public static DialogAddClassStudentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddClassStudentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return this layout's root rather than the parent, which bind needs;
    // a supplied parent still lends its layout params. If attachToParent is true, parent must not
    // be null, since addView is called on it.
    View root = inflater.inflate(R.layout.dialog_add_class_student, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddClassStudentBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup, so after a break it identifies the view that was
    // missing and feeds the message below.
    int id;
    // With twelve checks, only the first failure in this order is reported. For example, a layout
    // lacking both add_student_keyword and add_student_search_row throws for add_student_keyword.
    missingId: {
      id = R.id.add_student_cancel;
      TextView addStudentCancel = ViewBindings.findChildViewById(rootView, id);
      if (addStudentCancel == null) {
        break missingId;
      }

      id = R.id.add_student_close;
      FrameLayout addStudentClose = ViewBindings.findChildViewById(rootView, id);
      if (addStudentClose == null) {
        break missingId;
      }

      id = R.id.add_student_confirm;
      TextView addStudentConfirm = ViewBindings.findChildViewById(rootView, id);
      if (addStudentConfirm == null) {
        break missingId;
      }

      id = R.id.add_student_empty;
      LinearLayout addStudentEmpty = ViewBindings.findChildViewById(rootView, id);
      if (addStudentEmpty == null) {
        break missingId;
      }

      id = R.id.add_student_empty_text;
      TextView addStudentEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (addStudentEmptyText == null) {
        break missingId;
      }

      id = R.id.add_student_footer;
      LinearLayout addStudentFooter = ViewBindings.findChildViewById(rootView, id);
      if (addStudentFooter == null) {
        break missingId;
      }

      id = R.id.add_student_keyword;
      EditText addStudentKeyword = ViewBindings.findChildViewById(rootView, id);
      if (addStudentKeyword == null) {
        break missingId;
      }

      id = R.id.add_student_keyword_clear;
      FrameLayout addStudentKeywordClear = ViewBindings.findChildViewById(rootView, id);
      if (addStudentKeywordClear == null) {
        break missingId;
      }

      id = R.id.add_student_list;
      ListView addStudentList = ViewBindings.findChildViewById(rootView, id);
      if (addStudentList == null) {
        break missingId;
      }

      id = R.id.add_student_message;
      TextView addStudentMessage = ViewBindings.findChildViewById(rootView, id);
      if (addStudentMessage == null) {
        break missingId;
      }

      id = R.id.add_student_search;
      TextView addStudentSearch = ViewBindings.findChildViewById(rootView, id);
      if (addStudentSearch == null) {
        break missingId;
      }

      id = R.id.add_student_search_row;
      LinearLayout addStudentSearchRow = ViewBindings.findChildViewById(rootView, id);
      if (addStudentSearchRow == null) {
        break missingId;
      }

      // The root cast to LinearLayout runs only after all lookups pass, so a missing child is
      // reported before any ClassCastException from a root of another type.
      return new DialogAddClassStudentBinding((LinearLayout) rootView, addStudentCancel,
          addStudentClose, addStudentConfirm, addStudentEmpty, addStudentEmptyText,
          addStudentFooter, addStudentKeyword, addStudentKeywordClear, addStudentList,
          addStudentMessage, addStudentSearch, addStudentSearchRow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
