/*
 * Binds a layout whose FrameLayout root wraps one season-header text view. inflate builds it and
 * passes the root to bind. bind needs only one lookup, so it throws inline instead of using a
 * labelled block.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DownloadsSeasonHeaderBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView textSeasonHeader;

  public DownloadsSeasonHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView textSeasonHeader) {
    this.rootView = rootView;
    this.textSeasonHeader = textSeasonHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadsSeasonHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the root take layout params from it. Attachment
    // follows only when requested, and then parent must be non-null.
    View root = inflater.inflate(R.layout.downloads_season_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadsSeasonHeaderBinding bind(@NonNull View rootView) {
    int id = R.id.text_season_header;
    AppCompatTextView textSeasonHeader = ViewBindings.findChildViewById(rootView, id);
    if (textSeasonHeader == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the inflated root to be a FrameLayout; otherwise ClassCastException is
    // thrown after the text view was found.
    return new DownloadsSeasonHeaderBinding((FrameLayout) rootView, textSeasonHeader);
  }
}
