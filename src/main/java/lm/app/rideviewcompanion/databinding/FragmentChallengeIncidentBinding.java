/*
 * Builds typed view access for the challenge incident layout. inflate creates the tree and bind
 * resolves the no-data card, the list and the shimmer include, whose view gets its own binding.
 * The first required view that is absent stops bind with an exception naming its resource.
 */
package lm.app.rideviewcompanion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lm.app.rideviewcompanion.R;

/**
 * Binding for fragment_challenge_incident: the no-data card, the incident list and the included shimmer placeholder.
 */
public final class FragmentChallengeIncidentBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CardView cardNoData;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final ShimmerIncidentBinding shimmerIncident;

  public FragmentChallengeIncidentBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView cardNoData,
      @NonNull RecyclerView rvItems,
      @NonNull ShimmerIncidentBinding shimmerIncident) {
    this.rootView = rootView;
    this.cardNoData = cardNoData;
    this.rvItems = rvItems;
    this.shimmerIncident = shimmerIncident;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChallengeIncidentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChallengeIncidentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params of that parent's
    // type; attaching happens separately below.
    View root = inflater.inflate(R.layout.fragment_challenge_incident, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChallengeIncidentBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the throw reports the first missing view; with the card and
    // list present but shimmer_incident absent, the message names shimmer_incident.
    int id;
    missingId: {
      id = R.id.card_no_data;
      CardView cardNoData = ViewBindings.findChildViewById(rootView, id);
      if (cardNoData == null) {
        break missingId;
      }
      id = R.id.rvItems;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }
      id = R.id.shimmer_incident;
      // The include's id is looked up as a plain View; the nested binding is created from it only
      // after the null check.
      View shimmerIncidentView = ViewBindings.findChildViewById(rootView, id);
      if (shimmerIncidentView == null) {
        break missingId;
      }
      ShimmerIncidentBinding shimmerIncident = ShimmerIncidentBinding.bind(shimmerIncidentView);
      // The cast requires the layout's root element to be a RelativeLayout.
      return new FragmentChallengeIncidentBinding((RelativeLayout) rootView, cardNoData, rvItems, shimmerIncident);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
