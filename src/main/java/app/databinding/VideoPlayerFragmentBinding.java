/*
 * Binds the video_player_fragment layout, whose FrameLayout root is its only bound view, so
 * rootView and rootFrame are always the same instance and no id lookup occurs.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.farmjournalradio.my.farm.radio.R;

/**
 * A view binding for layout VideoPlayerFragment.
 */
public final class VideoPlayerFragmentBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final FrameLayout rootFrame;

    public VideoPlayerFragmentBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout rootFrame) {
        this.rootView = rootView;
        this.rootFrame = rootFrame;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VideoPlayerFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent false returns the FrameLayout itself for bind. Attaching afterwards needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.video_player_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VideoPlayerFragmentBinding bind(@NonNull View rootView) {
        // @NonNull is only an annotation, so null is rejected here explicitly, with the parameter
        // name as the message.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is not a FrameLayout. With no lookup, no
        // missing-view error can occur.
        FrameLayout rootFrame = (FrameLayout) rootView;
        return new VideoPlayerFragmentBinding(rootFrame, rootFrame);
    }
}
