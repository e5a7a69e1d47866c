/*
 * Binds the programlist_schedule layout: a LinearLayout root whose eleven named descendants are
 * text views, a description container, a divider, a guideline, a play image, a progress bar and a
 * time background. inflate builds the tree, attaches it on request and calls bind. bind finds each
 * child by id in the order the fields are declared. It returns a fully populated binding or throws
 * NullPointerException with the name of the first id not found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgramListScheduleBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final LinearLayout descriptionContainer;

  /**
   * Typed as plain View, so any view class carrying the divider id satisfies the lookup; the same
   * holds for timeBg.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView onNow;

  @NonNull
  public final ImageView play;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView time;

  @NonNull
  public final View timeBg;

  @NonNull
  public final TextView title;

  public ProgramListScheduleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView description, @NonNull LinearLayout descriptionContainer,
      @NonNull View divider, @NonNull Guideline guideline, @NonNull TextView onNow,
      @NonNull ImageView play, @NonNull ProgressBar progressBar, @NonNull TextView subtitle,
      @NonNull TextView time, @NonNull View timeBg, @NonNull TextView title) {
    this.rootView = rootView;
    this.description = description;
    this.descriptionContainer = descriptionContainer;
    this.divider = divider;
    this.guideline = guideline;
    this.onNow = onNow;
    this.play = play;
    this.progressBar = progressBar;
    this.subtitle = subtitle;
    this.time = time;
    this.timeBg = timeBg;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgramListScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the root gets parent-based layout params but
    // bind receives the root itself.
    View root = inflater.inflate(R.layout.programlist_schedule, parent, false);
    // parent must be non-null on this branch.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgramListScheduleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_container;
      LinearLayout descriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (descriptionContainer == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.on_now;
      TextView onNow = ViewBindings.findChildViewById(rootView, id);
      if (onNow == null) {
        break missingId;
      }

      // This id comes from another package's R class rather than the app's. findChildViewById
      // matches on the integer only, so the layout's play view must carry that same value.
      id = com.brightcove.player.offline.R.id.play;
      ImageView play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.progressbar;
      // Filled from progressbar. A view with that id that is not a ProgressBar fails with
      // ClassCastException from the unchecked cast rather than taking the missing-view path.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.time_bg;
      View timeBg = ViewBindings.findChildViewById(rootView, id);
      if (timeBg == null) {
        break missingId;
      }

      // title is the last lookup, so reaching the return below means all eleven children were
      // found.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ProgramListScheduleBinding((LinearLayout) rootView, description,
          descriptionContainer, divider, guideline, onNow, play, progressBar, subtitle, time,
          timeBg, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if on_now is absent, description through guideline have been found, id holds
    // on_now, and the message ends with its full resource name. play and the lookups after it are
    // never searched.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
