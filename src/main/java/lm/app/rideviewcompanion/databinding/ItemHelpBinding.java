/*
 * Implements ViewBinding with no view fields; getRoot returns null, so it offers no view to
 * attach.
 */
package lm.app.rideviewcompanion.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemHelpBinding implements ViewBinding {
  @Override
  @NonNull
  public final View getRoot() {
    return null;
  }

}
