// Stand-in for the Brightcove player SDK, which is not served: on-screen controls from a layout, with a seek bar and timed hiding.
package com.brightcove.player.mediacontroller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.brightcove.player.view.BrightcoveVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Inflates the given layout over the video view. Its first SeekBar follows the position and seeks
 * on "seekbarDraggingStop"; views named play, rew and ff (by resource name) play/pause and move
 * 10 s. Emits didShowMediaControls / didHideMediaControls.
 */
public class BrightcoveMediaController {
    private static final int SEEK_STEP_MS = 10000;
    private final BrightcoveVideoView videoView;
    private final View view;
    private final SeekBar seekBar;
    private final Runnable hideRunnable = this::hide;
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!showing) return;
            if (seekBar != null && !dragging) {
                seekBar.setMax(Math.max(videoView.getDuration(), 0));
                seekBar.setProgress(videoView.getCurrentPosition());
            }
            view.postDelayed(this, 500);
        }
    };
    private int showHideTimeout = 3000;
    private boolean showing;
    private boolean dragging;

    public BrightcoveMediaController(BrightcoveVideoView videoView, int layoutRes) {
        this.videoView = videoView;
        view = LayoutInflater.from(videoView.getContext()).inflate(layoutRes, videoView, false);
        view.setVisibility(View.GONE);
        seekBar = findSeekBar(view);
        onClick("play", v -> {
            if (videoView.isPlaying()) videoView.pause();
            else videoView.start();
        });
        onClick("rew", v -> videoView.seekTo(Math.max(videoView.getCurrentPosition() - SEEK_STEP_MS, 0)));
        onClick("ff", v -> videoView.seekTo(videoView.getCurrentPosition() + SEEK_STEP_MS));
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (!fromUser) return;
                    show();
                    videoView.getEventEmitter().emit("seekbarDraggingProgress", seekPosition(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                    dragging = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    videoView.getEventEmitter().emit("seekbarDraggingStop", seekPosition(bar.getProgress()));
                }
            });
        }
        videoView.getEventEmitter().on("seekbarDraggingStop", event -> {
            dragging = false;
            if (videoView.getMediaController() != this || seekBar == null) return;
            Object position = event.getProperties().get("seekPosition");
            videoView.seekTo(position instanceof Number ? ((Number) position).intValue() : seekBar.getProgress());
        });
    }

    /** The inflated controls, added to the video view by setMediaController. */
    public View getView() {
        return view;
    }

    public void show() {
        if (!showing) {
            showing = true;
            view.setVisibility(View.VISIBLE);
            videoView.getEventEmitter().emit("didShowMediaControls");
            view.post(progressRunnable);
        }
        view.removeCallbacks(hideRunnable);
        if (showHideTimeout > 0) view.postDelayed(hideRunnable, showHideTimeout);
    }

    public void hide() {
        view.removeCallbacks(hideRunnable);
        if (!showing) return;
        showing = false;
        view.setVisibility(View.GONE);
        videoView.getEventEmitter().emit("didHideMediaControls");
    }

    public boolean isShowing() {
        return showing;
    }

    /** Milliseconds the controls stay after the last show(); 0 keeps them. */
    public void setShowHideTimeout(int timeoutMs) {
        showHideTimeout = timeoutMs;
    }

    public SeekBar getBrightcoveSeekBar() {
        return seekBar;
    }

    public <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    private void onClick(String idName, View.OnClickListener listener) {
        int id = view.getResources().getIdentifier(idName, "id", view.getContext().getPackageName());
        View button = id == 0 ? null : view.findViewById(id);
        if (button != null) button.setOnClickListener(listener);
    }

    private static Map<String, Object> seekPosition(int position) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("seekPosition", position);
        return properties;
    }

    private static SeekBar findSeekBar(View view) {
        if (view instanceof SeekBar) return (SeekBar) view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            SeekBar found = findSeekBar(group.getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
