/*
 * Holds direct references to the views of the plans layout. It is built either by inflate(), which
 * inflates and then binds, or by bind() on a view that is already inflated. bind() looks up each
 * view by id. The navigation bar may be absent and is then kept as null. Every other view that is
 * looked up is required, and a missing one stops binding with an exception naming its id. The
 * title, subtitle, logo and divider are always null, and the root must be a ConstraintLayout
 * because bind() casts it.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.farmjournalradio.my.farm.radio.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.NoResultView;
import tv.accedo.one.app.customview.OneNavigationBar;

/**
 * View holder for fragment_iap_plans, the plans screen. The title, subtitle, logo and divider are
 * optional (absent in this layout, so null); the navigation bar shows the title.
 */
public final class FragmentIapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final TextView title;

  @Nullable
  public final TextView subtitle;

  @Nullable
  public final OneNavigationBar navigationBar;

  @Nullable
  public final ImageView logo;

  @Nullable
  public final View divider;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final LoadingSpinner loadingSpinner;

  @NonNull
  public final MaterialButton subscribeButton;

  @NonNull
  public final TextView description;

  @NonNull
  public final NoResultView noResultView;

  /**
   * Only bind() calls this constructor, after checking the required views, so those fields are
   * never null once an instance exists.
   */
  private FragmentIapBinding(@NonNull ConstraintLayout rootView, @Nullable OneNavigationBar navigationBar,
      @NonNull RecyclerView recyclerview, @NonNull LoadingSpinner loadingSpinner,
      @NonNull MaterialButton subscribeButton, @NonNull TextView description, @NonNull NoResultView noResultView) {
    this.rootView = rootView;
    this.title = null;
    this.subtitle = null;
    this.navigationBar = navigationBar;
    this.logo = null;
    this.divider = null;
    this.recyclerview = recyclerview;
    this.loadingSpinner = loadingSpinner;
    this.subscribeButton = subscribeButton;
    this.description = description;
    this.noResultView = noResultView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false still uses the parent to build layout parameters. The view
    // is then added by hand only when attachToParent asks for it.
    View root = inflater.inflate(R.layout.fragment_iap_plans, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIapBinding bind(@NonNull View rootView) {
    // The last id tried is kept here, so the error below names the view that was not found.
    int id;
    // Each required lookup sets id before searching, and a null result breaks out of this labelled
    // block to the error below. Only a complete set of views reaches the return.
    missingId: {
      // This lookup does not update id and its result is never checked, so a layout without a
      // navigation bar still binds, with that field left null.
      OneNavigationBar navigationBar = ViewBindings.findChildViewById(rootView, R.id.navigation_bar);

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.loading_spinner;
      LoadingSpinner loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.subscribe_button;
      MaterialButton subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.no_result_view;
      NoResultView noResultView = ViewBindings.findChildViewById(rootView, id);
      if (noResultView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is any other kind of view.
      return new FragmentIapBinding((ConstraintLayout) rootView, navigationBar, recyclerview, loadingSpinner,
          subscribeButton, description, noResultView);
    }
    // getResourceName returns the full resource name, so a missing spinner, for example, gives a
    // message ending in the package name followed by :id/loading_spinner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
