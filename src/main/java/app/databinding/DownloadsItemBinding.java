/*
 * Binds one downloads list row, exposing its image area, text block, state label, progress bar and
 * play icon as typed fields. inflate builds the row and passes its root to bind, which searches
 * for nine children one after another and also exposes the root a second time as layout. The first
 * child that cannot be found ends the search and is reported by name in a NullPointerException;
 * otherwise all eleven references go into the constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DownloadsItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final ConstraintLayout imageContainer;

  @NonNull
  public final AppCompatImageView imageContent;

  @NonNull
  public final AppCompatTextView metadata;

  @NonNull
  public final AppCompatImageView play;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView state;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final AppCompatTextView title;

  /**
   * When built through bind, rootView and layout are the same ConstraintLayout; the constructor
   * itself does not check this.
   */
  public DownloadsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layout, @NonNull AppCompatImageView icon,
      @NonNull ConstraintLayout imageContainer, @NonNull AppCompatImageView imageContent,
      @NonNull AppCompatTextView metadata, @NonNull AppCompatImageView play,
      @NonNull ProgressBar progressBar, @NonNull AppCompatTextView state,
      @NonNull LinearLayout textContainer, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.layout = layout;
    this.icon = icon;
    this.imageContainer = imageContainer;
    this.imageContent = imageContent;
    this.metadata = metadata;
    this.play = play;
    this.progressBar = progressBar;
    this.state = state;
    this.textContainer = textContainer;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the call returns the row root. When attachToParent is true, parent
    // must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.downloads_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadsItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root carries the layout reference itself, so it is cast rather than searched for,
      // because ViewBindings.findChildViewById looks only below the root. A root of any other type
      // throws ClassCastException here, before any child lookup.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.image_container;
      ConstraintLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.image_content;
      AppCompatImageView imageContent = ViewBindings.findChildViewById(rootView, id);
      if (imageContent == null) {
        break missingId;
      }

      id = R.id.metadata;
      AppCompatTextView metadata = ViewBindings.findChildViewById(rootView, id);
      if (metadata == null) {
        break missingId;
      }

      // The play button id comes from the Brightcove offline player library's resources
      id = com.brightcove.player.offline.R.id.play;
      // Because this id belongs to another resource package, a missing play view is reported under
      // that package's name by getResourceName below.
      AppCompatImageView play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.state;
      AppCompatTextView state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      id = R.id.text_container;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DownloadsItemBinding((ConstraintLayout) rootView, layout, icon, imageContainer,
          imageContent, metadata, play, progressBar, state, textContainer, title);
    }
    // Example: if image_content is absent, icon and image_container are found first and id is left
    // at R.id.image_content. The message then ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
