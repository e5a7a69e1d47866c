// Stand-in for the Brightcove player SDK, which is not served: what to download for one video.
package com.brightcove.player.offline;

import android.os.Bundle;

import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.DownloadStatus;

import java.io.Serializable;
import java.util.Map;

public class MediaDownloadable {
    /** Bundle key of the URL picked for download. */
    public static final String KEY_SOURCE_URL = "sourceUrl";

    public interface DownloadEventListener {
        void onDownloadRequested(Video video);

        void onDownloadStarted(Video video, long downloadId, Map<String, Serializable> mediaProperties);

        void onDownloadProgress(Video video, DownloadStatus status);

        void onDownloadPaused(Video video, DownloadStatus status);

        void onDownloadCompleted(Video video, DownloadStatus status);

        void onDownloadFailed(Video video, DownloadStatus status);

        void onDownloadCanceled(Video video);

        void onDownloadDeleted(Video video);
    }

    public interface MediaFormatListener {
        void onResult(MediaDownloadable mediaDownloadable, Bundle configurationBundle);
    }

    private final Video video;
    private Bundle configurationBundle = new Bundle();

    public MediaDownloadable(Video video) {
        this.video = video;
    }

    public Video getVideo() {
        return video;
    }

    /** The formats offered for this video: its first source. */
    public Bundle getAvailableFormats() {
        Bundle bundle = new Bundle();
        Source source = video.getFirstSource();
        if (source != null) bundle.putString(KEY_SOURCE_URL, source.getUrl());
        return bundle;
    }

    public Bundle getConfigurationBundle() {
        return configurationBundle;
    }

    public void setConfigurationBundle(Bundle configurationBundle) {
        this.configurationBundle = configurationBundle == null ? new Bundle() : configurationBundle;
    }

    /** The URL chosen in the configuration bundle, else the video's first source. */
    public String getDownloadUrl() {
        String url = configurationBundle.getString(KEY_SOURCE_URL);
        if (url != null) return url;
        Source source = video.getFirstSource();
        return source == null ? null : source.getUrl();
    }
}
