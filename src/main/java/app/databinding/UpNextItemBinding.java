/*
 * Binds one up-next card layout. bind finds the card frame, countdown text, image, metadata and
 * title among the root's descendants, and returns a binding only if all five exist. inflate
 * creates the layout and hands its root to bind.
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
 * Binding for up_next_item: one card of the up-next list.
 */
public final class UpNextItemBinding implements ViewBinding {
  public final LinearLayout rootView;

  /**
   * Found by id inside the root and never the root itself, since the lookup skips the root.
   */
  public final FrameLayout card;

  public final TextView countDownText;

  public final ImageView imageContent;

  public final TextView textMetadata;

  public final TextView textTitle;

  public UpNextItemBinding(LinearLayout rootView, FrameLayout card, TextView countDownText,
      ImageView imageContent, TextView textMetadata, TextView textTitle) {
    this.rootView = rootView;
    this.card = card;
    this.countDownText = countDownText;
    this.imageContent = imageContent;
    this.textMetadata = textMetadata;
    this.textTitle = textTitle;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static UpNextItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so that bind receives the card's own root; when attachToParent is true,
    // parent must be non-null and gets the root added.
    View root = inflater.inflate(R.layout.up_next_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UpNextItemBinding bind(View rootView) {
    int id;
    // Example: with card and count_down_text found but image_content missing, control leaves the
    // block with id at image_content, and the thrown message names it.
    missingId: {
      id = R.id.card;
      FrameLayout card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.count_down_text;
      TextView countDownText = ViewBindings.findChildViewById(rootView, id);
      if (countDownText == null) {
        break missingId;
      }

      id = R.id.image_content;
      ImageView imageContent = ViewBindings.findChildViewById(rootView, id);
      if (imageContent == null) {
        break missingId;
      }

      id = R.id.text_metadata;
      TextView textMetadata = ViewBindings.findChildViewById(rootView, id);
      if (textMetadata == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout; this cast throws otherwise.
      return new UpNextItemBinding((LinearLayout) rootView, card, countDownText, imageContent,
          textMetadata, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
