/*
 * Inflates the item_previewimage layout and wraps its RelativeLayout root with two image views and
 * a shimmer layout found inside it. inflate looks the children up one after another and throws an
 * exception naming the first one it cannot find.
 */
package lm.app.rideviewcompanion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import lm.app.rideviewcompanion.R;

public final class ItemPreviewimageBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageView firstImage;
    @NonNull
    public final ImageView secondImage;
    @NonNull
    public final ShimmerFrameLayout shimmerLayout;
    /**
     * Stores the views as given without checking them; inflate is the path that confirms each one
     * exists before calling this.
     */
    public ItemPreviewimageBinding(@NonNull RelativeLayout rootView, @NonNull ImageView firstImage, @NonNull ImageView secondImage, @NonNull ShimmerFrameLayout shimmerLayout) {
        this.rootView = rootView;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.shimmerLayout = shimmerLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPreviewimageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // attachToRoot is false, so the inflated root is returned rather than parent, and the
        // caller must add it to a container; a non-null parent still lets the inflater build
        // layout params for the root.
        View root = inflater.inflate(R.layout.item_previewimage, parent, false);
        // iD is reassigned before each lookup, so after a failed check it holds the id that was
        // not found. For example, if first_image is found but second_image is not, iD is
        // R.id.second_image when the throw is reached.
        int iD = R.id.first_image;
        ImageView firstImage = ViewBindings.findChildViewById(root, iD);
        if (firstImage != null) {
            iD = R.id.second_image;
            ImageView secondImage = ViewBindings.findChildViewById(root, iD);
            if (secondImage != null) {
                iD = R.id.shimmerLayout;
                ShimmerFrameLayout shimmerLayout = ViewBindings.findChildViewById(root, iD);
                if (shimmerLayout != null) {
                    // The cast requires the layout's root to be a RelativeLayout.
                    return new ItemPreviewimageBinding((RelativeLayout) root, firstImage, secondImage, shimmerLayout);
                }
            }
        }
        // Reached when any lookup returns null; getResourceName turns iD into its
        // package:type/name form for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(iD)));
    }
}
