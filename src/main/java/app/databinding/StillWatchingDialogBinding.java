/*
 * Binds the dialog layout with a title and two buttons to typed fields. inflate builds the view
 * and passes the root to bind. bind finds each child in a fixed order and throws on the first
 * missing one, naming its ID. Only when all three are found is the root cast to ConstraintLayout
 * and the binding built.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StillWatchingDialogBinding implements ViewBinding {
  /**
   * Holds the layout root that bind cast to ConstraintLayout, and getRoot returns it.
   */
  public final ConstraintLayout rootView;

  public final AppCompatButton buttonBack;

  public final AppCompatButton buttonContinue;

  public final AppCompatTextView textTitle;

  public StillWatchingDialogBinding(ConstraintLayout rootView,
      AppCompatButton buttonBack, AppCompatButton buttonContinue,
      AppCompatTextView textTitle) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonContinue = buttonContinue;
    this.textTitle = textTitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static StillWatchingDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching. Attaching, if asked for, happens by
    // hand so bind always gets the dialog root.
    View root = inflater.inflate(R.layout.still_watching_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StillWatchingDialogBinding bind(View rootView) {
    // Leaves the block when a required view is missing.
    int id;
    missingId: {
      // The lookup order decides which ID the error reports. With both buttons absent, the message
      // names button_back.
      id = R.id.button_back;
      AppCompatButton buttonBack = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_continue;
      AppCompatButton buttonContinue = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.text_title;
      AppCompatTextView textTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root cast runs only after all children exist, so a root of the wrong type fails with
      // ClassCastException rather than the missing-view message.
      return new StillWatchingDialogBinding((ConstraintLayout) rootView, buttonBack, buttonContinue,
          textTitle);
    }
    // On this path id holds the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
