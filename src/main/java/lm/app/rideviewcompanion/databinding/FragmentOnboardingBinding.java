/*
 * Binds an onboarding page whose ConstraintLayout root holds an image and two text views. inflate
 * reads R.layout.fragment_onboarding and hands the result to bind. bind requires all three
 * children in order and throws naming the first one missing.
 */
package lm.app.rideviewcompanion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lm.app.rideviewcompanion.R;

public final class FragmentOnboardingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView illustrationImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  public FragmentOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView illustrationImage, @NonNull TextView titleText,
      @NonNull TextView descriptionText) {
    this.rootView = rootView;
    this.illustrationImage = illustrationImage;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the only inflate here: it uses no parent, so the root gets no container layout
    // parameters and is never attached by this class.
    return bind(inflater.inflate(R.layout.fragment_onboarding, null, false));
  }

  @NonNull
  public static FragmentOnboardingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.illustrationImage;
      ImageView illustrationImage = ViewBindings.findChildViewById(rootView, id);
      if (illustrationImage == null) {
        break missingId;
      }

      // The titleText field comes from the tvTitle ID.
      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The descriptionText field comes from the tvSubTitle ID.
      id = R.id.tvSubTitle;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      return new FragmentOnboardingBinding((ConstraintLayout) rootView, illustrationImage,
          titleText, descriptionText);
    }
    // id holds the ID of the lookup that failed, so the message names that view.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
