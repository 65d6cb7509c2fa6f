package lm.app.rideviewcompanion.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

/**
 * The root is a MaterialCardView, so getRoot yields the card itself rather than a layout around
 * it.
 */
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
   * The short, medium and long layouts and labels come in matching pairs. Swapping same-typed
   * arguments here would compile but mislabel the options.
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

}
