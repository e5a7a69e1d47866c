/*
 * Binds a layout whose root is a single MaterialRadioButton, so there are no children to look up.
 * bind checks for null and casts the root, and both fields refer to that one button.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.farmjournalradio.my.farm.radio.R;
import com.google.android.material.radiobutton.MaterialRadioButton;

import androidx.viewbinding.ViewBinding;

public final class SelectionListOptionBinding implements ViewBinding {
  public final MaterialRadioButton rootView;

  public final MaterialRadioButton optionRadioButton;

  public SelectionListOptionBinding(MaterialRadioButton rootView,
      MaterialRadioButton optionRadioButton) {
    this.rootView = rootView;
    this.optionRadioButton = optionRadioButton;
  }

  @Override
  public MaterialRadioButton getRoot() {
    return rootView;
  }

  public static SelectionListOptionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.more_item_selectionlist_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SelectionListOptionBinding bind(View rootView) {
    // Casting null succeeds in Java, so without this check a null root would be stored silently;
    // the message names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is any other view type.
    MaterialRadioButton optionRadioButton = (MaterialRadioButton) rootView;

    // The same button fills both rootView and optionRadioButton.
    return new SelectionListOptionBinding(optionRadioButton, optionRadioButton);
  }
}
