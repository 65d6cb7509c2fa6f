package lm.app.rideviewcompanion.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Binding for the driver image screen: a list of images plus a shimmer placeholder, both fixed at
 * construction.
 */
public final class FragmentDriverImageBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RecyclerView imageList;

  @NonNull
  public final ShimmerFrameLayout shimmerImages;

  /**
   * Only stores the views. Callers must supply them already found in the layout.
   */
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

}
