/*
 * Binds the QR code item layout: an optional button, a QR image view, a text and a title under a
 * ConstraintLayout root. inflate builds the tree and bind resolves the four children. The image,
 * text and title are required, and a missing one makes bind throw with its resource name. The
 * button field may be null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class QrCodeItemBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  /**
   * Null when the layout lacks this button; the other three child fields are non-null after bind
   * returns.
   */
  public final AppCompatButton button;

  public final AppCompatImageView qrCodeView;

  public final TextView textView;

  public final TextView titleView;

  public QrCodeItemBinding(ConstraintLayout rootView, AppCompatButton button,
      AppCompatImageView qrCodeView, TextView textView,
      TextView titleView) {
    this.rootView = rootView;
    this.button = button;
    this.qrCodeView = qrCodeView;
    this.textView = textView;
    this.titleView = titleView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static QrCodeItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is added to parent only when attachToParent is true, so parent must be non-null in
    // that case.
    View root = inflater.inflate(R.layout.more_item_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static QrCodeItemBinding bind(View rootView) {
    int id;
    missingId: {
      // The button is optional in this layout
      id = R.id.button;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, id);

      // The optional lookup never breaks, so id is overwritten here before the first required
      // check, and an error always names a required view.
      id = R.id.qrImageView;
      AppCompatImageView qrCodeView = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeView == null) {
        break missingId;
      }

      id = R.id.text;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The cast runs after every required view was found; a root of another type throws
      // ClassCastException.
      return new QrCodeItemBinding((ConstraintLayout) rootView, button, qrCodeView, textView,
          titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
