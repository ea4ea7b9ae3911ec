/*
 * Gives typed access to the views of R.layout.fragment_question_class: a search area, search
 * history, a pull-to-refresh list and a StateLayout. llAskQa, llQaType, tvAllQa, tvCancel, tvQaed
 * and tvUnqa are optional: bind accepts a layout that lacks them and leaves those fields null.
 * Callers get an instance from inflate or bind and must null-check the optional fields before use.
 * The other fields are always set once construction succeeds.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretix.student.lib.R;

public final class FragmentQuestionClassBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cbOnlyFollowUp;

  @NonNull
  public final ConstraintLayout clSearch;

  @NonNull
  public final ConstraintLayout clSearchFunction;

  @NonNull
  public final ConstraintLayout clSearchHistory;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageView ivHistoryClear;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final ImageView ivSearchDel;

  @Nullable
  public final LinearLayout llAskQa;

  @Nullable
  public final LinearLayout llQaType;

  @NonNull
  public final PullToRefreshListView lvQa;

  @NonNull
  public final RecyclerView rvSearch;

  @NonNull
  public final StateLayout slError;

  @Nullable
  public final TextView tvAllQa;

  @Nullable
  public final TextView tvCancel;

  @NonNull
  public final TextView tvHistory;

  @Nullable
  public final TextView tvQaed;

  @Nullable
  public final TextView tvUnqa;

  private FragmentQuestionClassBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox cbOnlyFollowUp, @NonNull ConstraintLayout clSearch,
      @NonNull ConstraintLayout clSearchFunction, @NonNull ConstraintLayout clSearchHistory,
      @NonNull EditText etSearch, @NonNull ImageView ivHistoryClear, @NonNull ImageView ivSearch,
      @NonNull ImageView ivSearchDel, @Nullable LinearLayout llAskQa,
      @Nullable LinearLayout llQaType, @NonNull PullToRefreshListView lvQa,
      @NonNull RecyclerView rvSearch, @NonNull StateLayout slError, @Nullable TextView tvAllQa,
      @Nullable TextView tvCancel, @NonNull TextView tvHistory, @Nullable TextView tvQaed,
      @Nullable TextView tvUnqa) {
    this.rootView = rootView;
    this.cbOnlyFollowUp = cbOnlyFollowUp;
    this.clSearch = clSearch;
    this.clSearchFunction = clSearchFunction;
    this.clSearchHistory = clSearchHistory;
    this.etSearch = etSearch;
    this.ivHistoryClear = ivHistoryClear;
    this.ivSearch = ivSearch;
    this.ivSearchDel = ivSearchDel;
    this.llAskQa = llAskQa;
    this.llQaType = llQaType;
    this.lvQa = lvQa;
    this.rvSearch = rvSearch;
    this.slError = slError;
    this.tvAllQa = tvAllQa;
    this.tvCancel = tvCancel;
    this.tvHistory = tvHistory;
    this.tvQaed = tvQaed;
    this.tvUnqa = tvUnqa;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuestionClassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuestionClassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the result is the layout root rather than the parent, then attaches
    // it only if asked; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_question_class, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuestionClassBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.cb_only_follow_up;
      CheckBox cbOnlyFollowUp = ViewBindings.findChildViewById(rootView, id);
      if (cbOnlyFollowUp == null) {
        break missingId;
      }

      id = R.id.cl_search;
      ConstraintLayout clSearch = ViewBindings.findChildViewById(rootView, id);
      if (clSearch == null) {
        break missingId;
      }

      id = R.id.cl_search_function;
      ConstraintLayout clSearchFunction = ViewBindings.findChildViewById(rootView, id);
      if (clSearchFunction == null) {
        break missingId;
      }

      id = R.id.cl_search_history;
      ConstraintLayout clSearchHistory = ViewBindings.findChildViewById(rootView, id);
      if (clSearchHistory == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.iv_history_clear;
      ImageView ivHistoryClear = ViewBindings.findChildViewById(rootView, id);
      if (ivHistoryClear == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.iv_search_del;
      ImageView ivSearchDel = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchDel == null) {
        break missingId;
      }

      // No null check: llAskQa and llQaType are optional, so a missing one just yields a null
      // field and binding carries on.
      LinearLayout llAskQa = ViewBindings.findChildViewById(rootView, R.id.ll_ask_qa);
      LinearLayout llQaType = ViewBindings.findChildViewById(rootView, R.id.ll_qa_type);
      // Required lookups resume here; from this point a failure reports lv_qa or a later id, never
      // anything checked earlier.
      id = R.id.lv_qa;
      PullToRefreshListView lvQa = ViewBindings.findChildViewById(rootView, id);
      if (lvQa == null) {
        break missingId;
      }

      id = R.id.rv_search;
      RecyclerView rvSearch = ViewBindings.findChildViewById(rootView, id);
      if (rvSearch == null) {
        break missingId;
      }

      id = R.id.sl_error;
      StateLayout slError = ViewBindings.findChildViewById(rootView, id);
      if (slError == null) {
        break missingId;
      }

      // Optional like llAskQa; tv_all_qa and tv_cancel may be absent without error.
      TextView tvAllQa = ViewBindings.findChildViewById(rootView, R.id.tv_all_qa);
      TextView tvCancel = ViewBindings.findChildViewById(rootView, R.id.tv_cancel);
      id = R.id.tv_history;
      TextView tvHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvHistory == null) {
        break missingId;
      }

      // The last two optional lookups. Once they run, every required view has already been found,
      // so construction cannot fail for a missing view.
      TextView tvQaed = ViewBindings.findChildViewById(rootView, R.id.tv_qaed);
      TextView tvUnqa = ViewBindings.findChildViewById(rootView, R.id.tv_unqa);

      // The optional references go in exactly as found, possibly null, matching the @Nullable
      // fields.
      return new FragmentQuestionClassBinding((ConstraintLayout) rootView, cbOnlyFollowUp,
          clSearch, clSearchFunction, clSearchHistory, etSearch, ivHistoryClear, ivSearch,
          ivSearchDel, llAskQa, llQaType, lvQa, rvSearch, slError, tvAllQa, tvCancel, tvHistory,
          tvQaed, tvUnqa);
    }
    // id always holds a required view that failed, never an optional one, because optional lookups
    // never write it; getResourceName gives its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
