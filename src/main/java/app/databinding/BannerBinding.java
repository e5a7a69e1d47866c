/*
 * Binds the banner layout: a ConstraintLayout background holding a close button, a message text
 * and two guidelines, with a FrameLayout as root. inflate builds the tree and passes it to bind,
 * which requires all five children and throws with the resource name of the first missing one. The
 * root is exposed both as rootView and as container.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BannerBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final ConstraintLayout background;

  public final AppCompatImageView closeButton;

  public final Guideline leftGuideline;

  public final AppCompatTextView messageView;

  public final Guideline rightGuideline;

  /**
   * The root FrameLayout itself, so rootView and container refer to one object.
   */
  public final FrameLayout container;

  public BannerBinding(FrameLayout rootView, ConstraintLayout background,
      AppCompatImageView closeButton, Guideline leftGuideline,
      AppCompatTextView messageView, Guideline rightGuideline,
      FrameLayout container) {
    this.rootView = rootView;
    this.background = background;
    this.closeButton = closeButton;
    this.leftGuideline = leftGuideline;
    this.messageView = messageView;
    this.rightGuideline = rightGuideline;
    this.container = container;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static BannerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflation with attach set to false only takes layout params from parent; the view is
    // attached below when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in a fixed order: background, close button, left guideline, message, right
   * guideline. The first null breaks out with id still set to that view's id, so later views are
   * not searched.
   */
  public static BannerBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.background;
      ConstraintLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.close_button;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.left_guideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.message;
      AppCompatTextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.right_guideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      // This cast runs only after all five lookups succeed; a root that is not a FrameLayout
      // throws ClassCastException rather than the missing-view error.
      FrameLayout container = (FrameLayout) rootView;

      return new BannerBinding((FrameLayout) rootView, background, closeButton, leftGuideline,
          messageView, rightGuideline, container);
    }
    // id here is the id of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
