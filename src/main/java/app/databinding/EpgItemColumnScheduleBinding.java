/*
 * Binds the epg_item_column_schedule layout, exposing a title-and-subtitle container, a progress
 * bar and three text views under a ConstraintLayout root. inflate creates the tree, optionally
 * attaches it, and delegates to bind. bind finds each child by id and stops at the first absent
 * one with a NullPointerException naming it, so a returned binding has every field set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EpgItemColumnScheduleBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat layoutTitleSubtitle;

  /**
   * Filled from the id progressbar, which is spelled differently from the field name.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView textStartsAt;

  @NonNull
  public final AppCompatTextView textSubtitle;

  @NonNull
  public final AppCompatTextView textTitle;

  public EpgItemColumnScheduleBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat layoutTitleSubtitle, @NonNull ProgressBar progressBar,
      @NonNull AppCompatTextView textStartsAt, @NonNull AppCompatTextView textSubtitle,
      @NonNull AppCompatTextView textTitle) {
    this.rootView = rootView;
    this.layoutTitleSubtitle = layoutTitleSubtitle;
    this.progressBar = progressBar;
    this.textStartsAt = textStartsAt;
    this.textSubtitle = textSubtitle;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpgItemColumnScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by the addView below, not by the inflater, so the returned root
    // is the inflated view itself.
    View root = inflater.inflate(R.layout.epg_item_column_schedule, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpgItemColumnScheduleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Each lookup searches the whole subtree below rootView, so nested children are found
      // whichever container holds them.
      id = R.id.layout_title_subtitle;
      LinearLayoutCompat layoutTitleSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitleSubtitle == null) {
        break missingId;
      }

      id = R.id.progressbar;
      // The declared type is enforced only by the unchecked cast inside findChildViewById. A view
      // with this id that is not a ProgressBar throws ClassCastException here instead of breaking
      // out.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.text_starts_at;
      AppCompatTextView textStartsAt = ViewBindings.findChildViewById(rootView, id);
      if (textStartsAt == null) {
        break missingId;
      }

      id = R.id.text_subtitle;
      AppCompatTextView textSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.text_title;
      AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new EpgItemColumnScheduleBinding((ConstraintLayout) rootView, layoutTitleSubtitle,
          progressBar, textStartsAt, textSubtitle, textTitle);
    }
    // Resolves the failing integer id back to its resource name for the message. For example, a
    // missing text_subtitle is reported by that name, not by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
