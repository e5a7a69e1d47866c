/*
 * Binds the more_item_textbox layout to typed fields: two guidelines, left and right icons, the
 * right icon's frame, a progress bar, a switch, and a nested layout with title and value text.
 * inflate builds the tree detached, optionally attaches it, then calls bind. bind requires all ten
 * children, checked in a fixed order, and reports the first missing one by resource name in a
 * NullPointerException. The root must be a CheckedConstraintLayout, which getRoot returns with
 * that type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.farmjournalradio.my.farm.radio.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import tv.accedo.one.app.customview.CheckedConstraintLayout;

public final class MoreItemTextboxBinding implements ViewBinding {
  /**
   * Typed as CheckedConstraintLayout, so getRoot gives callers that class without a cast.
   */
  @NonNull
  public final CheckedConstraintLayout rootView;

  /**
   * Guidelines are invisible layout helpers but still Views with ids, so a missing one fails bind
   * the same way as a visible child.
   */
  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final AppCompatImageView leftIcon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final AppCompatImageView rightIcon;

  /**
   * The FrameLayout found under right_icon_layout; a separate view from rightIcon.
   */
  @NonNull
  public final FrameLayout rightIconLayout;

  /**
   * A ConstraintLayout found by text_box_layout below the root; a different object from rootView.
   */
  @NonNull
  public final ConstraintLayout textBoxLayout;

  @NonNull
  public final SwitchMaterial textBoxSwitch;

  @NonNull
  public final AppCompatTextView textBoxTitle;

  @NonNull
  public final AppCompatTextView textBoxValue;

  public MoreItemTextboxBinding(@NonNull CheckedConstraintLayout rootView,
      @NonNull Guideline leftGuideline, @NonNull AppCompatImageView leftIcon,
      @NonNull ProgressBar progressBar, @NonNull Guideline rightGuideline,
      @NonNull AppCompatImageView rightIcon, @NonNull FrameLayout rightIconLayout,
      @NonNull ConstraintLayout textBoxLayout, @NonNull SwitchMaterial textBoxSwitch,
      @NonNull AppCompatTextView textBoxTitle, @NonNull AppCompatTextView textBoxValue) {
    this.rootView = rootView;
    this.leftGuideline = leftGuideline;
    this.leftIcon = leftIcon;
    this.progressBar = progressBar;
    this.rightGuideline = rightGuideline;
    this.rightIcon = rightIcon;
    this.rightIconLayout = rightIconLayout;
    this.textBoxLayout = textBoxLayout;
    this.textBoxSwitch = textBoxSwitch;
    this.textBoxTitle = textBoxTitle;
    this.textBoxValue = textBoxValue;
  }

  @Override
  @NonNull
  public CheckedConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreItemTextboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so parent only provides layout params. Adding happens below when
    // requested and needs a non-null parent.
    View root = inflater.inflate(R.layout.more_item_textbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoreItemTextboxBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block and is reported by its id.
    int id;
    // All ten lookups are required, and id is reassigned just before each. A missing
    // text_box_switch, for example, leaves R.id.text_box_switch in id, and later children are
    // never searched.
    missingId: {
      id = R.id.left_guideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.left_icon;
      AppCompatImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.right_guideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      id = R.id.right_icon;
      AppCompatImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.right_icon_layout;
      FrameLayout rightIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightIconLayout == null) {
        break missingId;
      }

      id = R.id.text_box_layout;
      ConstraintLayout textBoxLayout = ViewBindings.findChildViewById(rootView, id);
      if (textBoxLayout == null) {
        break missingId;
      }

      id = R.id.text_box_switch;
      SwitchMaterial textBoxSwitch = ViewBindings.findChildViewById(rootView, id);
      if (textBoxSwitch == null) {
        break missingId;
      }

      id = R.id.text_box_title;
      AppCompatTextView textBoxTitle = ViewBindings.findChildViewById(rootView, id);
      if (textBoxTitle == null) {
        break missingId;
      }

      id = R.id.text_box_value;
      AppCompatTextView textBoxValue = ViewBindings.findChildViewById(rootView, id);
      if (textBoxValue == null) {
        break missingId;
      }

      // The root is cast last, so a layout with a different root type and all children present
      // fails with ClassCastException rather than the missing-view message.
      return new MoreItemTextboxBinding((CheckedConstraintLayout) rootView, leftGuideline,
          leftIcon, progressBar, rightGuideline, rightIcon, rightIconLayout, textBoxLayout,
          textBoxSwitch, textBoxTitle, textBoxValue);
    }
    // Reached only by a break; getResourceName converts the remaining id to its full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
