/*
 * Binds a reply item with a RelativeLayout root and two text views. It looks up the same two IDs
 * as the main comment item but casts the root differently. inflate reads
 * R.layout.item_comment_reply and passes the tree to bind, which throws if either child is absent.
 */
package lm.app.rideviewcompanion.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import lm.app.rideviewcompanion.R;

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

  @NonNull
  public static ItemCommentReplyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is not attached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommentReplyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout parameters only; addView runs once below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_comment_reply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * authorText is the layout's tvCommentTitle and messageText its tvIncidentDate.
   */
  @NonNull
  public static ItemCommentReplyBinding bind(@NonNull View rootView) {
    int id;
    // tvCommentTitle is checked first; if it is absent, tvIncidentDate is never looked up.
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
      // The cast requires a RelativeLayout root, so this layout cannot share the BubbleLayout root
      // of the main comment item.
      return new ItemCommentReplyBinding((RelativeLayout) rootView, authorText, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
