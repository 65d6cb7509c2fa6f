/*
 * Binds a comment item whose root is a BubbleLayout from the com.daasuu.bl library and which holds
 * two text views. inflate reads R.layout.item_comment_main and passes the tree to bind. bind
 * requires both children and throws naming the first one that is missing.
 */
package lm.app.rideviewcompanion.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.daasuu.bl.BubbleLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import lm.app.rideviewcompanion.R;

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

  @NonNull
  public static ItemCommentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the bubble is not attached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommentMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout parameters only; addView runs once below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_comment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * authorText is the layout's tvCommentTitle and messageText its tvIncidentDate.
   */
  @NonNull
  public static ItemCommentMainBinding bind(@NonNull View rootView) {
    int id;
    // tvCommentTitle is checked first, so if both children are absent the message names
    // tvCommentTitle.
    missingId: {
      id = R.id.tvCommentTitle;
      TextView authorText = ViewBindings.findChildViewById(rootView, id);
      if (authorText == null) {
        break missingId;
      }
      id = R.id.tvIncidentDate;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }
      // The cast requires a BubbleLayout root, otherwise it throws ClassCastException.
      return new ItemCommentMainBinding((BubbleLayout) rootView, authorText, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
