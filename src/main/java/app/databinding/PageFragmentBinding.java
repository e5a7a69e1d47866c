/*
 * Binds the page_fragment layout to typed fields around a page view: a loading spinner, a
 * no-result view, an optional navigation bar and an optional swipe-refresh layout. inflate builds
 * the tree detached, attaches it to the parent when asked, and calls bind. bind requires the
 * spinner, no-result view and page view, leaving the two optional fields null when their ids are
 * absent. It also casts the root to FrameLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.farmjournalradio.my.farm.radio.R;

import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.NoResultView;
import tv.accedo.one.app.customview.OneNavigationBar;
import tv.accedo.one.dynamicui.components.page.OnePageView;

public final class PageFragmentBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LoadingSpinner loadingSpinner;

  /**
   * Null when the bound tree has no page_navigation_bar.
   */
  @Nullable
  public final OneNavigationBar navigationBar;

  @NonNull
  public final NoResultView noResult;

  /**
   * Null when no page_swipe_refresh exists, so check before using it.
   */
  @Nullable
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final OnePageView pageView;

  public PageFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull LoadingSpinner loadingSpinner, @Nullable OneNavigationBar navigationBar,
      @NonNull NoResultView noResult, @Nullable SwipeRefreshLayout swipeRefresh,
      @NonNull OnePageView pageView) {
    this.rootView = rootView;
    this.loadingSpinner = loadingSpinner;
    this.navigationBar = navigationBar;
    this.noResult = noResult;
    this.swipeRefresh = swipeRefresh;
    this.pageView = pageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflate: parent gives layout params, and attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.page_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageFragmentBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block and is reported by its id.
    int id;
    // Optional lookups sit between required ones, and the id they set is overwritten before the
    // next possible break. The error therefore always names a required child, for example
    // page_view if only that one is missing.
    missingId: {
      id = R.id.page_loading_spinner;
      LoadingSpinner loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.page_navigation_bar;
      OneNavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);

      id = R.id.page_no_result;
      NoResultView noResult = ViewBindings.findChildViewById(rootView, id);
      if (noResult == null) {
        break missingId;
      }

      id = R.id.page_swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);

      id = R.id.page_view;
      OnePageView pageView = ViewBindings.findChildViewById(rootView, id);
      if (pageView == null) {
        break missingId;
      }

      // A root other than FrameLayout fails this cast with ClassCastException, after all required
      // children were found.
      return new PageFragmentBinding((FrameLayout) rootView, loadingSpinner, navigationBar,
          noResult, swipeRefresh, pageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
