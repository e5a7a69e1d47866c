/*
 * Binds the authentication web view fragment layout: a loading spinner, a navigation bar and a
 * WebView under a RelativeLayout root. inflate creates the tree from the layout resource and hands
 * the root to bind. bind finds the three children in order and throws with the resource name of
 * the first missing one, so a returned binding holds all three.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.OneNavigationBar;

public final class AuthWebViewFragmentBinding implements ViewBinding {
  public final RelativeLayout rootView;

  public final LoadingSpinner loadingSpinner;

  public final OneNavigationBar navigationBar;

  public final WebView webView;

  public AuthWebViewFragmentBinding(RelativeLayout rootView,
      LoadingSpinner loadingSpinner, OneNavigationBar navigationBar,
      WebView webView) {
    this.rootView = rootView;
    this.loadingSpinner = loadingSpinner;
    this.navigationBar = navigationBar;
    this.webView = webView;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static AuthWebViewFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; the root is added to parent below only when
    // asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.authentication_tve_integrated_webview_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order of lookups is spinner, navigation bar, then web view; id always holds the id of the
   * lookup that just ran, so the error names exactly the view that failed.
   */
  public static AuthWebViewFragmentBinding bind(View rootView) {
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

      id = R.id.webview;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast only after every child lookup succeeded; any root other than a
      // RelativeLayout throws ClassCastException here.
      return new AuthWebViewFragmentBinding((RelativeLayout) rootView, loadingSpinner,
          navigationBar, webView);
    }
    // Only a break reaches this point, and id then names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
