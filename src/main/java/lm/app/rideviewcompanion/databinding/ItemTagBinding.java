/*
 * Wraps the item_tag layout, whose root is itself a MaterialButton, so the button is both the only
 * field and the root view.
 */
package lm.app.rideviewcompanion.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import lm.app.rideviewcompanion.R;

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

    @NonNull
    public static ItemTagBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, returning a detached button.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTagBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with false so the returned view is the button itself, then attaches it
        // by hand; when attachToParent is true, parent must be non-null because addView is called
        // on it.
        View root = inflater.inflate(R.layout.item_tag, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTagBinding bind(@NonNull View rootView) {
        // No child lookups happen; the cast throws ClassCastException if rootView is not a
        // MaterialButton.
        return new ItemTagBinding((MaterialButton) rootView);
    }
}
