/*
 * Binds the more_items_fragment layout to a recycler view and an optional navigation bar. inflate
 * builds the tree detached, attaches it if asked, and calls bind. bind treats the root itself as a
 * ConstraintLayout and requires only the recycler view, throwing a NullPointerException with its
 * resource name when it is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.farmjournalradio.my.farm.radio.R;

import tv.accedo.one.app.customview.OneNavigationBar;
import tv.accedo.one.app.more.MoreRecyclerView;

public final class MoreItemsFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, since bind assigns the cast root to both.
   */
  @NonNull
  public final ConstraintLayout layout;

  /**
   * Null when the layout has no more_navigationbar child.
   */
  @Nullable
  public final OneNavigationBar navigationBar;

  @NonNull
  public final MoreRecyclerView recyclerView;

  public MoreItemsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layout, @Nullable OneNavigationBar navigationBar,
      @NonNull MoreRecyclerView recyclerView) {
    this.rootView = rootView;
    this.layout = layout;
    this.navigationBar = navigationBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreItemsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.more_items_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoreItemsFragmentBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block and is reported by its id.
    int id;
    missingId: {
      // The root is cast before any id is set, so a root that is not a ConstraintLayout fails here
      // with ClassCastException. id is assigned before the only break below.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.more_navigationbar;
      OneNavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);

      id = R.id.more_recyclerView;
      MoreRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new MoreItemsFragmentBinding((ConstraintLayout) rootView, layout, navigationBar,
          recyclerView);
    }
    // Only a missing recyclerView can lead here, so the message names more_recyclerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
