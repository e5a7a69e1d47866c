/*
 * Binds the binge-watching next-item layout. inflate creates the view tree, and bind looks up the
 * countdown, image, next button, metadata and title by id, returning a binding only when all five
 * exist. The fields carry no nullability annotations, yet a binding made by bind never holds a
 * null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.farmjournalradio.my.farm.radio.R;

/**
 * Binding for binge_watching_item: the next item of the binge-watching overlay with its button.
 */
public final class BingeWatchingItemBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final TextView countdownText;

  public final ImageView imageContent;

  public final Button nextButton;

  public final TextView textMetadata;

  public final TextView textTitle;

  public BingeWatchingItemBinding(LinearLayout rootView, TextView countdownText,
      ImageView imageContent, Button nextButton, TextView textMetadata, TextView textTitle) {
    this.rootView = rootView;
    this.countdownText = countdownText;
    this.imageContent = imageContent;
    this.nextButton = nextButton;
    this.textMetadata = textMetadata;
    this.textTitle = textTitle;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static BingeWatchingItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated detached and only added to parent afterwards, so the root returned is
    // the item itself; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.binge_watching_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BingeWatchingItemBinding bind(View rootView) {
    int id;
    // Lookups run in field order and stop at the first miss. For example, with countdown_text and
    // image_content present but next_button missing, the exception names next_button and the last
    // two ids are never searched.
    missingId: {
      id = R.id.countdown_text;
      TextView countdownText = ViewBindings.findChildViewById(rootView, id);
      if (countdownText == null) {
        break missingId;
      }

      id = R.id.image_content;
      ImageView imageContent = ViewBindings.findChildViewById(rootView, id);
      if (imageContent == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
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

      // The root must be a LinearLayout; any other root type makes this cast throw a
      // ClassCastException.
      return new BingeWatchingItemBinding((LinearLayout) rootView, countdownText, imageContent,
          nextButton, textMetadata, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
