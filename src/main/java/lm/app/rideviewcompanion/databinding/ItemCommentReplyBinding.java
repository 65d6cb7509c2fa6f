package lm.app.rideviewcompanion.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Reply row with the same two text fields as the main comment row, but rooted in a plain
 * RelativeLayout.
 */
public final class ItemCommentReplyBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final TextView messageText;

  public ItemCommentReplyBinding(@NonNull RelativeLayout rootView, @NonNull TextView authorText,
      @NonNull TextView messageText) {
    this.rootView = rootView;
    this.authorText = authorText;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

}
