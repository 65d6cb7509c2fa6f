/*
 * Binds a layout whose RelativeLayout root holds a RecyclerView and a ShimmerFrameLayout. inflate
 * builds the tree from R.layout.fragment_driver_image and passes it to bind, which looks up both
 * children by ID. bind throws if either child is absent; otherwise the binding keeps the two
 * children and the root.
 */
package lm.app.rideviewcompanion.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.facebook.shimmer.ShimmerFrameLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import lm.app.rideviewcompanion.R;

public final class FragmentDriverImageBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RecyclerView imageList;

  @NonNull
  public final ShimmerFrameLayout shimmerImages;

  public FragmentDriverImageBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView imageList, @NonNull ShimmerFrameLayout shimmerImages) {
    this.rootView = rootView;
    this.imageList = imageList;
    this.shimmerImages = shimmerImages;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDriverImageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDriverImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent with attach false lets the parent supply layout parameters, while adding
    // happens only below and only when asked. attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.fragment_driver_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * imageList is the layout's rvPreviewImage and shimmerImages its shimmerpreview.
   */
  @NonNull
  public static FragmentDriverImageBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID in id, so a break leaves id naming the first missing view
    // and the message below reports exactly that one.
    missingId: {
      id = R.id.rvPreviewImage;
      RecyclerView imageList = ViewBindings.findChildViewById(rootView, id);
      if (imageList == null) {
        break missingId;
      }
      id = R.id.shimmerpreview;
      ShimmerFrameLayout shimmerImages = ViewBindings.findChildViewById(rootView, id);
      if (shimmerImages == null) {
        break missingId;
      }
      // The cast assumes the layout's root is a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new FragmentDriverImageBinding((RelativeLayout) rootView, imageList, shimmerImages);
    }
    // getResourceName turns the int ID into a readable name of the form package:id/entry for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
