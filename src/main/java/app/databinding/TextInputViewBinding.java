/*
 * Binds a text-input layout whose root is a MotionLayout to typed fields. The root doubles as
 * inputLayout: it is cast rather than looked up, so rootView and inputLayout hold the same object.
 * The six other children are found by ID in a fixed order, and the first one missing throws an
 * exception with its ID. When all are found, the binding returns with no null fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.motion.widget.MotionLayout;

import com.farmjournalradio.my.farm.radio.R;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.internal.CheckableImageButton;

public final class TextInputViewBinding implements ViewBinding {
  public final MotionLayout rootView;

  public final AppCompatTextView hintTextView;

  public final AppCompatImageView iconLeft;

  /**
   * This button comes from the material library's internal package, so its API can change between
   * library releases.
   */
  public final CheckableImageButton iconRight;

  public final AppCompatTextView infoTextView;

  /**
   * This is the same object as rootView, because bind fills both from the root cast.
   */
  public final MotionLayout inputLayout;

  public final MaterialAutoCompleteTextView inputText;

  public final View viewBackground;

  public TextInputViewBinding(MotionLayout rootView,
      AppCompatTextView hintTextView, AppCompatImageView iconLeft,
      CheckableImageButton iconRight, AppCompatTextView infoTextView,
      MotionLayout inputLayout, MaterialAutoCompleteTextView inputText,
      View viewBackground) {
    this.rootView = rootView;
    this.hintTextView = hintTextView;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.infoTextView = infoTextView;
    this.inputLayout = inputLayout;
    this.inputText = inputText;
    this.viewBackground = viewBackground;
  }

  @Override
  public MotionLayout getRoot() {
    return rootView;
  }

  public static TextInputViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.text_input_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TextInputViewBinding bind(View rootView) {
    // Leaves the block when a required view is missing.
    int id;
    missingId: {
      id = R.id.hint_text_view;
      AppCompatTextView hintTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (hintTextView == null) {
        break missingId;
      }

      id = R.id.icon_left;
      AppCompatImageView iconLeft = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = R.id.icon_right;
      CheckableImageButton iconRight = (CheckableImageButton) ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
        break missingId;
      }

      id = R.id.info_text_view;
      AppCompatTextView infoTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (infoTextView == null) {
        break missingId;
      }

      // No lookup is done here, so this step cannot break and does not set id. If the root is not
      // a MotionLayout, ClassCastException is thrown here, before input_text and view_background
      // are checked.
      MotionLayout inputLayout_ = (MotionLayout) rootView;

      // id moves on from info_text_view to input_text, so a failure here reports input_text and
      // never the root.
      id = R.id.input_text;
      MaterialAutoCompleteTextView inputText = (MaterialAutoCompleteTextView) ViewBindings.findChildViewById(rootView, id);
      if (inputText == null) {
        break missingId;
      }

      id = R.id.view_background;
      // The background stays a plain View, so no cast is done and any view type with this ID
      // passes.
      View viewBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewBackground == null) {
        break missingId;
      }

      // The root is cast again for rootView. It is the same object as inputLayout_, so both fields
      // point at one MotionLayout.
      return new TextInputViewBinding((MotionLayout) rootView, hintTextView, iconLeft, iconRight,
          infoTextView, inputLayout_, inputText, viewBackground);
    }
    // Only reached after a break. id names the first required child, in lookup order, that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
