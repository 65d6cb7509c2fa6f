/*
 * Binds a duration picker whose root is a MaterialCardView holding an icon, three RelativeLayout
 * rows named short, medium and long, and a TextView label for each. inflate reads
 * R.layout.framgment_select_duration and passes the tree to bind. bind requires seven children in
 * a fixed order and throws on the first one absent. getRoot returns the card.
 */
package lm.app.rideviewcompanion.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import lm.app.rideviewcompanion.R;

public final class FramgmentSelectDurationBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final RelativeLayout shortLayout;

  @NonNull
  public final RelativeLayout mediumLayout;

  @NonNull
  public final RelativeLayout longLayout;

  @NonNull
  public final TextView shortLabel;

  @NonNull
  public final TextView mediumLabel;

  @NonNull
  public final TextView longLabel;

  /**
   * The bind call fills these parameters by position. The three layouts share a type and so do the
   * three labels, so a swapped pair compiles but connects the wrong row.
   */
  public FramgmentSelectDurationBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView iconImage, @NonNull RelativeLayout shortLayout,
      @NonNull RelativeLayout mediumLayout, @NonNull RelativeLayout longLayout,
      @NonNull TextView shortLabel, @NonNull TextView mediumLabel, @NonNull TextView longLabel) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.shortLayout = shortLayout;
    this.mediumLayout = mediumLayout;
    this.longLayout = longLayout;
    this.shortLabel = shortLabel;
    this.mediumLabel = mediumLabel;
    this.longLabel = longLabel;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static FramgmentSelectDurationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the card is not attached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FramgmentSelectDurationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout parameters only; the single addView below needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.framgment_select_duration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FramgmentSelectDurationBinding bind(@NonNull View rootView) {
    int id;
    // The lookups go icon, layouts, then labels. For example, if shortLabel and longLabel are both
    // missing, only shortLabel is reported.
    missingId: {
      id = R.id.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }
      id = R.id.shortLayout;
      RelativeLayout shortLayout = ViewBindings.findChildViewById(rootView, id);
      if (shortLayout == null) {
        break missingId;
      }
      id = R.id.mediumLayout;
      RelativeLayout mediumLayout = ViewBindings.findChildViewById(rootView, id);
      if (mediumLayout == null) {
        break missingId;
      }
      id = R.id.longLayout;
      RelativeLayout longLayout = ViewBindings.findChildViewById(rootView, id);
      if (longLayout == null) {
        break missingId;
      }
      id = R.id.shortLabel;
      TextView shortLabel = ViewBindings.findChildViewById(rootView, id);
      if (shortLabel == null) {
        break missingId;
      }
      id = R.id.mediumLabel;
      TextView mediumLabel = ViewBindings.findChildViewById(rootView, id);
      if (mediumLabel == null) {
        break missingId;
      }
      id = R.id.longLabel;
      TextView longLabel = ViewBindings.findChildViewById(rootView, id);
      if (longLabel == null) {
        break missingId;
      }
      // The cast requires the layout root to be a MaterialCardView, otherwise it throws
      // ClassCastException.
      return new FramgmentSelectDurationBinding((MaterialCardView) rootView, iconImage, shortLayout, mediumLayout, longLayout, shortLabel, mediumLabel, longLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
