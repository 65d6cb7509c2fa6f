/*
 * Binds two AppCompatTextViews of an image capture overlay. Unlike the other inflate methods here,
 * inflate adds the layout into the given parent and then binds the parent itself. The binding's
 * root is therefore the parent view, and both text views are found among its children.
 */
package lm.app.rideviewcompanion.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import lm.app.rideviewcompanion.R;

public final class ImagecaptureOverlayViewBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView hintText;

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

  @NonNull
  public static ImagecaptureOverlayViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // With a non-null parent, this two-argument inflate attaches the layout's views to parent, so
    // parent must not be null.
    inflater.inflate(R.layout.imagecapture_overlay_view, parent);
    // The lookups run across the children of parent after the new views have been added.
    return bind(parent);
  }

  @NonNull
  public static ImagecaptureOverlayViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.titleText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }
      id = R.id.hintText;
      AppCompatTextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }
      // No cast is made, so rootView can be any View type.
      return new ImagecaptureOverlayViewBinding(rootView, titleText, hintText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
