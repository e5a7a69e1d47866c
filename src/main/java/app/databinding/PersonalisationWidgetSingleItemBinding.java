/*
 * Binds a single personalisation item laid out in a LinearLayoutCompat, with a logo image and
 * title text. inflate builds it and hands the root to bind. bind finds image_logo and text_title,
 * exposes the root again as layout, and throws a NullPointerException naming the first missing
 * child.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PersonalisationWidgetSingleItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView imageLogo;

  @NonNull
  public final LinearLayoutCompat layout;

  @NonNull
  public final AppCompatTextView textTitle;

  public PersonalisationWidgetSingleItemBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView imageLogo, @NonNull LinearLayoutCompat layout,
      @NonNull AppCompatTextView textTitle) {
    this.rootView = rootView;
    this.imageLogo = imageLogo;
    this.layout = layout;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonalisationWidgetSingleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the root is returned; when attachToParent is true the parent
    // must be non-null.
    View root = inflater.inflate(R.layout.personalisation_widget_single_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonalisationWidgetSingleItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image_logo;
      AppCompatImageView imageLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageLogo == null) {
        break missingId;
      }

      // The root itself fills layout, so it is cast rather than looked up. If the logo is missing
      // this cast is never reached, and a root of another type throws ClassCastException here
      // before text_title is searched.
      LinearLayoutCompat layout = (LinearLayoutCompat) rootView;

      id = R.id.text_title;
      AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // rootView and layout both refer to the same LinearLayoutCompat.
      return new PersonalisationWidgetSingleItemBinding((LinearLayoutCompat) rootView, imageLogo,
          layout, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
