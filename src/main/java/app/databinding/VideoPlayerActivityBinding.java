/*
 * Binds the video_player_activity layout: a FrameLayout root holding six required children. They
 * are a MediaRouteButton, a NoInternetBannerView, two image views, a LinearLayout and a
 * FragmentContainerView. The root is exposed twice, as rootView and rootLayout, and both hold the
 * same FrameLayout. Either inflate overload leads to bind, which throws a NullPointerException
 * naming the first required id it cannot find.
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
import androidx.fragment.app.FragmentContainerView;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.farmjournalradio.my.farm.radio.R;

import tv.accedo.one.app.customview.NoInternetBannerView;

/**
 * A view binding for layout VideoPlayerActivity.
 */
public final class VideoPlayerActivityBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final MediaRouteButton mediaRouteButton;

    @NonNull
    public final NoInternetBannerView noInternetBannerView;

    @NonNull
    public final AppCompatImageView pipButton;

    /**
     * Same object as rootView. It is taken from the root by casting, not found by id.
     */
    @NonNull
    public final FrameLayout rootLayout;

    @NonNull
    public final LinearLayout topControls;

    @NonNull
    public final AppCompatImageView tveLogo;

    @NonNull
    public final FragmentContainerView videoPlayerContainer;

    public VideoPlayerActivityBinding(@NonNull FrameLayout rootView,
            @NonNull MediaRouteButton mediaRouteButton,
            @NonNull NoInternetBannerView noInternetBannerView,
            @NonNull AppCompatImageView pipButton, @NonNull FrameLayout rootLayout,
            @NonNull LinearLayout topControls, @NonNull AppCompatImageView tveLogo,
            @NonNull FragmentContainerView videoPlayerContainer) {
        this.rootView = rootView;
        this.mediaRouteButton = mediaRouteButton;
        this.noInternetBannerView = noInternetBannerView;
        this.pipButton = pipButton;
        this.rootLayout = rootLayout;
        this.topControls = topControls;
        this.tveLogo = tveLogo;
        this.videoPlayerContainer = videoPlayerContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VideoPlayerActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut with no parent: the root's XML layout params are not resolved against any
        // container, and the result is left detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoPlayerActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent false makes inflate return the new root itself. The manual attach below
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.video_player_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VideoPlayerActivityBinding bind(@NonNull View rootView) {
        int id;
        // A break skips the return and reaches the throw, with id naming the first child not
        // found.
        missingId: {
            id = R.id.media_route_button;
            MediaRouteButton mediaRouteButton = ViewBindings.findChildViewById(rootView, id);
            if (mediaRouteButton == null) {
                break missingId;
            }

            id = R.id.no_internet_banner_view;
            NoInternetBannerView noInternetBannerView = ViewBindings.findChildViewById(rootView, id);
            if (noInternetBannerView == null) {
                break missingId;
            }

            id = R.id.pip_button;
            AppCompatImageView pipButton = ViewBindings.findChildViewById(rootView, id);
            if (pipButton == null) {
                break missingId;
            }

            // No lookup and no check here, because the root itself is reused. id still holds
            // pip_button's id, which is harmless because the next step reassigns it before any
            // break.
            FrameLayout rootLayout = (FrameLayout) rootView;

            id = R.id.top_controls;
            LinearLayout topControls = ViewBindings.findChildViewById(rootView, id);
            if (topControls == null) {
                break missingId;
            }

            id = R.id.tve_logo;
            AppCompatImageView tveLogo = ViewBindings.findChildViewById(rootView, id);
            if (tveLogo == null) {
                break missingId;
            }

            id = R.id.video_player_container;
            FragmentContainerView videoPlayerContainer = ViewBindings.findChildViewById(rootView, id);
            if (videoPlayerContainer == null) {
                break missingId;
            }

            // The same cast as for rootLayout; a non-FrameLayout root would already have thrown
            // above.
            return new VideoPlayerActivityBinding((FrameLayout) rootView, mediaRouteButton,
                    noInternetBannerView, pipButton, rootLayout, topControls, tveLogo,
                    videoPlayerContainer);
        }
        // The message ends with the full resource name of the missing view, for example
        // ":id/video_player_container".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
