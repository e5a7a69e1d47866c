// Stand-in for the Brightcove player SDK, which is not served: the video view, a playlist played through ExoPlayer with its event bus.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.brightcove.player.analytics.Analytics;
import com.brightcove.player.controller.BrightcoveClosedCaptioningController;
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The first video added is opened (didSetVideo, then didSetSource); at "completed" the next one in
 * the list is. finishInitialization starts the events; it runs after inflation, or is called by
 * the owner of a view built in code.
 */
public class BrightcoveVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private final EventEmitter eventEmitter = new EventEmitterImpl();
    private final ExoPlayerVideoDisplayComponent videoDisplay;
    private final BrightcoveClosedCaptioningController closedCaptioningController;
    private final Analytics analytics = new Analytics();
    private final List<Video> playlist = new ArrayList<>();
    private Video currentVideo;
    private BrightcoveMediaController mediaController;
    private boolean initialized;

    public BrightcoveVideoView(Context context) {
        this(context, null);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        SurfaceView surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoDisplay = new ExoPlayerVideoDisplayComponent(surface, eventEmitter);
        closedCaptioningController = new BrightcoveClosedCaptioningController(this);
        setFocusable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        finishInitialization();
    }

    public void finishInitialization() {
        if (initialized) return;
        initialized = true;
        videoDisplay.startListening();
        eventEmitter.on("completed", event -> {
            int index = playlist.indexOf(currentVideo);
            if (index >= 0 && index + 1 < playlist.size()) open(playlist.get(index + 1));
        });
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public ExoPlayerVideoDisplayComponent getVideoDisplay() {
        return videoDisplay;
    }

    /** The playback engine: the display component. */
    public ExoPlayerVideoDisplayComponent getPlayback() {
        return videoDisplay;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public BrightcoveClosedCaptioningController getClosedCaptioningController() {
        return closedCaptioningController;
    }

    public BrightcoveClosedCaptioningController getBrightcoveClosedCaptioningController() {
        return closedCaptioningController;
    }

    public void setMediaController(BrightcoveMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
            removeView(mediaController.getView());
        }
        mediaController = controller;
        if (controller != null) addView(controller.getView());
    }

    public BrightcoveMediaController getMediaController() {
        return mediaController;
    }

    public BrightcoveMediaController getBrightcoveMediaController() {
        return mediaController;
    }

    /** Listens on this view's emitter; returns the token. */
    public int addListener(String eventType, com.brightcove.player.event.EventListener listener) {
        return eventEmitter.on(eventType, listener);
    }

    public void add(Video video) {
        playlist.add(video);
        if (currentVideo == null) open(video);
    }

    public void clear() {
        playlist.clear();
        currentVideo = null;
        videoDisplay.clear();
    }

    public Video getCurrentVideo() {
        return currentVideo;
    }

    private void open(Video video) {
        currentVideo = video;
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        eventEmitter.emit("didSetVideo", properties);
        Source source = video.getFirstSource();
        if (source == null) {
            properties.put("errorMessage", "The video has no source: " + video);
            eventEmitter.emit("error", properties);
            return;
        }
        properties.put("source", source);
        eventEmitter.emit("didSetSource", properties);
        videoDisplay.openSource(video, source);
    }

    public void stopPlayback() {
        exoPlayer().stop();
        eventEmitter.emit("didStop");
    }

    public void seekToLive() {
        exoPlayer().seekToDefaultPosition();
    }

    public long getDurationLong() {
        long duration = exoPlayer().getDuration();
        return duration == C.TIME_UNSET ? -1L : duration;
    }

    @Override
    public void start() {
        exoPlayer().play();
    }

    @Override
    public void pause() {
        exoPlayer().pause();
    }

    @Override
    public int getDuration() {
        return (int) getDurationLong();
    }

    @Override
    public int getCurrentPosition() {
        return (int) exoPlayer().getCurrentPosition();
    }

    @Override
    public void seekTo(int positionMs) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("seekPosition", positionMs);
        eventEmitter.emit("seekTo", properties);
        exoPlayer().seekTo(positionMs);
    }

    @Override
    public boolean isPlaying() {
        return exoPlayer().isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return videoDisplay.getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return exoPlayer().isCurrentMediaItemSeekable();
    }

    @Override
    public boolean canSeekForward() {
        return exoPlayer().isCurrentMediaItemSeekable();
    }

    @Override
    public int getAudioSessionId() {
        return exoPlayer().getAudioSessionId();
    }

    /** A tap shows or hides the controls. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mediaController == null) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mediaController.isShowing()) mediaController.hide();
            else mediaController.show();
        }
        return true;
    }

    /** A released key other than Back shows the controls, or keeps them up. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = super.dispatchKeyEvent(event);
        if (mediaController != null && event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() != KeyEvent.KEYCODE_BACK) mediaController.show();
        return handled;
    }

    private ExoPlayer exoPlayer() {
        return videoDisplay.getExoPlayer();
    }
}
