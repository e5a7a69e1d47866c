/*
 * Binds the up-next layout. bind looks up the background image, item container and title under the
 * root and returns a binding only when all three exist; otherwise it throws, naming the first
 * missing id. inflate creates the layout and delegates to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.farmjournalradio.my.farm.radio.R;

/**
 * Binding for up_next: the recommendations shown when playback ends.
 */
public final class UpNextBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final ImageView backgroundImage;

  public final LinearLayout itemsContainer;

  public final TextView title;

  public UpNextBinding(FrameLayout rootView, ImageView backgroundImage,
      LinearLayout itemsContainer, TextView title) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.itemsContainer = itemsContainer;
    this.title = title;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static UpNextBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflation is done detached, so the layout's own root is returned even when it is attached;
    // parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.up_next, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UpNextBinding bind(View rootView) {
    int id;
    // Example: with background_image present and items_container missing, title is never looked up
    // and the exception names items_container.
    missingId: {
      id = R.id.background_image;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.items_container;
      LinearLayout itemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemsContainer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws.
      return new UpNextBinding((FrameLayout) rootView, backgroundImage, itemsContainer, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
