package lm.app.rideviewcompanion.databinding;

import android.view.View;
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

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.button.MaterialButton;

/**
 * Binding for the incident details layout, including a PlayerView, an AspectRatioFrameLayout and a
 * comment list.
 */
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
   * This field is nullable, like subtitleText and locationText. These three may be absent, so
   * callers must null-check them before use.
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

  @Nullable
  public final TextView subtitleText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView timeText;

  @Nullable
  public final TextView locationText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView detailText;

  /**
   * Several arguments share a type, such as the ImageView and TextView groups and the two Button
   * pairs. Their order must match the field assignments, because the compiler cannot catch a swap
   * within one type.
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
      @NonNull TextView detailText) {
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
  }

  /**
   * Returns the outer ConstraintLayout, not contentLayout.
   */
  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

}
