/*
 * Binds a small FrameLayout item holding a logo image and a plus text view. inflate builds the
 * item and passes the root to bind, which looks up image_logo then text_plus and builds the
 * binding only when both are found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PersonalisationWidgetItemsItemBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView imageLogo;

  /**
   * Typed as plain TextView, unlike the AppCompat type used for the logo, so any TextView subclass
   * with the text_plus id is accepted.
   */
  @NonNull
  public final TextView textPlus;

  public PersonalisationWidgetItemsItemBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView imageLogo, @NonNull TextView textPlus) {
    this.rootView = rootView;
    this.imageLogo = imageLogo;
    this.textPlus = textPlus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonalisationWidgetItemsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns this item's root; attachToParent true requires a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.personalisation_widget_items_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonalisationWidgetItemsItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image_logo;
      AppCompatImageView imageLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageLogo == null) {
        break missingId;
      }

      id = R.id.text_plus;
      TextView textPlus = ViewBindings.findChildViewById(rootView, id);
      if (textPlus == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException after both lookups
      // succeeded.
      return new PersonalisationWidgetItemsItemBinding((FrameLayout) rootView, imageLogo, textPlus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
