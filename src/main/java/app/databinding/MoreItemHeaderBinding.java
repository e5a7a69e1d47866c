/*
 * Binds the more_item_header layout, a ConstraintLayout root with one required TextView header,
 * through the usual inflate-then-bind path.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.farmjournalradio.my.farm.radio.R;

/**
 * A view binding for layout MoreItemHeader.
 */
public final class MoreItemHeaderBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView headerTitle;

    public MoreItemHeaderBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView headerTitle) {
        this.rootView = rootView;
        this.headerTitle = headerTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MoreItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent false hands bind the new root rather than the parent. The manual attach
        // below needs a non-null parent.
        View root = inflater.inflate(R.layout.more_item_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MoreItemHeaderBinding bind(@NonNull View rootView) {
        int id;
        // If header_title is absent, the break skips the return and reaches the throw with id
        // still set to that header.
        missingId: {
            id = R.id.header_title;
            TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
            if (headerTitle == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a ConstraintLayout.
            return new MoreItemHeaderBinding((ConstraintLayout) rootView, headerTitle);
        }
        // The message ends with the full resource name, such as ":id/header_title".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
