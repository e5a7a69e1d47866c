/*
 * Binds a card layout with a header, message, price, period and divider to typed fields. The
 * one-argument inflate delegates with no parent. Both inflate paths then hand the root to bind,
 * which checks the five children in a fixed order and throws on the first one missing. When all
 * are found, it wraps them with the root cast to ConstraintLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class IapCardviewBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final View divider;

  public final TextView textHeader;

  public final TextView textMessage;

  public final TextView textPeriod;

  public final TextView textPrice;

  public IapCardviewBinding(ConstraintLayout rootView, View divider,
      TextView textHeader, TextView textMessage, TextView textPeriod,
      TextView textPrice) {
    this.rootView = rootView;
    this.divider = divider;
    this.textHeader = textHeader;
    this.textMessage = textMessage;
    this.textPeriod = textPeriod;
    this.textPrice = textPrice;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no parent to build layout params from, so the root's
   * layout attributes in the XML are ignored until the card is added to a container.
   */
  public static IapCardviewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static IapCardviewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but not attaching keeps the parent's layout params on the root.
    // Attaching happens by hand below, so bind gets the card root either way.
    View root = inflater.inflate(R.layout.iap_cardview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static IapCardviewBinding bind(View rootView) {
    // Leaves the block when a required view is missing.
    int id;
    missingId: {
      id = R.id.divider;
      // The divider stays a plain View, so no cast is done and a view of any type with this ID
      // passes.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.text_header;
      TextView textHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textHeader == null) {
        break missingId;
      }

      id = R.id.text_message;
      TextView textMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.text_period;
      TextView textPeriod = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textPeriod == null) {
        break missingId;
      }

      // This is the last required lookup. With two IDs missing, the earlier one in this order is
      // the one reported.
      id = R.id.text_price;
      TextView textPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textPrice == null) {
        break missingId;
      }

      // The root is cast only after every child exists, so a wrong root type throws
      // ClassCastException here instead of the missing-view exception.
      return new IapCardviewBinding((ConstraintLayout) rootView, divider, textHeader, textMessage,
          textPeriod, textPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
