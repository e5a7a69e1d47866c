// Stand-in for the Brightcove player SDK, which is not served: plays a video source through ExoPlayer and emits the player's events.
package com.brightcove.player.display;

import android.content.Context;
import android.view.SurfaceView;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.HashMap;
import java.util.Map;

/**
 * Emits readyToPlay, bufferingStarted/Completed, didPlay, didPause, didSeekTo, completed and error
 * (with "error", "errorMessage" and "errorCode"); listens for setVolume.
 */
public class ExoPlayerVideoDisplayComponent {
    private final EventEmitter eventEmitter;
    private final DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
    private final ExoPlayer exoPlayer;
    private Video video;
    private boolean ready;
    private boolean buffering;
    private boolean listening;

    public ExoPlayerVideoDisplayComponent(SurfaceView surfaceView, EventEmitter eventEmitter) {
        Context context = surfaceView.getContext();
        this.eventEmitter = eventEmitter;
        exoPlayer = new ExoPlayer.Builder(context)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSource.Factory(context, dataSourceFactory)))
                .build();
        exoPlayer.setVideoSurfaceView(surfaceView);
    }

    /** Starts turning the player's changes into events; once. */
    public void startListening() {
        if (listening) return;
        listening = true;
        // This stub hears only setVolume; the SDK's display component also acts on control events
        // such as play, pause and seekTo, which this one ignores, so playback here is driven only
        // through the ExoPlayer it exposes.
        eventEmitter.on("setVolume", event -> {
            Object volume = event.getProperties().get("volume");
            if (volume instanceof Number) exoPlayer.setVolume(((Number) volume).floatValue());
        });
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_BUFFERING) {
                    buffering = true;
                    emit("bufferingStarted", null);
                } else if (state == Player.STATE_READY) {
                    if (!ready) {
                        ready = true;
                        emit("readyToPlay", null);
                    }
                    if (buffering) {
                        buffering = false;
                        emit("bufferingCompleted", null);
                    }
                } else if (state == Player.STATE_ENDED) {
                    emit("completed", null);
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) emit("didPlay", null);
                else if (!exoPlayer.getPlayWhenReady()) emit("didPause", null);
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                if (reason != Player.DISCONTINUITY_REASON_SEEK) return;
                Map<String, Object> properties = new HashMap<>();
                properties.put("seekPosition", newPosition.positionMs);
                emit("didSeekTo", properties);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("error", error);
                properties.put("errorMessage", error.getMessage());
                properties.put("errorCode", error.errorCode);
                emit("error", properties);
            }
        });
    }

    /** Prepares the source; a source that ExoPlayer cannot take is reported as an "error" event. */
    public void openSource(Video video, Source source) {
        this.video = video;
        ready = false;
        buffering = false;
        try {
            MediaItem.Builder item = new MediaItem.Builder().setUri(source.getUrl());
            String mimeType = mimeType(source.getDeliveryType());
            // A downloaded source is the one file the stand-in's download manager fetched: ExoPlayer reads it as it finds it.
            if (mimeType != null && !source.getUrl().startsWith("file:")) item.setMimeType(mimeType);
            String licenseUrl = source.getWidevineLicenseUrl();
            if (licenseUrl != null) {
                MediaItem.DrmConfiguration.Builder drm = new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID).setLicenseUri(licenseUrl);
                Object headers = video.getProperties().get("widevineHeaders");
                if (headers instanceof Map) {
                    Map<String, String> requestHeaders = new HashMap<>();
                    for (Map.Entry<?, ?> header : ((Map<?, ?>) headers).entrySet()) {
                        requestHeaders.put(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                    }
                    drm.setLicenseRequestHeaders(requestHeaders);
                }
                item.setDrmConfiguration(drm.build());
            }
            exoPlayer.setMediaItem(item.build());
            exoPlayer.prepare();
        } catch (RuntimeException e) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("error", e);
            properties.put("errorMessage", e.getMessage());
            emit("error", properties);
        }
    }

    public void clear() {
        video = null;
        exoPlayer.stop();
        exoPlayer.clearMediaItems();
    }

    public ExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    public DataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }

    public boolean isLive() {
        return exoPlayer.isCurrentMediaItemLive();
    }

    public Format getVideoFormat() {
        return exoPlayer.getVideoFormat();
    }

    public int getBufferPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    private void emit(String type, Map<String, Object> properties) {
        Map<String, Object> all = properties == null ? new HashMap<>() : properties;
        all.put("video", video);
        eventEmitter.emit(type, all);
    }

    private static String mimeType(DeliveryType type) {
        switch (type) {
            case DASH: return MimeTypes.APPLICATION_MPD;
            case HLS: return MimeTypes.APPLICATION_M3U8;
            case MP4: return MimeTypes.VIDEO_MP4;
            default: return null;
        }
    }
}
