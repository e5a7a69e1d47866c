/*
 * Binds the user_assets_fragment layout, which varies between configurations. Only the loading
 * spinner and the results page must exist. The no-result view, assets layout, navigation bar and
 * swipe-refresh container may be absent and then stay null. The root is kept as an uncast View.
 * bind reports the first missing required id through a NullPointerException, but optional misses
 * are silent, so code using the binding must null-check those four fields before touching them.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.farmjournalradio.my.farm.radio.R;

import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.NoResultView;
import tv.accedo.one.app.customview.OneNavigationBar;
import tv.accedo.one.dynamicui.components.page.OnePageView;

/**
 * A view binding for layout UserAssetsFragment.
 */
public final class UserAssetsFragmentBinding implements ViewBinding {
    @NonNull
    public final View rootView;

    @NonNull
    public final LoadingSpinner loadingSpinner;

    /**
     * Null when the variant lacks page_no_result; check it before showing an empty state through
     * it.
     */
    @Nullable
    public final NoResultView noResultView;

    @Nullable
    public final ConstraintLayout userAssetsLayout;

    @Nullable
    public final OneNavigationBar navigationBar;

    /**
     * Required: bind throws rather than return a binding without it.
     */
    @NonNull
    public final OnePageView resultsPage;

    @Nullable
    public final SwipeRefreshLayout swipeRefresh;

    public UserAssetsFragmentBinding(@NonNull View rootView, @NonNull LoadingSpinner loadingSpinner,
            @Nullable NoResultView noResultView, @Nullable ConstraintLayout userAssetsLayout,
            @Nullable OneNavigationBar navigationBar, @NonNull OnePageView resultsPage,
            @Nullable SwipeRefreshLayout swipeRefresh) {
        this.rootView = rootView;
        this.loadingSpinner = loadingSpinner;
        this.noResultView = noResultView;
        this.userAssetsLayout = userAssetsLayout;
        this.navigationBar = navigationBar;
        this.resultsPage = resultsPage;
        this.swipeRefresh = swipeRefresh;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static UserAssetsFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Returns the new root for bind; the parent, if given, only supplies layout params unless
        // attaching is requested below.
        View root = inflater.inflate(R.layout.user_assets_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UserAssetsFragmentBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out jumps to the throw, and id names the failing required lookup.
        missingId: {
            id = R.id.loading_spinner;
            LoadingSpinner loadingSpinner = ViewBindings.findChildViewById(rootView, id);
            if (loadingSpinner == null) {
                break missingId;
            }

            // Optional views: present only in some layout variants
            id = R.id.page_no_result;
            NoResultView noResultView = ViewBindings.findChildViewById(rootView, id);

            id = R.id.userAssetsLayout;
            ConstraintLayout userAssetsLayout = ViewBindings.findChildViewById(rootView, id);

            id = R.id.user_assets_navigationbar;
            OneNavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);

            id = R.id.user_assets_result;
            // Setting id before this required check is what makes a missing results page be
            // reported as user_assets_result rather than the preceding optional navigation bar id.
            OnePageView resultsPage = ViewBindings.findChildViewById(rootView, id);
            if (resultsPage == null) {
                break missingId;
            }

            id = R.id.user_assets_swipe_refresh;
            // The last lookup is optional, so the id set here can never reach the error path.
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);

            // Optional fields are passed as found, possibly null, and the root is passed without a
            // cast.
            return new UserAssetsFragmentBinding(rootView, loadingSpinner, noResultView,
                    userAssetsLayout, navigationBar, resultsPage, swipeRefresh);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
