/*
 * Holds typed references to the login screen's views. inflate builds the layout and hands its root
 * to bind, which looks up each required child by id. bind either returns a binding holding all of
 * them or throws, naming the first one that is absent. Callers then reach the logo, input
 * container, buttons and spinner through the public final fields, and the root through getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.farmjournalradio.my.farm.radio.R;
import com.google.android.material.button.MaterialButton;

import tv.accedo.one.app.customview.LoadingSpinner;

/**
 * A view binding for layout AuthenticationLoginFragment.
 */
public final class AuthenticationLoginFragmentBinding implements ViewBinding {
    /**
     * The root of the inflated layout; bind requires it to be a FrameLayout, or its cast throws.
     */
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final AppCompatImageView appLogo;

    @NonNull
    public final View baseInputContainer;

    @NonNull
    public final AppCompatTextView forgotPasswordButton;

    @NonNull
    public final LinearLayout inputDisplayContainer;

    @NonNull
    public final LoadingSpinner loadingSpinner;

    @NonNull
    public final MaterialButton loginButton;

    @NonNull
    public final AppCompatTextView navigateToRegisterButton;

    @NonNull
    public final AppCompatTextView secondScreenLoginButton;

    /**
     * Public, so a binding can also be built from views obtained elsewhere; bind is the path that
     * checks that every view is present.
     */
    public AuthenticationLoginFragmentBinding(@NonNull FrameLayout rootView,
            @NonNull AppCompatImageView appLogo, @NonNull View baseInputContainer,
            @NonNull AppCompatTextView forgotPasswordButton,
            @NonNull LinearLayout inputDisplayContainer, @NonNull LoadingSpinner loadingSpinner,
            @NonNull MaterialButton loginButton, @NonNull AppCompatTextView navigateToRegisterButton,
            @NonNull AppCompatTextView secondScreenLoginButton) {
        this.rootView = rootView;
        this.appLogo = appLogo;
        this.baseInputContainer = baseInputContainer;
        this.forgotPasswordButton = forgotPasswordButton;
        this.inputDisplayContainer = inputDisplayContainer;
        this.loadingSpinner = loadingSpinner;
        this.loginButton = loginButton;
        this.navigateToRegisterButton = navigateToRegisterButton;
        this.secondScreenLoginButton = secondScreenLoginButton;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AuthenticationLoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false still uses parent for layout params but returns the
        // layout's own root, which bind needs. Attaching is then done by hand, so parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.authentication_login_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AuthenticationLoginFragmentBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup records its id before searching, and the labeled block is left by break at
        // the first miss. Example: if app_logo and base_input_container are found but
        // forgotPasswordButton is not, id still holds forgotPasswordButton's id when control
        // reaches the throw.
        missingId: {
            id = R.id.app_logo;
            // findChildViewById searches the root's descendants, not the root itself, so these ids
            // must belong to views inside the layout's root.
            AppCompatImageView appLogo = ViewBindings.findChildViewById(rootView, id);
            if (appLogo == null) {
                break missingId;
            }

            id = R.id.base_input_container;
            View baseInputContainer = ViewBindings.findChildViewById(rootView, id);
            if (baseInputContainer == null) {
                break missingId;
            }

            id = R.id.forgotPasswordButton;
            AppCompatTextView forgotPasswordButton = ViewBindings.findChildViewById(rootView, id);
            if (forgotPasswordButton == null) {
                break missingId;
            }

            id = R.id.input_display_container;
            LinearLayout inputDisplayContainer = ViewBindings.findChildViewById(rootView, id);
            if (inputDisplayContainer == null) {
                break missingId;
            }

            id = R.id.loading_spinner;
            LoadingSpinner loadingSpinner = ViewBindings.findChildViewById(rootView, id);
            if (loadingSpinner == null) {
                break missingId;
            }

            id = R.id.loginButton;
            MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
            if (loginButton == null) {
                break missingId;
            }

            id = R.id.navigateToRegisterButton;
            AppCompatTextView navigateToRegisterButton = ViewBindings.findChildViewById(rootView, id);
            if (navigateToRegisterButton == null) {
                break missingId;
            }

            id = R.id.secondScreenLoginButton;
            AppCompatTextView secondScreenLoginButton = ViewBindings.findChildViewById(rootView, id);
            if (secondScreenLoginButton == null) {
                break missingId;
            }

            // Reached only when all eight lookups succeed, so every field of the returned binding
            // is non-null.
            return new AuthenticationLoginFragmentBinding((FrameLayout) rootView, appLogo,
                    baseInputContainer, forgotPasswordButton, inputDisplayContainer, loadingSpinner,
                    loginButton, navigateToRegisterButton, secondScreenLoginButton);
        }
        // getResourceName gives the package-qualified entry name, so the message identifies the
        // missing id in readable form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
