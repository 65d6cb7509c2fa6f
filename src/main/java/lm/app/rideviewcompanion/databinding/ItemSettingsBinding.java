/*
 * Implements ViewBinding with no views or factory methods; getRoot returns null instead of a view.
 */
package lm.app.rideviewcompanion.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemSettingsBinding implements ViewBinding {

    @NonNull
    @Override
    public View getRoot() {
        return null;
    }
}
