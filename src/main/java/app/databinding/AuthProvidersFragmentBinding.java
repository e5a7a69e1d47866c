/*
 * Binds the views of the authentication providers fragment layout to typed final fields under a
 * RelativeLayout root. inflate builds the view tree and hands its root to bind. bind looks up six
 * children by id in a fixed order and stops at the first one it cannot find, throwing with that
 * view's resource name. When bind returns normally, each child field holds a view that was found,
 * and callers reach the whole tree through getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.OneNavigationBar;

public final class AuthProvidersFragmentBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to RelativeLayout; getRoot returns this same object.
   */
  public final RelativeLayout rootView;

  public final Button filterModeButton;

  public final AppCompatEditText filterEditText;

  public final LoadingSpinner loadingSpinner;

  public final OneNavigationBar navigationBar;

  public final RecyclerView recyclerView;

  public final TextView titleText;

  public AuthProvidersFragmentBinding(RelativeLayout rootView,
      Button filterModeButton, AppCompatEditText filterEditText,
      LoadingSpinner loadingSpinner, OneNavigationBar navigationBar,
      RecyclerView recyclerView, TextView titleText) {
    this.rootView = rootView;
    this.filterModeButton = filterModeButton;
    this.filterEditText = filterEditText;
    this.loadingSpinner = loadingSpinner;
    this.navigationBar = navigationBar;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static AuthProvidersFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent is used only to build the root's layout
    // params. When attachToParent is true the root is added to parent by hand, so parent must be
    // non-null in that case or addView throws.
    View root = inflater.inflate(R.layout.authentication_tve_integrated_providers_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step stores its id in id before searching. A break therefore carries the id of the view
   * that was not found, and when several are missing the lookup order decides which name is
   * reported.
   */
  public static AuthProvidersFragmentBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.button_filter_mode;
      Button filterModeButton = ViewBindings.findChildViewById(rootView, id);
      if (filterModeButton == null) {
        break missingId;
      }

      id = R.id.edit_text_filter;
      AppCompatEditText filterEditText = ViewBindings.findChildViewById(rootView, id);
      if (filterEditText == null) {
        break missingId;
      }

      id = R.id.loading_spinner;
      LoadingSpinner loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      OneNavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast runs only after all six children were found; a root that is not a RelativeLayout
      // throws ClassCastException here instead of the missing-view error.
      return new AuthProvidersFragmentBinding((RelativeLayout) rootView, filterModeButton,
          filterEditText, loadingSpinner, navigationBar, recyclerView, titleText);
    }
    // Reached only through a break. getResourceName returns the package:type/entry form, so a
    // missing title text gives "Missing required view with ID: <package>:id/text_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
