package lm.app.rideviewcompanion.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

/**
 * The button is itself the root, so getRoot and button refer to the same view.
 */
public final class ItemTagBinding implements ViewBinding {
    @NonNull
    public final MaterialButton button;

    public ItemTagBinding(@NonNull MaterialButton button) {
        this.button = button;
    }

    @Override
    @NonNull
    public View getRoot() {
        return button;
    }
}
