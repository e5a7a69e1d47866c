/*
 * Binds the selection list item layout: a required radio group and a title that may be absent. The
 * root is kept as a plain View, so no cast takes place. bind throws only when the radio group is
 * missing, naming its id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SelectionListItemBinding implements ViewBinding {
  public final View rootView;

  public final RadioGroup radioGroup;

  /**
   * Null when the layout has no title view; check before use.
   */
  public final TextView titleView;

  public SelectionListItemBinding(View rootView, RadioGroup radioGroup,
      TextView titleView) {
    this.rootView = rootView;
    this.radioGroup = radioGroup;
    this.titleView = titleView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static SelectionListItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params during inflation and receives the root only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.more_item_selectionlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SelectionListItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.radio_group;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      // The title is optional in this layout
      id = R.id.title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);

      // The title lookup never breaks, so a missing radio group is the only case that reaches the
      // throw.
      return new SelectionListItemBinding(rootView, radioGroup, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
