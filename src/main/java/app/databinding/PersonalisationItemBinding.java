/*
 * Binds a selectable personalisation tile: a logo image, title text, a checkmark and a fade
 * overlay on a ConstraintLayout root. inflate builds the tile and passes its root to bind. bind
 * looks up four children, also exposes the root as layout, and throws a NullPointerException
 * naming the first child it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PersonalisationItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageLogo;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final AppCompatImageView selectionCheckmark;

  /**
   * Typed as plain View, so any kind of view carrying the selection_fade id satisfies the lookup.
   */
  @NonNull
  public final View selectionFade;

  @NonNull
  public final AppCompatTextView textTitle;

  public PersonalisationItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imageLogo, @NonNull ConstraintLayout layout,
      @NonNull AppCompatImageView selectionCheckmark, @NonNull View selectionFade,
      @NonNull AppCompatTextView textTitle) {
    this.rootView = rootView;
    this.imageLogo = imageLogo;
    this.layout = layout;
    this.selectionCheckmark = selectionCheckmark;
    this.selectionFade = selectionFade;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonalisationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflate keeps the return value as the tile root; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.personalisation_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonalisationItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image_logo;
      AppCompatImageView imageLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageLogo == null) {
        break missingId;
      }

      // The root is cast here, after the image_logo lookup, so a missing logo is reported before a
      // wrong root type. A root that is not a ConstraintLayout throws ClassCastException at this
      // line rather than a NullPointerException.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.selection_checkmark;
      AppCompatImageView selectionCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (selectionCheckmark == null) {
        break missingId;
      }

      id = R.id.selection_fade;
      View selectionFade = ViewBindings.findChildViewById(rootView, id);
      if (selectionFade == null) {
        break missingId;
      }

      id = R.id.text_title;
      AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // rootView and layout receive the same object, so changes made through either field affect
      // one view.
      return new PersonalisationItemBinding((ConstraintLayout) rootView, imageLogo, layout,
          selectionCheckmark, selectionFade, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
