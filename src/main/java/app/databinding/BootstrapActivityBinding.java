/*
 * Binds the bootstrap activity layout to typed fields. inflate builds the view tree from
 * R.layout.bootstrap_activity and hands the root to bind, which looks up each child by id and
 * stores it in a new instance. Four children are required, and a missing one makes bind throw a
 * NullPointerException naming its id. The banner and loading spinner are optional and stay null
 * when the layout has no view with their id. getRoot returns the view that was bound.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.farmjournalradio.my.farm.radio.R;

import tv.accedo.one.app.customview.BannerView;
import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.NoInternetBannerView;
import tv.accedo.one.app.customview.SplashView;

public final class BootstrapActivityBinding implements ViewBinding {
  @NonNull
  public final View container;

  /**
   * Null when the bound tree has no download_error_banner_view; bind looks it up without checking
   * the result.
   */
  @Nullable
  public final BannerView banner;

  /**
   * Likewise null when no loading_spinner child exists in the bound tree.
   */
  @Nullable
  public final LoadingSpinner loadingSpinner;

  /**
   * Holds the view found under the menu_view id; it is typed as a plain View, so anything beyond
   * View needs a cast.
   */
  @NonNull
  public final View navigation;

  @NonNull
  public final FragmentContainerView navHostContainer;

  @NonNull
  public final NoInternetBannerView noInternetBanner;

  @NonNull
  public final SplashView splashView;

  public BootstrapActivityBinding(@NonNull View rootView, @Nullable BannerView banner,
      @Nullable LoadingSpinner loadingSpinner, @NonNull View menuView,
      @NonNull FragmentContainerView navHostContainer, @NonNull NoInternetBannerView noInternetBanner,
      @NonNull SplashView splashView) {
    this.container = rootView;
    this.banner = banner;
    this.loadingSpinner = loadingSpinner;
    this.navigation = menuView;
    this.navHostContainer = navHostContainer;
    this.noInternetBanner = noInternetBanner;
    this.splashView = splashView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return container;
  }

  @NonNull
  public static BootstrapActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BootstrapActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false, so the layout is inflated detached and parent only supplies
    // layout params. Attaching happens through addView below when asked, and that path requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.bootstrap_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BootstrapActivityBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block and is reported by its id.
    int id;
    // id is set just before each lookup, so when a required view is null and the block is left, id
    // still holds that view's id. For example, a missing nav_host_container leaves
    // R.id.nav_host_container in id, and the message below ends with its full resource name.
    missingId: {
      id = R.id.download_error_banner_view;
      // Optional lookups have no null check; the next assignment to id overwrites their id before
      // any break can happen.
      BannerView banner = ViewBindings.findChildViewById(rootView, id);

      id = R.id.loading_spinner;
      LoadingSpinner loadingSpinner = ViewBindings.findChildViewById(rootView, id);

      id = R.id.menu_view;
      View menuView = ViewBindings.findChildViewById(rootView, id);
      if (menuView == null) {
        break missingId;
      }

      id = R.id.nav_host_container;
      FragmentContainerView navHostContainer = ViewBindings.findChildViewById(rootView, id);
      if (navHostContainer == null) {
        break missingId;
      }

      id = R.id.no_internet_banner_view;
      NoInternetBannerView noInternetBanner = ViewBindings.findChildViewById(rootView, id);
      if (noInternetBanner == null) {
        break missingId;
      }

      id = R.id.splash_view;
      SplashView splashView = ViewBindings.findChildViewById(rootView, id);
      if (splashView == null) {
        break missingId;
      }

      return new BootstrapActivityBinding(rootView, banner, loadingSpinner, menuView,
          navHostContainer, noInternetBanner, splashView);
    }
    // getResourceName turns the int id into its package:type/name form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
