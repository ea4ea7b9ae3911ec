/*
 * Binds the add_score_view layout to typed fields. inflate builds the view tree, and bind finds
 * the score text and the image inside it, keeping the LinearLayout root. bind checks each required
 * child in turn and throws a NullPointerException naming the first missing ID, so a layout lacking
 * either view fails when it is bound rather than at a later use.
 */
package cn.briretix.yxt.commonui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.briretix.yxt.commonui.R;

/** Binding of layout add_score_view (written by hand like the generated ones). */
public final class AddScoreViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addScoreTvScore;

  @NonNull
  public final ImageView scoreImage;

  private AddScoreViewBinding(@NonNull LinearLayout rootView, @NonNull TextView addScoreTvScore,
      @NonNull ImageView scoreImage) {
    this.rootView = rootView;
    this.addScoreTvScore = addScoreTvScore;
    this.scoreImage = scoreImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddScoreViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attachToParent false and added by hand afterwards, so inflate
    // returns the layout's own root for bind to cast to LinearLayout; attaching here would return
    // the parent instead. With attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.add_score_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddScoreViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.add_score_tv_score;
      TextView addScoreTvScore = ViewBindings.findChildViewById(rootView, id);
      if (addScoreTvScore == null) {
        break missingId;
      }
      id = R.id.score_image;
      ImageView scoreImage = ViewBindings.findChildViewById(rootView, id);
      if (scoreImage == null) {
        break missingId;
      }
      return new AddScoreViewBinding((LinearLayout) rootView, addScoreTvScore, scoreImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
