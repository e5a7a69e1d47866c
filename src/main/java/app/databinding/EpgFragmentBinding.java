/*
 * Holds typed references to four children of the epg_fragment layout plus its ConstraintLayout
 * root. inflate builds the tree without attaching, optionally adds it to the parent, then passes
 * the root to bind. bind looks the four ids up in order and throws NullPointerException on the
 * first one absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.NoResultView;
import tv.accedo.one.dynamicui.components.containers.multiview.OneTabLayout;

public final class EpgFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LoadingSpinner loadingSpinner;

  /**
   * The field is named noResultView, but bind fills it from the no_result_layout id. Renaming the
   * field does not change which view is found.
   */
  @NonNull
  public final NoResultView noResultView;

  @NonNull
  public final OneTabLayout oneTabLayout;

  @NonNull
  public final RecyclerView recyclerViewChannels;

  public EpgFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingSpinner loadingSpinner, @NonNull NoResultView noResultView,
      @NonNull OneTabLayout oneTabLayout, @NonNull RecyclerView recyclerViewChannels) {
    this.rootView = rootView;
    this.loadingSpinner = loadingSpinner;
    this.noResultView = noResultView;
    this.oneTabLayout = oneTabLayout;
    this.recyclerViewChannels = recyclerViewChannels;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpgFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here. Attaching is done separately below so that bind receives the
    // inflated root, not the parent.
    View root = inflater.inflate(R.layout.epg_fragment, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpgFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Example: if every id is present except one_tab_layout, id stops at that value,
    // recycler_view_channels is never searched, and the message names one_tab_layout.
    missingId: {
      id = R.id.loading_spinner;
      LoadingSpinner loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.no_result_layout;
      NoResultView noResultView = ViewBindings.findChildViewById(rootView, id);
      if (noResultView == null) {
        break missingId;
      }

      id = R.id.one_tab_layout;
      OneTabLayout oneTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (oneTabLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view_channels;
      RecyclerView recyclerViewChannels = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewChannels == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after all four
      // children were found.
      return new EpgFragmentBinding((ConstraintLayout) rootView, loadingSpinner, noResultView,
          oneTabLayout, recyclerViewChannels);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
