/*
 * Binds the preferences widget layout: a progress bar, a recycler view, a right icon and the
 * layout around that icon, under a ConstraintLayout root. inflate builds the tree and passes its
 * root to bind. All four children are required; bind stops at the first missing one and throws
 * with its resource name, so a returned binding has no null child field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PreferencesWidgetBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final ProgressBar progressBar;

  public final RecyclerView recyclerView;

  public final AppCompatImageView rightIcon;

  public final FrameLayout rightIconLayout;

  public PreferencesWidgetBinding(ConstraintLayout rootView,
      ProgressBar progressBar, RecyclerView recyclerView,
      AppCompatImageView rightIcon, FrameLayout rightIconLayout) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.rightIcon = rightIcon;
    this.rightIconLayout = rightIconLayout;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PreferencesWidgetBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that parent supplies only layout params; the root is added by
    // hand when attachToParent is true, and a null parent then makes addView throw.
    View root = inflater.inflate(R.layout.more_item_preferences_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run progress bar, recycler view, right icon, then icon layout. Each sets id first, so
   * if the icon and its layout were both missing the error would name the icon only.
   */
  public static PreferencesWidgetBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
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

      // The root is cast after every lookup has succeeded; a root of another type throws
      // ClassCastException here.
      return new PreferencesWidgetBinding((ConstraintLayout) rootView, progressBar, recyclerView,
          rightIcon, rightIconLayout);
    }
    // Only a break reaches this point, with id set to the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
