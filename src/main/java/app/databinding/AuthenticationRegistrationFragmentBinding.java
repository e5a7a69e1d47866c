/*
 * Binds the authentication_registration_fragment layout into typed fields: inflate builds the tree
 * and bind resolves each view by id. Eight child views are required. The end guideline, start
 * guideline and title text may be absent in some layout variants; their lookups have no null check
 * and leave those fields null. The first missing required view aborts bind with a
 * NullPointerException naming its id, so callers only need to null-check the three nullable
 * fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.farmjournalradio.my.farm.radio.R;
import com.google.android.material.button.MaterialButton;

import tv.accedo.one.app.customview.FocusLockFrameLayout;
import tv.accedo.one.app.customview.LoadingSpinner;

/**
 * A view binding for layout AuthenticationRegistrationFragment.
 */
public final class AuthenticationRegistrationFragmentBinding implements ViewBinding {
    @NonNull
    public final FocusLockFrameLayout rootView;

    @NonNull
    public final AppCompatImageView appLogo;

    /**
     * Looked up as a plain View, so bind accepts any view type under base_input_container, and
     * callers must cast before using subtype methods.
     */
    @NonNull
    public final View baseInputContainer;

    @NonNull
    public final LinearLayout buttonDisplayContainer;

    /**
     * Null when the inflated variant has no end_guideline_input; read it only after a null check.
     */
    @Nullable
    public final Guideline endGuideline;

    @NonNull
    public final LinearLayout inputDisplayContainer;

    @NonNull
    public final LoadingSpinner loadingSpinner;

    @NonNull
    public final AppCompatTextView navigateToLoginButton;

    @NonNull
    public final MaterialButton registerButton;

    /**
     * Null when the variant has no title; check before setting text.
     */
    @Nullable
    public final AppCompatTextView registrationTitleText;

    @Nullable
    public final Guideline startGuideline;

    /**
     * Unlike the other two guidelines, this one is required, and bind fails if it is missing.
     */
    @NonNull
    public final Guideline topGuideline;

    public AuthenticationRegistrationFragmentBinding(@NonNull FocusLockFrameLayout rootView,
            @NonNull AppCompatImageView appLogo, @NonNull View baseInputContainer,
            @NonNull LinearLayout buttonDisplayContainer, @Nullable Guideline endGuideline,
            @NonNull LinearLayout inputDisplayContainer, @NonNull LoadingSpinner loadingSpinner,
            @NonNull AppCompatTextView navigateToLoginButton,
            @NonNull MaterialButton registerButton,
            @Nullable AppCompatTextView registrationTitleText, @Nullable Guideline startGuideline,
            @NonNull Guideline topGuideline) {
        this.rootView = rootView;
        this.appLogo = appLogo;
        this.baseInputContainer = baseInputContainer;
        this.buttonDisplayContainer = buttonDisplayContainer;
        this.endGuideline = endGuideline;
        this.inputDisplayContainer = inputDisplayContainer;
        this.loadingSpinner = loadingSpinner;
        this.navigateToLoginButton = navigateToLoginButton;
        this.registerButton = registerButton;
        this.registrationTitleText = registrationTitleText;
        this.startGuideline = startGuideline;
        this.topGuideline = topGuideline;
    }

    @Override
    @NonNull
    public FocusLockFrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AuthenticationRegistrationFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false so the new root, not the parent, is what bind
        // receives. Layout params still come from parent when one is given.
        View root = inflater.inflate(R.layout.authentication_registration_fragment, parent, false);
        // A true flag needs a non-null parent, otherwise addView throws a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AuthenticationRegistrationFragmentBinding bind(@NonNull View rootView) {
        int id;
        // A break here skips the return and reaches the throw below, with id holding the lookup
        // that failed.
        missingId: {
            id = R.id.app_logo;
            AppCompatImageView appLogo = ViewBindings.findChildViewById(rootView, id);
            if (appLogo == null) {
                break missingId;
            }

            id = R.id.base_input_container;
            View baseInputContainer = ViewBindings.findChildViewById(rootView, id);
            if (baseInputContainer == null) {
                break missingId;
            }

            id = R.id.button_display_container;
            LinearLayout buttonDisplayContainer = ViewBindings.findChildViewById(rootView, id);
            if (buttonDisplayContainer == null) {
                break missingId;
            }

            // Optional view: present only in some layout variants
            id = R.id.end_guideline_input;
            // id is still updated here, but no break follows. A later required lookup always
            // overwrites id before any error can be reported, so an optional id never appears in
            // the message.
            Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);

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

            id = R.id.navigateToLoginButton;
            AppCompatTextView navigateToLoginButton = ViewBindings.findChildViewById(rootView, id);
            if (navigateToLoginButton == null) {
                break missingId;
            }

            id = R.id.registerButton;
            MaterialButton registerButton = ViewBindings.findChildViewById(rootView, id);
            if (registerButton == null) {
                break missingId;
            }

            // Optional views: present only in some layout variants
            id = R.id.registrationTitleText;
            AppCompatTextView registrationTitleText = ViewBindings.findChildViewById(rootView, id);

            id = R.id.start_guideline_input;
            Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);

            id = R.id.top_guideline_input;
            // This required lookup comes after three optional ones. Because it resets id first, a
            // missing top guideline is reported under top_guideline_input, not
            // start_guideline_input.
            Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);
            if (topGuideline == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a FocusLockFrameLayout. The
            // nullable guidelines and title are passed through as found.
            return new AuthenticationRegistrationFragmentBinding((FocusLockFrameLayout) rootView,
                    appLogo, baseInputContainer, buttonDisplayContainer, endGuideline,
                    inputDisplayContainer, loadingSpinner, navigateToLoginButton, registerButton,
                    registrationTitleText, startGuideline, topGuideline);
        }
        // Turns the failing numeric id into its full resource name for the message, for example
        // one ending in ":id/registerButton".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
