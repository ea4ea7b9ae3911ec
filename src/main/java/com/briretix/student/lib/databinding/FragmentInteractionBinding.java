/*
 * Ties the fragment_interaction layout's seven views to typed final fields: inflate expands the
 * layout without attaching and passes the root to bind, which finds each view by id in a fixed
 * order and either builds the binding or throws naming the first id not found. As the fields are
 * set only in the private constructor, which bind calls after every lookup succeeds, none of them
 * is null in a finished binding.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.briretix.student.lib.R;
import com.briretix.student.lib.liveclass.fastlive.view.BottomActionView;

/** Binding of layout fragment_interaction (written by hand like the generated ones). */
public final class FragmentInteractionBinding implements ViewBinding {
  /**
   * The layout root, cast to LinearLayout in bind; another root type fails there with a
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomActionView bavTools;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final TextView inputLength;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final RecyclerView rvMessage;

  @NonNull
  public final TextView tvSend;

  @NonNull
  public final TextView tvTimer;

  /**
   * Private; bind is its only caller.
   */
  private FragmentInteractionBinding(@NonNull LinearLayout rootView, @NonNull BottomActionView bavTools, @NonNull EditText etInput, @NonNull TextView inputLength, @NonNull ImageView ivMore, @NonNull RecyclerView rvMessage, @NonNull TextView tvSend, @NonNull TextView tvTimer) {
    this.rootView = rootView;
    this.bavTools = bavTools;
    this.etInput = etInput;
    this.inputLength = inputLength;
    this.ivMore = ivMore;
    this.rvMessage = rvMessage;
    this.tvSend = tvSend;
    this.tvTimer = tvTimer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInteractionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root's layout params are not resolved against one, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInteractionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater, so the view returned is the layout's root and not the
    // parent.
    View root = inflater.inflate(R.layout.fragment_interaction, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInteractionBinding bind(@NonNull View rootView) {
    // The last id tried; the throw below names it.
    int id;
    // Breaking out of this block skips the constructor and goes straight to the throw.
    missingId: {
      id = R.id.bav_tools;
      // Looks only among the descendants of rootView, so an id on the root itself is not found.
      BottomActionView bavTools = ViewBindings.findChildViewById(rootView, id);
      if (bavTools == null) {
        break missingId;
      }

      id = R.id.et_input;
      EditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.input_length;
      TextView inputLength = ViewBindings.findChildViewById(rootView, id);
      if (inputLength == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.rv_message;
      RecyclerView rvMessage = ViewBindings.findChildViewById(rootView, id);
      if (rvMessage == null) {
        break missingId;
      }

      id = R.id.tv_send;
      TextView tvSend = ViewBindings.findChildViewById(rootView, id);
      if (tvSend == null) {
        break missingId;
      }

      id = R.id.tv_timer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      // Reached only when all seven lookups found their views.
      return new FragmentInteractionBinding((LinearLayout) rootView, bavTools, etInput, inputLength, ivMore, rvMessage, tvSend, tvTimer);
    }
    // For example a missing tv_timer is reported by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers are not made to catch it; a layout lacking any of these ids fails on
    // every bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
