/*
 * Holds typed references to the track selector's two headings, two lists and progress bar. inflate
 * builds the layout under the given parent and binds its root. bind looks up each child by id in a
 * labeled block and, on the first one absent, throws with that view's resource name. Every view
 * here is required, so no field is null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.farmjournalradio.my.farm.radio.R;

/**
 * View holder for track_selector: the audio and subtitle track lists under their headings, and a
 * spinner while they load.
 */
public final class TrackSelectorBinding implements ViewBinding {
  /**
   * The inflated layout root; bind casts its argument to ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView audioTitle;

  @NonNull
  public final RecyclerView audioRecyclerView;

  @NonNull
  public final AppCompatTextView subtitleTitle;

  @NonNull
  public final RecyclerView subtitleRecyclerView;

  @NonNull
  public final ProgressBar progressBar;

  private TrackSelectorBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView audioTitle,
      @NonNull RecyclerView audioRecyclerView, @NonNull AppCompatTextView subtitleTitle,
      @NonNull RecyclerView subtitleRecyclerView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.audioTitle = audioTitle;
    this.audioRecyclerView = audioRecyclerView;
    this.subtitleTitle = subtitleTitle;
    this.subtitleRecyclerView = subtitleRecyclerView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attachToRoot false lets the root take layout params from parent
    // without being added to it. The view is added by hand only when asked, so attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.track_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is given the new root, so the lookups search only the inflated layout.
    return bind(root);
  }

  @NonNull
  public static TrackSelectorBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being searched, so a break leaves it naming the first required view
    // not found; later views are not looked up.
    missingId: {
      id = R.id.audio_title;
      AppCompatTextView audioTitle = ViewBindings.findChildViewById(rootView, id);
      if (audioTitle == null) {
        break missingId;
      }
      id = R.id.audio_recycler_view;
      RecyclerView audioRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (audioRecyclerView == null) {
        break missingId;
      }
      id = R.id.subtitle_title;
      AppCompatTextView subtitleTitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTitle == null) {
        break missingId;
      }
      id = R.id.subtitle_recycler_view;
      RecyclerView subtitleRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleRecyclerView == null) {
        break missingId;
      }
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      // Reached only when all five views were found; a root that is not a ConstraintLayout fails
      // this cast.
      return new TrackSelectorBinding((ConstraintLayout) rootView, audioTitle, audioRecyclerView,
          subtitleTitle, subtitleRecyclerView, progressBar);
    }
    // Example: with subtitle_recycler_view absent, id equals R.id.subtitle_recycler_view and the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
