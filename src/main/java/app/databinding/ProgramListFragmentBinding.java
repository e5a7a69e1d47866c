/*
 * Binds the programlist_fragment layout: a FrameLayout root holding a loading spinner, a
 * navigation bar, an empty-state view, a linear page container, channel and schedule lists, and a
 * tab layout. Callers get an instance from inflate, which creates the tree and forwards its root,
 * or from bind on an existing root. bind resolves all seven children by id in a fixed order. It
 * either returns a binding with every field non-null or throws NullPointerException naming the
 * first id it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.NoResultView;
import tv.accedo.one.app.customview.OneNavigationBar;
import tv.accedo.one.app.programlist.views.ProgramListTabLayout;

public final class ProgramListFragmentBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LoadingSpinner loadingSpinner;

  /**
   * Looked up by the id navigationbar. Several field names differ from their ids: pageLinearLayout
   * uses page_linearlayout, and the lists use recyclerview_channels and recyclerview_schedule.
   * Search the layout by the id, not the field name.
   */
  @NonNull
  public final OneNavigationBar navigationBar;

  @NonNull
  public final NoResultView noResultLayout;

  @NonNull
  public final LinearLayout pageLinearLayout;

  /**
   * The two RecyclerView fields share a class and are told apart only by their ids. Swapping the
   * ids in the layout would swap the lists, since no type check distinguishes them.
   */
  @NonNull
  public final RecyclerView recyclerViewChannels;

  @NonNull
  public final RecyclerView recyclerViewSchedule;

  @NonNull
  public final ProgramListTabLayout tabLayout;

  public ProgramListFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull LoadingSpinner loadingSpinner, @NonNull OneNavigationBar navigationBar,
      @NonNull NoResultView noResultLayout, @NonNull LinearLayout pageLinearLayout,
      @NonNull RecyclerView recyclerViewChannels, @NonNull RecyclerView recyclerViewSchedule,
      @NonNull ProgramListTabLayout tabLayout) {
    this.rootView = rootView;
    this.loadingSpinner = loadingSpinner;
    this.navigationBar = navigationBar;
    this.noResultLayout = noResultLayout;
    this.pageLinearLayout = pageLinearLayout;
    this.recyclerViewChannels = recyclerViewChannels;
    this.recyclerViewSchedule = recyclerViewSchedule;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgramListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach left false, the inflater returns the new root instead of parent, which is the
    // view bind must receive.
    View root = inflater.inflate(R.layout.programlist_fragment, parent, false);
    // Requires a non-null parent. A null parent with true throws NullPointerException from
    // addView, after inflation has already run.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgramListFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Order matters only for which error is reported. With both navigationbar and tab_layout
      // missing, the search stops at navigationbar and the message names it.
      id = R.id.loading_spinner;
      LoadingSpinner loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.navigationbar;
      OneNavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.no_result_layout;
      NoResultView noResultLayout = ViewBindings.findChildViewById(rootView, id);
      if (noResultLayout == null) {
        break missingId;
      }

      id = R.id.page_linearlayout;
      LinearLayout pageLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (pageLinearLayout == null) {
        break missingId;
      }

      id = R.id.recyclerview_channels;
      RecyclerView recyclerViewChannels = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewChannels == null) {
        break missingId;
      }

      id = R.id.recyclerview_schedule;
      RecyclerView recyclerViewSchedule = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSchedule == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      ProgramListTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after all seven lookups succeed.
      return new ProgramListFragmentBinding((FrameLayout) rootView, loadingSpinner, navigationBar,
          noResultLayout, pageLinearLayout, recyclerViewChannels, recyclerViewSchedule, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
