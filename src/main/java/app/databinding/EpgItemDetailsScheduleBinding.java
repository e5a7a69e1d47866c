/*
 * Maps the schedule-entry layout onto typed fields, so callers reach the title, subtitle, start
 * time, live label, progress bar, playable icon and timing row without repeated lookups. inflate
 * builds the view tree and passes its root to bind. bind finds each child by ID, checks that it
 * exists, and only then builds the binding with its final fields. The first missing child stops
 * the whole bind with an exception that names that ID, so a partly filled binding is never
 * returned.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tv.accedo.one.app.customview.CheckedConstraintLayout;

public final class EpgItemDetailsScheduleBinding implements ViewBinding {
  /**
   * Holds the layout root that bind cast to CheckedConstraintLayout, and getRoot returns it.
   */
  public final CheckedConstraintLayout rootView;

  public final LinearLayoutCompat layoutTitleSubtitle;

  public final AppCompatTextView liveText;

  public final AppCompatImageView playableIcon;

  public final ProgressBar progressBar;

  public final AppCompatTextView textStartsAt;

  public final AppCompatTextView textSubtitle;

  public final AppCompatTextView textTitle;

  public final LinearLayout timing;

  public EpgItemDetailsScheduleBinding(CheckedConstraintLayout rootView,
      LinearLayoutCompat layoutTitleSubtitle, AppCompatTextView liveText,
      AppCompatImageView playableIcon, ProgressBar progressBar,
      AppCompatTextView textStartsAt, AppCompatTextView textSubtitle,
      AppCompatTextView textTitle, LinearLayout timing) {
    this.rootView = rootView;
    this.layoutTitleSubtitle = layoutTitleSubtitle;
    this.liveText = liveText;
    this.playableIcon = playableIcon;
    this.progressBar = progressBar;
    this.textStartsAt = textStartsAt;
    this.textSubtitle = textSubtitle;
    this.textTitle = textTitle;
    this.timing = timing;
  }

  @Override
  public CheckedConstraintLayout getRoot() {
    return rootView;
  }

  public static EpgItemDetailsScheduleBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout params from the parent type even
    // though it does not attach. Without a parent, the root's own layout attributes would be
    // dropped.
    View root = inflater.inflate(R.layout.epg_item_details_schedule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EpgItemDetailsScheduleBinding bind(View rootView) {
    // Leaves the block when a required view is missing.
    int id;
    // Each break jumps past the return inside this labeled block. Control reaches the throw below
    // only when a lookup comes back null.
    missingId: {
      // id is set before each lookup, so after a break it holds exactly the ID that was not found.
      // For example, if live_text is absent, the message names live_text and not
      // layout_title_subtitle.
      id = R.id.layout_title_subtitle;
      LinearLayoutCompat layoutTitleSubtitle = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (layoutTitleSubtitle == null) {
        break missingId;
      }

      id = R.id.live_text;
      AppCompatTextView liveText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (liveText == null) {
        break missingId;
      }

      id = R.id.playableIcon;
      AppCompatImageView playableIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (playableIcon == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.text_starts_at;
      AppCompatTextView textStartsAt = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (textStartsAt == null) {
        break missingId;
      }

      id = R.id.text_subtitle;
      AppCompatTextView textSubtitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.text_title;
      AppCompatTextView textTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.timing;
      LinearLayout timing = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (timing == null) {
        break missingId;
      }

      // The root cast runs only after all eight children were found. A root of the wrong type
      // therefore fails here with ClassCastException, not with the missing-view message.
      return new EpgItemDetailsScheduleBinding((CheckedConstraintLayout) rootView,
          layoutTitleSubtitle, liveText, playableIcon, progressBar, textStartsAt, textSubtitle,
          textTitle, timing);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message. It
    // runs only on this failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
