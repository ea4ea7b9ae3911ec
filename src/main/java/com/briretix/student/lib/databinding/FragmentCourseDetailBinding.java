/*
 * Binds a layout with a LinearLayout root to typed fields for a RecyclerView, a TextView, an inner
 * LinearLayout and a StateLayout. The inflate methods create the tree and end in bind. bind can
 * also wrap a tree built elsewhere. A missing child makes bind throw rather than return a partly
 * filled holder.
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

import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.briretix.student.lib.R;

public final class FragmentCourseDetailBinding implements ViewBinding {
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

  private FragmentCourseDetailBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView courseList, @NonNull TextView courseNum,
      @NonNull LinearLayout downloadLayout, @NonNull StateLayout emptyLayout) {
    this.rootView = rootView;
    this.courseList = courseList;
    this.courseNum = courseNum;
    this.downloadLayout = downloadLayout;
    this.emptyLayout = emptyLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCourseDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCourseDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the inflater returns the layout root rather than parent.
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_course_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCourseDetailBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.course_list;
      // The view's type comes from the assignment, so a view of another class with this ID throws
      // ClassCastException instead of being reported as missing.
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

      // Only reached after all four views were found; the cast fails with ClassCastException if
      // rootView is not a LinearLayout.
      return new FragmentCourseDetailBinding((LinearLayout) rootView, courseList, courseNum,
          downloadLayout, emptyLayout);
    }
    // id names the lookup that broke out. For example, it is R.id.download_layout if course_list
    // and course_num were found, and getResourceName turns it into a readable qualified name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
