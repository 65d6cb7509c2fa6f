/*
 * Binds the views of the fragment_comment layout to typed fields. inflate builds the layout, adds
 * it to the parent if asked, and passes the root to bind. bind looks up each required child by id
 * and builds the binding only when all seven are found. The first child that is missing stops the
 * lookup and raises an exception that names its resource.
 */
package lm.app.rideviewcompanion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;

import lm.app.rideviewcompanion.R;

/**
 * Binding for fragment_comment: the comment list, its empty card, the input row and the coaching buttons.
 */
public final class FragmentCommentBinding implements ViewBinding {
  /**
   * The layout's root view, which getRoot returns. bind casts the view it is given to
   * RelativeLayout, so the root of fragment_comment must be a RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CardView cardNoComment;

  @NonNull
  public final RecyclerView rvComments;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final EditText etComment;

  @NonNull
  public final ImageView ivSend;

  @NonNull
  public final MaterialButton btnCompletedCoaching;

  @NonNull
  public final MaterialButton btnMaxLimit;

  /**
   * Takes views that have already been found. Callers normally get an instance through inflate or
   * bind, which find the views first.
   */
  public FragmentCommentBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView cardNoComment,
      @NonNull RecyclerView rvComments,
      @NonNull ProgressBar progressBar,
      @NonNull EditText etComment,
      @NonNull ImageView ivSend,
      @NonNull MaterialButton btnCompletedCoaching,
      @NonNull MaterialButton btnMaxLimit) {
    this.rootView = rootView;
    this.cardNoComment = cardNoComment;
    this.rvComments = rvComments;
    this.progressBar = progressBar;
    this.etComment = etComment;
    this.ivSend = ivSend;
    this.btnCompletedCoaching = btnCompletedCoaching;
    this.btnMaxLimit = btnMaxLimit;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root of the layout gets no layout params from a parent, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates without attaching. This makes the inflater return the layout's own root
    // rather than the parent, and bind needs that root.
    View root = inflater.inflate(R.layout.fragment_comment, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this line throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommentBinding bind(@NonNull View rootView) {
    // Holds the id being looked up. After a break it still names the view that was not found, and
    // the throw below reports it.
    int id;
    // A labeled block: any failed lookup breaks out to the single throw after it. The views are
    // checked in layout order, so only the first missing one is reported.
    missingId: {
      id = R.id.cardNoComment;
      CardView cardNoComment = ViewBindings.findChildViewById(rootView, id);
      if (cardNoComment == null) {
        break missingId;
      }
      id = R.id.rvComments;
      RecyclerView rvComments = ViewBindings.findChildViewById(rootView, id);
      if (rvComments == null) {
        break missingId;
      }
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      id = R.id.etComment;
      EditText etComment = ViewBindings.findChildViewById(rootView, id);
      if (etComment == null) {
        break missingId;
      }
      id = R.id.ivSend;
      ImageView ivSend = ViewBindings.findChildViewById(rootView, id);
      if (ivSend == null) {
        break missingId;
      }
      id = R.id.btnCompletedCoaching;
      MaterialButton btnCompletedCoaching = ViewBindings.findChildViewById(rootView, id);
      if (btnCompletedCoaching == null) {
        break missingId;
      }
      id = R.id.btnMaxLimit;
      MaterialButton btnMaxLimit = ViewBindings.findChildViewById(rootView, id);
      if (btnMaxLimit == null) {
        break missingId;
      }
      // Reached only when every child was found. If the root is not a RelativeLayout, this cast
      // throws a ClassCastException instead.
      return new FragmentCommentBinding((RelativeLayout) rootView, cardNoComment, rvComments, progressBar, etComment, ivSend, btnCompletedCoaching, btnMaxLimit);
    }
    // getResourceName returns the full name in the form package:id/entry, for example one ending
    // in id/rvComments.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails at bind time with this message. It never yields a binding with a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
