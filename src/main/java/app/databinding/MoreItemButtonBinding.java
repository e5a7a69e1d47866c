/*
 * Binds the more_item_button layout, whose root is itself the only view. bind casts the given view
 * to MaterialButton and stores that one object in both fields, so rootButton and button are always
 * the same instance.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.farmjournalradio.my.farm.radio.R;
import com.google.android.material.button.MaterialButton;

/**
 * A view binding for layout MoreItemButton.
 */
public final class MoreItemButtonBinding implements ViewBinding {
    @NonNull
    public final MaterialButton rootButton;

    @NonNull
    public final MaterialButton button;

    public MoreItemButtonBinding(@NonNull MaterialButton rootButton, @NonNull MaterialButton button) {
        this.rootButton = rootButton;
        this.button = button;
    }

    @Override
    @NonNull
    public MaterialButton getRoot() {
        return rootButton;
    }

    @NonNull
    public static MoreItemButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent false returns the button itself, which bind then casts. Attaching
        // afterwards needs a non-null parent.
        View root = inflater.inflate(R.layout.more_item_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MoreItemButtonBinding bind(@NonNull View rootView) {
        // @NonNull is not checked at runtime, so a null root is rejected explicitly with the
        // parameter name as the message.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is not a MaterialButton. There is no id lookup, so
        // there is no missing-view error path.
        MaterialButton button = (MaterialButton) rootView;
        return new MoreItemButtonBinding(button, button);
    }
}
