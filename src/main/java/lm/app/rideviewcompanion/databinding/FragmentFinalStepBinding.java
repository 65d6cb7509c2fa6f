/*
 * Wraps a RelativeLayout-rooted layout with four buttons, an error card with its text, a
 * LinearLayout, a list and a description text. inflate reads R.layout.fragment_final_step and
 * passes the tree to bind. bind checks nine child IDs in a fixed order and throws on the first one
 * that is absent. Otherwise it stores every view, and getRoot returns the root.
 */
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
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import lm.app.rideviewcompanion.R;

public final class FragmentFinalStepBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final Button btnSaveDetail;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final Button finishButton;

  @NonNull
  public final CardView layoutError;

  @NonNull
  public final LinearLayout lenroll;

  @NonNull
  public final RecyclerView stepList;

  @NonNull
  public final TextView txtErrortext;

  @NonNull
  public final TextView descriptionText;

  /**
   * The bind call fills these parameters by position. Four parameters are Buttons and two are
   * TextViews, so reordering either the parameters or that call compiles but puts a view in the
   * wrong field.
   */
  public FragmentFinalStepBinding(@NonNull RelativeLayout rootView, @NonNull Button nextButton,
      @NonNull Button btnSaveDetail, @NonNull Button skipButton, @NonNull Button finishButton,
      @NonNull CardView layoutError, @NonNull LinearLayout lenroll,
      @NonNull RecyclerView stepList, @NonNull TextView txtErrortext,
      @NonNull TextView descriptionText) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.btnSaveDetail = btnSaveDetail;
    this.skipButton = skipButton;
    this.finishButton = finishButton;
    this.layoutError = layoutError;
    this.lenroll = lenroll;
    this.stepList = stepList;
    this.txtErrortext = txtErrortext;
    this.descriptionText = descriptionText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFinalStepBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFinalStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching happens below, once, and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_final_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * skipButton is the layout's btnTryAgain, stepList its rvPreviewImage and descriptionText its textDescription.
   */
  @NonNull
  public static FragmentFinalStepBinding bind(@NonNull View rootView) {
    int id;
    // The checks run in field order. For example, if both btnSaveDetail and finishButton are
    // missing, btnSaveDetail is reached first, so the exception names only that view.
    missingId: {
      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }
      id = R.id.btnSaveDetail;
      Button btnSaveDetail = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveDetail == null) {
        break missingId;
      }
      id = R.id.btnTryAgain;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }
      id = R.id.finishButton;
      Button finishButton = ViewBindings.findChildViewById(rootView, id);
      if (finishButton == null) {
        break missingId;
      }
      id = R.id.layoutError;
      CardView layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }
      id = R.id.lenroll;
      LinearLayout lenroll = ViewBindings.findChildViewById(rootView, id);
      if (lenroll == null) {
        break missingId;
      }
      id = R.id.rvPreviewImage;
      RecyclerView stepList = ViewBindings.findChildViewById(rootView, id);
      if (stepList == null) {
        break missingId;
      }
      id = R.id.txtErrortext;
      TextView txtErrortext = ViewBindings.findChildViewById(rootView, id);
      if (txtErrortext == null) {
        break missingId;
      }
      // This is the last required lookup; the binding is built only after all nine lookups
      // succeed.
      id = R.id.textDescription;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }
      // The cast requires the layout root to be a RelativeLayout, otherwise it throws
      // ClassCastException.
      return new FragmentFinalStepBinding((RelativeLayout) rootView, nextButton, btnSaveDetail, skipButton, finishButton, layoutError, lenroll, stepList, txtErrortext, descriptionText);
    }
    // id still holds the ID of the lookup that failed, so the text names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
