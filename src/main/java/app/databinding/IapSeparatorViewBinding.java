/*
 * Binds the iap_separatorview layout, a ConstraintLayout root holding one required child view,
 * through a no-parent inflate shortcut, a full inflate and a bind that throws if the child is
 * missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.farmjournalradio.my.farm.radio.R;

/**
 * A view binding for layout IapSeparatorView.
 */
public final class IapSeparatorViewBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final View iapSeparatorView;

    public IapSeparatorViewBinding(@NonNull ConstraintLayout rootView,
            @NonNull View iapSeparatorView) {
        this.rootView = rootView;
        this.iapSeparatorView = iapSeparatorView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IapSeparatorViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout params from the XML are not applied
        // against any container, and the result stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IapSeparatorViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent false keeps the returned view as the new root; it is attached below only
        // on request, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.iap_separatorview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IapSeparatorViewBinding bind(@NonNull View rootView) {
        int id;
        // A missing child breaks to the throw below. Otherwise the root is cast to
        // ConstraintLayout, which throws ClassCastException for any other root type.
        missingId: {
            id = R.id.iapSeparatorView;
            View iapSeparatorView = ViewBindings.findChildViewById(rootView, id);
            if (iapSeparatorView == null) {
                break missingId;
            }

            return new IapSeparatorViewBinding((ConstraintLayout) rootView, iapSeparatorView);
        }
        // Reports the missing id by its full resource name, for example one ending in
        // ":id/iapSeparatorView".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
