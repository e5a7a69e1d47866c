/*
 * Binds the authentication_tve_delegated_fragment layout, whose root is a plain FrameLayout, to
 * eight typed child views: two buttons, five text views and a LinearLayout. inflate creates the
 * tree and hands it to bind. bind resolves every child by id in order. All eight are required, so
 * the first absent one ends bind with a NullPointerException carrying that id's resource name. A
 * partially filled binding is never returned.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.farmjournalradio.my.farm.radio.R;

/**
 * A view binding for layout AuthenticationTveDelegatedFragment.
 */
public final class AuthenticationTveDelegatedFragmentBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final Button newCodeButton;

    @NonNull
    public final TextView textCode;

    @NonNull
    public final TextView textCodePrompt;

    @NonNull
    public final TextView textInstructions;

    @NonNull
    public final TextView textUrl;

    @NonNull
    public final TextView textUrlPrompt;

    @NonNull
    public final LinearLayout viewDelegated;

    public AuthenticationTveDelegatedFragmentBinding(@NonNull FrameLayout rootView,
            @NonNull Button cancelButton, @NonNull Button newCodeButton,
            @NonNull TextView textCode, @NonNull TextView textCodePrompt,
            @NonNull TextView textInstructions, @NonNull TextView textUrl,
            @NonNull TextView textUrlPrompt, @NonNull LinearLayout viewDelegated) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.newCodeButton = newCodeButton;
        this.textCode = textCode;
        this.textCodePrompt = textCodePrompt;
        this.textInstructions = textInstructions;
        this.textUrl = textUrl;
        this.textUrlPrompt = textUrlPrompt;
        this.viewDelegated = viewDelegated;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AuthenticationTveDelegatedFragmentBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent false returns the new root itself for bind. parent, if given, only
        // supplies layout params here.
        View root = inflater.inflate(R.layout.authentication_tve_delegated_fragment, parent, false);
        // With attachToParent true, parent must be non-null or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AuthenticationTveDelegatedFragmentBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this labeled block jumps past the return to the error path, with id
        // naming the view not found.
        missingId: {
            id = R.id.button_cancel;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.button_new_code;
            Button newCodeButton = ViewBindings.findChildViewById(rootView, id);
            if (newCodeButton == null) {
                break missingId;
            }

            id = R.id.text_code;
            TextView textCode = ViewBindings.findChildViewById(rootView, id);
            if (textCode == null) {
                break missingId;
            }

            id = R.id.text_code_prompt;
            TextView textCodePrompt = ViewBindings.findChildViewById(rootView, id);
            if (textCodePrompt == null) {
                break missingId;
            }

            id = R.id.text_instructions;
            TextView textInstructions = ViewBindings.findChildViewById(rootView, id);
            if (textInstructions == null) {
                break missingId;
            }

            id = R.id.text_url;
            TextView textUrl = ViewBindings.findChildViewById(rootView, id);
            if (textUrl == null) {
                break missingId;
            }

            // The field textUrlPrompt is filled from the resource id text_url_promt, so renaming
            // that id in the layout means changing this line too.
            id = R.id.text_url_promt;
            TextView textUrlPrompt = ViewBindings.findChildViewById(rootView, id);
            if (textUrlPrompt == null) {
                break missingId;
            }

            id = R.id.view_delegated;
            LinearLayout viewDelegated = ViewBindings.findChildViewById(rootView, id);
            if (viewDelegated == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a FrameLayout.
            return new AuthenticationTveDelegatedFragmentBinding((FrameLayout) rootView, cancelButton,
                    newCodeButton, textCode, textCodePrompt, textInstructions, textUrl,
                    textUrlPrompt, viewDelegated);
        }
        // The thrown message carries the full resource name of the first id that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
