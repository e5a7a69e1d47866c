/*
 * Binds the forgot-password screen. inflate creates the layout detached and passes its root to
 * bind, which finds the logo, content, input container, spinner, navigation bar and submit button
 * by id. A binding comes back only when all six are found. Otherwise a NullPointerException names
 * the first missing id, so a layout edit that drops or renames one shows up on the first bind.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.farmjournalradio.my.farm.radio.R;
import com.google.android.material.button.MaterialButton;

import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.OneNavigationBar;

/**
 * A view binding for layout FragmentForgotPassword.
 */
public final class FragmentForgotPasswordBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final AppCompatImageView appLogo;

    /**
     * Held as a plain View, so the layout may put any view type under this id.
     */
    @NonNull
    public final View content;

    @NonNull
    public final LinearLayout inputDisplayContainer;

    @NonNull
    public final LoadingSpinner loadingSpinner;

    @NonNull
    public final OneNavigationBar navigationBar;

    @NonNull
    public final MaterialButton submitButton;

    /**
     * Public and unchecked; bind is the route that guarantees each argument was actually found.
     */
    public FragmentForgotPasswordBinding(@NonNull FrameLayout rootView,
            @NonNull AppCompatImageView appLogo, @NonNull View content,
            @NonNull LinearLayout inputDisplayContainer, @NonNull LoadingSpinner loadingSpinner,
            @NonNull OneNavigationBar navigationBar, @NonNull MaterialButton submitButton) {
        this.rootView = rootView;
        this.appLogo = appLogo;
        this.content = content;
        this.inputDisplayContainer = inputDisplayContainer;
        this.loadingSpinner = loadingSpinner;
        this.navigationBar = navigationBar;
        this.submitButton = submitButton;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent supplies layout params during inflation, but the root is added to it only when
        // attachToParent is true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_forgot_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentForgotPasswordBinding bind(@NonNull View rootView) {
        int id;
        // Example: if app_logo and content are found but input_display_container is absent,
        // control breaks out with id at input_display_container and the remaining three lookups
        // are skipped.
        missingId: {
            id = R.id.app_logo;
            AppCompatImageView appLogo = ViewBindings.findChildViewById(rootView, id);
            if (appLogo == null) {
                break missingId;
            }

            id = R.id.content;
            // Only children of the root are searched, so the root's own id can never match here.
            View content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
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

            id = R.id.navigation_bar;
            OneNavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
            if (navigationBar == null) {
                break missingId;
            }

            id = R.id.submit_button;
            MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            // The root is cast to FrameLayout, so a layout with a different root type fails here
            // rather than at first use.
            return new FragmentForgotPasswordBinding((FrameLayout) rootView, appLogo, content,
                    inputDisplayContainer, loadingSpinner, navigationBar, submitButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
