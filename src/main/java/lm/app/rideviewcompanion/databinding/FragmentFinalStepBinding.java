package lm.app.rideviewcompanion.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the final step layout with four buttons, a card and a step list. All references are
 * final and non-null.
 */
public final class FragmentFinalStepBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final Button backButton;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final Button finishButton;

  @NonNull
  public final CardView cardContainer;

  @NonNull
  public final LinearLayout stepsLayout;

  @NonNull
  public final RecyclerView stepList;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  /**
   * Stores views in parameter order. Swapping two Button arguments would compile but wire the
   * wrong buttons, since all four share one type.
   */
  public FragmentFinalStepBinding(@NonNull RelativeLayout rootView, @NonNull Button nextButton,
      @NonNull Button backButton, @NonNull Button skipButton, @NonNull Button finishButton,
      @NonNull CardView cardContainer, @NonNull LinearLayout stepsLayout,
      @NonNull RecyclerView stepList, @NonNull TextView titleText,
      @NonNull TextView descriptionText) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.backButton = backButton;
    this.skipButton = skipButton;
    this.finishButton = finishButton;
    this.cardContainer = cardContainer;
    this.stepsLayout = stepsLayout;
    this.stepList = stepList;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

}
