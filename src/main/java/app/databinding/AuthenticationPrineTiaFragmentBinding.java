/*
 * Holds typed references to the views of the authentication_second_screen_login_fragment layout,
 * so callers reach them without repeated lookups. A caller either calls inflate, which builds the
 * view tree and passes its root to bind, or calls bind on a tree it already has. bind looks up the
 * thirteen child views by id in a fixed order. It stops with a NullPointerException naming the
 * first id it cannot find, so a constructed binding never holds a missing required view. The root
 * itself must be a FocusLockFrameLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.farmjournalradio.my.farm.radio.R;
import com.google.android.material.button.MaterialButton;

import tv.accedo.one.app.customview.FocusLockFrameLayout;
import tv.accedo.one.app.customview.LoadingSpinner;

/**
 * A view binding for layout AuthenticationPrineTiaFragment.
 */
public final class AuthenticationPrineTiaFragmentBinding implements ViewBinding {
    /**
     * Root of the inflated tree. bind gets it by casting the view it was given rather than by an
     * id lookup, and getRoot returns it.
     */
    @NonNull
    public final FocusLockFrameLayout rootView;

    @NonNull
    public final AppCompatImageView appLogo;

    @NonNull
    public final ConstraintLayout buttonContainer;

    @NonNull
    public final AppCompatTextView codeText;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final AppCompatTextView enterCodeText;

    @NonNull
    public final MaterialButton getNewCodeButton;

    @NonNull
    public final AppCompatTextView goToLinkText;

    @NonNull
    public final AppCompatTextView linkText;

    @NonNull
    public final LoadingSpinner loadingSpinner;

    @NonNull
    public final AppCompatImageView qrImageView;

    @NonNull
    public final AppCompatTextView signInInformationText;

    @NonNull
    public final MaterialButton signInWithRemoteButton;

    @NonNull
    public final AppCompatTextView titleText;

    /**
     * Only stores views that are already resolved and checks nothing itself; bind is the path that
     * ensures every one of them was found in the same tree.
     */
    public AuthenticationPrineTiaFragmentBinding(
            @NonNull FocusLockFrameLayout rootView, @NonNull AppCompatImageView appLogo,
            @NonNull ConstraintLayout buttonContainer, @NonNull AppCompatTextView codeText,
            @NonNull ConstraintLayout container, @NonNull AppCompatTextView enterCodeText,
            @NonNull MaterialButton getNewCodeButton, @NonNull AppCompatTextView goToLinkText,
            @NonNull AppCompatTextView linkText, @NonNull LoadingSpinner loadingSpinner,
            @NonNull AppCompatImageView qrImageView,
            @NonNull AppCompatTextView signInInformationText,
            @NonNull MaterialButton signInWithRemoteButton, @NonNull AppCompatTextView titleText) {
        this.rootView = rootView;
        this.appLogo = appLogo;
        this.buttonContainer = buttonContainer;
        this.codeText = codeText;
        this.container = container;
        this.enterCodeText = enterCodeText;
        this.getNewCodeButton = getNewCodeButton;
        this.goToLinkText = goToLinkText;
        this.linkText = linkText;
        this.loadingSpinner = loadingSpinner;
        this.qrImageView = qrImageView;
        this.signInInformationText = signInInformationText;
        this.signInWithRemoteButton = signInWithRemoteButton;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public FocusLockFrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AuthenticationPrineTiaFragmentBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToParent false lets the inflater build layout params from the
        // parent while still returning the new root. Passing true would return the parent instead,
        // and bind would then search the wrong view.
        View root = inflater.inflate(R.layout.authentication_second_screen_login_fragment, parent, false);
        // Attaching by hand keeps the root-returning behaviour. A true flag with a null parent
        // throws a NullPointerException at the addView call.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AuthenticationPrineTiaFragmentBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so that after a break the error path below can
        // report which view was missing.
        int id;
        // Any break out of this labeled block skips the return and lands on the error path.
        // Reaching the return means every lookup succeeded.
        missingId: {
            id = R.id.app_logo;
            // findChildViewById returns null when no view with this id exists under rootView, for
            // example when the layout lacks it.
            AppCompatImageView appLogo = ViewBindings.findChildViewById(rootView, id);
            if (appLogo == null) {
                // Leaving at the first failure means the later views are never looked up.
                break missingId;
            }

            id = R.id.buttonContainer;
            ConstraintLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
            if (buttonContainer == null) {
                break missingId;
            }

            id = R.id.codeText;
            AppCompatTextView codeText = ViewBindings.findChildViewById(rootView, id);
            if (codeText == null) {
                break missingId;
            }

            id = R.id.container;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.enterCodeText;
            AppCompatTextView enterCodeText = ViewBindings.findChildViewById(rootView, id);
            if (enterCodeText == null) {
                break missingId;
            }

            id = R.id.getNewCodeButton;
            MaterialButton getNewCodeButton = ViewBindings.findChildViewById(rootView, id);
            if (getNewCodeButton == null) {
                break missingId;
            }

            id = R.id.goToLinkText;
            AppCompatTextView goToLinkText = ViewBindings.findChildViewById(rootView, id);
            if (goToLinkText == null) {
                break missingId;
            }

            id = R.id.linkText;
            AppCompatTextView linkText = ViewBindings.findChildViewById(rootView, id);
            if (linkText == null) {
                break missingId;
            }

            id = R.id.loadingSpinner;
            LoadingSpinner loadingSpinner = ViewBindings.findChildViewById(rootView, id);
            if (loadingSpinner == null) {
                break missingId;
            }

            id = R.id.qrImageView;
            AppCompatImageView qrImageView = ViewBindings.findChildViewById(rootView, id);
            if (qrImageView == null) {
                break missingId;
            }

            id = R.id.signInInformationText;
            AppCompatTextView signInInformationText = ViewBindings.findChildViewById(rootView, id);
            if (signInInformationText == null) {
                break missingId;
            }

            id = R.id.signInWithRemoteButton;
            MaterialButton signInWithRemoteButton = ViewBindings.findChildViewById(rootView, id);
            if (signInWithRemoteButton == null) {
                break missingId;
            }

            id = R.id.titleText;
            AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a FocusLockFrameLayout, even
            // when every child was found.
            return new AuthenticationPrineTiaFragmentBinding(
                    (FocusLockFrameLayout) rootView, appLogo, buttonContainer, codeText, container,
                    enterCodeText, getNewCodeButton, goToLinkText, linkText, loadingSpinner,
                    qrImageView, signInInformationText, signInWithRemoteButton, titleText);
        }
        // getResourceName turns the numeric id into its full name in package:type/entry form. For
        // example, a missing title gives a message ending in ":id/titleText".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
