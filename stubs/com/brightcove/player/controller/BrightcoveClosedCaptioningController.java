// Stand-in for the Brightcove player SDK, which is not served: picks, saves and loads the captions of the current video.
package com.brightcove.player.controller;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.captioning.LoadCaptionsService;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;

import java.util.List;

/**
 * Caption sources are the video's "captionSources" property, a list of (Uri, format) pairs. The
 * choice is saved in the default shared preferences: "captioning_enabled" and "captioning_locale".
 */
public class BrightcoveClosedCaptioningController {
    private static final String KEY_ENABLED = "captioning_enabled";
    private static final String KEY_LOCALE = "captioning_locale";

    private final BrightcoveVideoView videoView;
    private final SharedPreferences preferences;
    private LoadCaptionsService loadCaptionsService;

    public BrightcoveClosedCaptioningController(BrightcoveVideoView videoView) {
        this.videoView = videoView;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(videoView.getContext());
        this.loadCaptionsService = new LoadCaptionsService(videoView.getEventEmitter(), videoView.getContext().getContentResolver());
    }

    public EventEmitter getEventEmitter() {
        return videoView.getEventEmitter();
    }

    public boolean checkIfCaptionsExist(Video video) {
        List<?> sources = captionSources(video);
        return sources != null && !sources.isEmpty();
    }

    public boolean isCaptioningEnabled() {
        return preferences.getBoolean(KEY_ENABLED, false);
    }

    public void saveClosedCaptioningState(boolean enabled) {
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public void setLocaleCode(String localeCode) {
        if (localeCode == null) preferences.edit().remove(KEY_LOCALE).apply();
        else preferences.edit().putString(KEY_LOCALE, localeCode).apply();
    }

    /** Turns captions on with source number {@code index}, counted from 1, and loads it. */
    public void selectCaptions(int index) {
        List<Pair<Uri, BrightcoveCaptionFormat>> sources = captionSources(videoView.getCurrentVideo());
        if (sources == null || index < 1 || index > sources.size()) return;
        Pair<Uri, BrightcoveCaptionFormat> source = sources.get(index - 1);
        saveClosedCaptioningState(true);
        setLocaleCode(source.second.language());
        loadCaptionsService.loadCaptions(source.first, source.second.type());
    }

    @SuppressWarnings("unchecked")
    private static List<Pair<Uri, BrightcoveCaptionFormat>> captionSources(Video video) {
        Object sources = video == null ? null : video.getProperties().get("captionSources");
        return sources instanceof List ? (List<Pair<Uri, BrightcoveCaptionFormat>>) sources : null;
    }
}
