package lm.app.rideviewcompanion.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

/**
 * Overlay binding whose root is held only as a View. Both texts are AppCompatTextView.
 */
public final class ImagecaptureOverlayViewBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView hintText;

  /**
   * titleText and hintText share a type, so their order here decides which text lands where.
   */
  public ImagecaptureOverlayViewBinding(@NonNull View rootView,
      @NonNull AppCompatTextView titleText, @NonNull AppCompatTextView hintText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.hintText = hintText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

}
