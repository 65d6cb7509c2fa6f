/*
 * Binds one incident row, rooted at a ConstraintLayout, for a list. The two-argument inflate both
 * builds the row from R.layout.item_all_incidents and checks twelve child IDs itself. It then maps
 * eleven of the found views onto fields whose names differ from the IDs. The three-argument
 * inflate builds through that method and adds the row to the parent only on request.
 */
package lm.app.rideviewcompanion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import lm.app.rideviewcompanion.R;

public final class ItemAllIncidentsBinding implements ViewBinding {
  /**
   * This is the binding's root; getRoot returns it.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView ivIncident;

  @NonNull
  public final ImageView btnPlay;

  @NonNull
  public final ShapeableImageView ivLoader;

  @NonNull
  public final ImageView ivCoachingCompleted;

  @NonNull
  public final RelativeLayout rlContainer;

  @NonNull
  public final RelativeLayout rlPlaceholder;

  @NonNull
  public final RelativeLayout lPriority;

  @NonNull
  public final TextView tvIncidentTitle;

  @NonNull
  public final TextView tvIncidentDate;

  @NonNull
  public final TextView tvPriority;

  @NonNull
  public final TextView tvNoMedia;

  public ItemAllIncidentsBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ImageView ivIncident, @NonNull ImageView btnPlay,
      @NonNull ShapeableImageView ivLoader, @NonNull ImageView ivCoachingCompleted,
      @NonNull RelativeLayout rlContainer, @NonNull RelativeLayout rlPlaceholder,
      @NonNull RelativeLayout lPriority, @NonNull TextView tvIncidentTitle,
      @NonNull TextView tvIncidentDate, @NonNull TextView tvPriority, @NonNull TextView tvNoMedia) {
    this.rootLayout = rootLayout;
    this.ivIncident = ivIncident;
    this.btnPlay = btnPlay;
    this.ivLoader = ivLoader;
    this.ivCoachingCompleted = ivCoachingCompleted;
    this.rlContainer = rlContainer;
    this.rlPlaceholder = rlPlaceholder;
    this.lPriority = lPriority;
    this.tvIncidentTitle = tvIncidentTitle;
    this.tvIncidentDate = tvIncidentDate;
    this.tvPriority = tvPriority;
    this.tvNoMedia = tvNoMedia;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ItemAllIncidentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // The parent supplies layout parameters only; the row is never attached here.
    View root = inflater.inflate(R.layout.item_all_incidents, parent, false);
    int id;
    missingId: {
      // The fields are filled by position, so this view becomes ivIncident, playIcon becomes
      // btnPlay, avatarImage becomes ivLoader and statusIcon becomes ivCoachingCompleted.
      id = R.id.thumbnailImage;
      ImageView thumbnailImage = ViewBindings.findChildViewById(root, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      // Required child that is checked but not kept in the binding
      id = R.id.itemContainer;
      // A failure here still throws, and the message names itemContainer.
      if (ViewBindings.findChildViewById(root, id) == null) {
        break missingId;
      }

      id = R.id.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(root, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.avatarImage;
      ShapeableImageView avatarImage = ViewBindings.findChildViewById(root, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      ImageView statusIcon = ViewBindings.findChildViewById(root, id);
      if (statusIcon == null) {
        break missingId;
      }

      // topLayout, middleLayout and bottomLayout become rlContainer, rlPlaceholder and lPriority
      // in that order.
      id = R.id.topLayout;
      RelativeLayout topLayout = ViewBindings.findChildViewById(root, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.middleLayout;
      RelativeLayout middleLayout = ViewBindings.findChildViewById(root, id);
      if (middleLayout == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(root, id);
      if (bottomLayout == null) {
        break missingId;
      }

      // titleText, dateText, timeText and locationText become tvIncidentTitle, tvIncidentDate,
      // tvPriority and tvNoMedia.
      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(root, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(root, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(root, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.locationText;
      TextView locationText = ViewBindings.findChildViewById(root, id);
      if (locationText == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. The argument order here is the only link
      // between IDs and fields.
      return new ItemAllIncidentsBinding((ConstraintLayout) root, thumbnailImage, playIcon,
          avatarImage, statusIcon, topLayout, middleLayout, bottomLayout, titleText, dateText,
          timeText, locationText);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemAllIncidentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is built and checked first; it is added only afterwards, and attachToParent true
    // with a null parent throws at addView.
    ItemAllIncidentsBinding binding = inflate(inflater, parent);
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }
}
