/*
 * Binds a layout with a LinearLayout root to four typed views and two nested bindings for included
 * layouts. bind checks the plain views first, then finds each included root and delegates to that
 * layout's own bind. Any missing ID, in this layout or inside an included one, ends the process
 * with an exception, so callers get either a full holder or none.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.databinding.IncludeHeaderBinding;
import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.briretix.student.lib.R;

public final class FragmentCourseTaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView courseList;

  @NonNull
  public final TextView courseNum;

  @NonNull
  public final LinearLayout downloadLayout;

  @NonNull
  public final StateLayout emptyLayout;

  @NonNull
  public final LayoutAllMasteredBinding emptyPage;

  @NonNull
  public final IncludeHeaderBinding head;

  private FragmentCourseTaskBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView courseList, @NonNull TextView courseNum,
      @NonNull LinearLayout downloadLayout, @NonNull StateLayout emptyLayout,
      @NonNull LayoutAllMasteredBinding emptyPage, @NonNull IncludeHeaderBinding head) {
    this.rootView = rootView;
    this.courseList = courseList;
    this.courseNum = courseNum;
    this.downloadLayout = downloadLayout;
    this.emptyLayout = emptyLayout;
    this.emptyPage = emptyPage;
    this.head = head;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCourseTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCourseTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the layout root that bind expects. A
    // null parent with attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.fragment_course_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCourseTaskBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.course_list;
      RecyclerView courseList = ViewBindings.findChildViewById(rootView, id);
      if (courseList == null) {
        break missingId;
      }

      id = R.id.course_num;
      TextView courseNum = ViewBindings.findChildViewById(rootView, id);
      if (courseNum == null) {
        break missingId;
      }

      id = R.id.download_layout;
      LinearLayout downloadLayout = ViewBindings.findChildViewById(rootView, id);
      if (downloadLayout == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      StateLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.empty_page;
      // Looked up as plain View because the ID marks the root of an included layout; its typed
      // children come from the nested bind below.
      View emptyPage = ViewBindings.findChildViewById(rootView, id);
      if (emptyPage == null) {
        break missingId;
      }
      // The nested bind checks the included layout's own children. If one is missing, it throws
      // with that inner ID before head is ever searched.
      LayoutAllMasteredBinding binding_emptyPage = LayoutAllMasteredBinding.bind(emptyPage);

      id = R.id.head;
      View head = ViewBindings.findChildViewById(rootView, id);
      if (head == null) {
        break missingId;
      }
      // Runs last, so a fault in this included layout is only reported once everything earlier was
      // found.
      IncludeHeaderBinding binding_head = IncludeHeaderBinding.bind(head);

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new FragmentCourseTaskBinding((LinearLayout) rootView, courseList, courseNum,
          downloadLayout, emptyLayout, binding_emptyPage, binding_head);
    }
    // id is the outer ID that was not found; inner IDs missing from the included layouts are
    // reported by their own bind methods instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
