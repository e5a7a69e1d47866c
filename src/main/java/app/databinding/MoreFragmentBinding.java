/*
 * Binds the more_fragment layout to two FragmentContainerView slots. moreItemsContainer is
 * required. moreSubitemsContainer exists only in some layout variants and stays null otherwise.
 * Unlike most bindings here, the root is kept as a plain View with no cast, so any root type is
 * accepted.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.farmjournalradio.my.farm.radio.R;

/**
 * A view binding for layout MoreFragment.
 */
public final class MoreFragmentBinding implements ViewBinding {
    @NonNull
    public final View rootView;

    @NonNull
    public final FragmentContainerView moreItemsContainer;

    /**
     * Null on variants without the subitems slot; check it before using the second container.
     */
    @Nullable
    public final FragmentContainerView moreSubitemsContainer;

    public MoreFragmentBinding(@NonNull View rootView,
            @NonNull FragmentContainerView moreItemsContainer,
            @Nullable FragmentContainerView moreSubitemsContainer) {
        this.rootView = rootView;
        this.moreItemsContainer = moreItemsContainer;
        this.moreSubitemsContainer = moreSubitemsContainer;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MoreFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent false makes inflate return the new root for bind. Attaching happens
        // separately and then requires a non-null parent.
        View root = inflater.inflate(R.layout.more_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MoreFragmentBinding bind(@NonNull View rootView) {
        int id;
        // A break from this block skips the constructor and reaches the throw, naming the id held
        // in id.
        missingId: {
            id = R.id.more_items_container;
            FragmentContainerView moreItemsContainer = ViewBindings.findChildViewById(rootView, id);
            if (moreItemsContainer == null) {
                break missingId;
            }

            // Optional view: present only in some layout variants
            id = R.id.more_subitems_container;
            // No null check: a null result goes straight to the constructor. This is the last
            // lookup, so the error path below can only ever report more_items_container.
            FragmentContainerView moreSubitemsContainer = ViewBindings.findChildViewById(rootView, id);

            // rootView is passed uncast, so no ClassCastException is possible here.
            return new MoreFragmentBinding(rootView, moreItemsContainer, moreSubitemsContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
