/*
 * Binds the markdown item layout: a required text view and a title that may be absent. The root is
 * kept as a plain View, so bind accepts a root of any type. Only a missing text view makes bind
 * throw, naming its id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MarkdownItemBinding implements ViewBinding {
  public final View rootView;

  public final TextView textView;

  /**
   * Null when the layout has no view with this id, so check before use.
   */
  public final TextView titleView;

  public MarkdownItemBinding(View rootView, TextView textView,
      TextView titleView) {
    this.rootView = rootView;
    this.textView = textView;
    this.titleView = titleView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static MarkdownItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root is added to parent only when attachToParent is true, which then requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.more_item_markdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MarkdownItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.text;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The title is optional in this layout
      id = R.id.title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);

      // No cast is made, so unlike bindings with a typed root this step cannot throw
      // ClassCastException.
      return new MarkdownItemBinding(rootView, textView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
