/*
 * Binding whose root is the public ConstraintLayout field rootView; getRoot simply returns
 * whatever has been stored in that field.
 */
package lm.app.rideviewcompanion.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemLegendBinding implements ViewBinding {
    @NonNull
    public ConstraintLayout rootView;

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
