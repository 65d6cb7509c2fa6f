package lm.app.rideviewcompanion.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.daasuu.bl.BubbleLayout;

/**
 * Comment row whose root is a BubbleLayout. authorText and messageText share a type, so their
 * argument order matters.
 */
public final class ItemCommentMainBinding implements ViewBinding {
  @NonNull
  public final BubbleLayout rootView;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final TextView messageText;

  public ItemCommentMainBinding(@NonNull BubbleLayout rootView, @NonNull TextView authorText,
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
