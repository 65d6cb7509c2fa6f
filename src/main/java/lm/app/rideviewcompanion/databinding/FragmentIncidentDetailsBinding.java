/*
 * Binds the incident detail layout, rooted at a ConstraintLayout, which holds buttons, images, an
 * ExoPlayer PlayerView inside an AspectRatioFrameLayout, a ProgressBar, a RecyclerView and several
 * text views. inflate reads R.layout.fragment_incident_details and hands the tree to bind. bind
 * requires twenty child IDs and looks up three more as optional. A missing required view throws; a
 * missing optional one leaves its field null. getRoot returns the ConstraintLayout.
 */
package lm.app.rideviewcompanion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.button.MaterialButton;

import lm.app.rideviewcompanion.R;

public final class FragmentIncidentDetailsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button shareButton;

  @NonNull
  public final MaterialButton playButton;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final CardView infoCard;

  @NonNull
  public final AspectRatioFrameLayout videoContainer;

  @NonNull
  public final ImageView thumbnailImage;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final ImageView iconImage;

  /**
   * May be null when the layout has no extraLayout view, so callers must check before use.
   */
  @Nullable
  public final LinearLayout extraLayout;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final RecyclerView commentList;

  @NonNull
  public final TextView titleText;

  /**
   * Like extraLayout, this is null when the layout has no subtitleText view.
   */
  @Nullable
  public final TextView subtitleText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView timeText;

  /**
   * This is null when the layout has no locationText view.
   */
  @Nullable
  public final TextView locationText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final TextView tvSource;

  /**
   * The bind call fills these twenty-three parameters by position. Eight are TextViews, three are
   * ImageViews and two are MaterialButtons, so a reordering compiles silently but misroutes views.
   */
  public FragmentIncidentDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button shareButton, @NonNull MaterialButton playButton, @NonNull Button deleteButton,
      @NonNull MaterialButton saveButton, @NonNull CardView infoCard,
      @NonNull AspectRatioFrameLayout videoContainer, @NonNull ImageView thumbnailImage,
      @NonNull ImageView avatarImage, @NonNull ImageView iconImage,
      @Nullable LinearLayout extraLayout, @NonNull PlayerView playerView,
      @NonNull ProgressBar loadingBar, @NonNull RelativeLayout contentLayout,
      @NonNull RecyclerView commentList, @NonNull TextView titleText,
      @Nullable TextView subtitleText, @NonNull TextView dateText, @NonNull TextView timeText,
      @Nullable TextView locationText, @NonNull TextView descriptionText,
      @NonNull TextView detailText, @NonNull TextView tvSource) {
    this.rootView = rootView;
    this.shareButton = shareButton;
    this.playButton = playButton;
    this.deleteButton = deleteButton;
    this.saveButton = saveButton;
    this.infoCard = infoCard;
    this.videoContainer = videoContainer;
    this.thumbnailImage = thumbnailImage;
    this.avatarImage = avatarImage;
    this.iconImage = iconImage;
    this.extraLayout = extraLayout;
    this.playerView = playerView;
    this.loadingBar = loadingBar;
    this.contentLayout = contentLayout;
    this.commentList = commentList;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.dateText = dateText;
    this.timeText = timeText;
    this.locationText = locationText;
    this.descriptionText = descriptionText;
    this.detailText = detailText;
    this.tvSource = tvSource;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /**
   * This is the only inflate here; callers must pass the parent and attach arguments explicitly,
   * even if they are null and false.
   */
  @NonNull
  public static FragmentIncidentDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; adding happens once below and needs a non-null
    // parent if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_incident_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * loadingBar is the layout's progressBar.
   */
  @NonNull
  public static FragmentIncidentDetailsBinding bind(@NonNull View rootView) {
    int id;
    // A break from this block jumps straight to the exception, with id holding the required view
    // that was not found.
    missingId: {
      id = R.id.shareButton;
      Button shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }
      id = R.id.playButton;
      MaterialButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }
      id = R.id.deleteButton;
      Button deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }
      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }
      id = R.id.infoCard;
      CardView infoCard = ViewBindings.findChildViewById(rootView, id);
      if (infoCard == null) {
        break missingId;
      }
      id = R.id.videoContainer;
      AspectRatioFrameLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }
      id = R.id.thumbnailImage;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }
      id = R.id.avatarImage;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }
      id = R.id.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }
      // An optional lookup passes its ID directly and never breaks. id still holds iconImage's ID,
      // but the next required step reassigns it before any break, so error messages stay accurate.
      LinearLayout extraLayout = ViewBindings.findChildViewById(rootView, R.id.extraLayout);
      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }
      // The loadingBar field comes from the progressBar ID.
      id = R.id.progressBar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }
      id = R.id.contentLayout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }
      id = R.id.commentList;
      RecyclerView commentList = ViewBindings.findChildViewById(rootView, id);
      if (commentList == null) {
        break missingId;
      }
      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }
      // subtitleText is optional: a null result is kept in the field without an error.
      TextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.subtitleText);
      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }
      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }
      // locationText is optional: a null result is kept in the field without an error.
      TextView locationText = ViewBindings.findChildViewById(rootView, R.id.locationText);
      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }
      id = R.id.detailText;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }
      // tvSource is the last required view; reaching past this check means all twenty required
      // views exist.
      id = R.id.tvSource;
      TextView tvSource = ViewBindings.findChildViewById(rootView, id);
      if (tvSource == null) {
        break missingId;
      }
      // The cast requires a ConstraintLayout root, otherwise it throws ClassCastException. The
      // argument order must match the constructor's parameter order.
      return new FragmentIncidentDetailsBinding((ConstraintLayout) rootView, shareButton,
          playButton, deleteButton, saveButton, infoCard, videoContainer, thumbnailImage,
          avatarImage, iconImage, extraLayout, playerView, loadingBar, contentLayout, commentList,
          titleText, subtitleText, dateText, timeText, locationText, descriptionText, detailText,
          tvSource);
    }
    // For example, a layout without dateText produces a message ending in id/dateText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
