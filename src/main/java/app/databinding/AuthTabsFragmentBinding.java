/*
 * Binds the authentication tabs fragment layout, whose only named children are a loading spinner
 * and a navigation bar under a RelativeLayout root. inflate builds the tree and passes its root to
 * bind, which resolves both children or throws with the resource name of the first one it cannot
 * find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.OneNavigationBar;

public final class AuthTabsFragmentBinding implements ViewBinding {
  public final RelativeLayout rootView;

  public final LoadingSpinner loadingSpinner;

  public final OneNavigationBar navigationBar;

  public AuthTabsFragmentBinding(RelativeLayout rootView,
      LoadingSpinner loadingSpinner, OneNavigationBar navigationBar) {
    this.rootView = rootView;
    this.loadingSpinner = loadingSpinner;
    this.navigationBar = navigationBar;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static AuthTabsFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view itself; when attachToParent is true the root is added to
    // parent afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.authentication_tve_integrated_tabs_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The spinner is checked before the navigation bar, so if both are missing only the spinner's id
   * appears in the error, because the block exits at the first null.
   */
  public static AuthTabsFragmentBinding bind(View rootView) {
    int id;
    missingId: {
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

      // The cast comes last, so a wrong root type is reported as ClassCastException only when both
      // children exist.
      return new AuthTabsFragmentBinding((RelativeLayout) rootView, loadingSpinner, navigationBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
