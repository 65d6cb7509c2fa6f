/*
 * Binds an already inflated CardView layout holding an image and two shimmer placeholders. bind
 * checks six child views in a fixed order, keeps three of them as fields and throws if any of the
 * six is absent.
 */
package lm.app.rideviewcompanion.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import lm.app.rideviewcompanion.R;

public final class ShimmerIncidentBinding implements ViewBinding {
    @NonNull
    public final CardView rootView;

    @NonNull
    public final ImageView image;
    @NonNull
    public final ShimmerFrameLayout firstShimmerLayout;
    @NonNull
    public final ShimmerFrameLayout secondShimmerLayout;
    public ShimmerIncidentBinding(@NonNull CardView rootView, @NonNull ImageView image, @NonNull ShimmerFrameLayout firstShimmerLayout, @NonNull ShimmerFrameLayout secondShimmerLayout) {
        this.rootView = rootView;
        this.image = image;
        this.firstShimmerLayout = firstShimmerLayout;
        this.secondShimmerLayout = secondShimmerLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Each lookup first writes its id into iD, so when a check fails iD still holds the failing id
     * and the final exception names that resource. For example, if shimmer_layout is found but
     * shimmer_layout2 is not, iD is R.id.shimmer_layout2 when the throw is reached.
     */
    @NonNull
    public static ShimmerIncidentBinding bind(@NonNull View rootView) {
        // required child view that is not kept as a field
        int iD = 2131362242;
        // Only existence is checked here; the found view is not stored.
        if (ViewBindings.findChildViewById(rootView, iD) != null) {
            iD = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, iD);
            if (image != null) {
                iD = R.id.shimmer_layout;
                ShimmerFrameLayout firstShimmerLayout = ViewBindings.findChildViewById(rootView, iD);
                if (firstShimmerLayout != null) {
                    iD = R.id.shimmer_layout2;
                    ShimmerFrameLayout secondShimmerLayout = ViewBindings.findChildViewById(rootView, iD);
                    if (secondShimmerLayout != null) {
                        iD = R.id.text;
                        // text and text2 must be present for binding to succeed, but like the
                        // first check they are only tested, not kept.
                        if (ViewBindings.findChildViewById(rootView, iD) != null) {
                            iD = R.id.text2;
                            if (ViewBindings.findChildViewById(rootView, iD) != null) {
                                // The cast assumes the root is a CardView, so any other root type
                                // throws ClassCastException even after all six checks pass.
                                return new ShimmerIncidentBinding((CardView) rootView, image, firstShimmerLayout, secondShimmerLayout);
                            }
                        }
                    }
                }
            }
        }
        // Reached by falling out of any failed nested check; getResourceName turns iD into its
        // package:type/name form for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(iD)));
    }
}
