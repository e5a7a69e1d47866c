// Stand-in for the Brightcove player SDK, which is not served: downloads videos for offline play and finds the downloaded copies.
package com.brightcove.player.edge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.drm.CustomerRightsTokenConfig;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.DownloadManager;
import com.brightcove.player.network.DownloadStatus;
import com.brightcove.player.offline.MediaDownloadable;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractOfflineCatalog {
    /** Gives the folder that downloaded files go to. */
    public interface DownloadFileCreator {
        File getDownloadDirectory();
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /** Downloadables prepared by getMediaFormatTracksAvailable, by video id, used by downloadVideo. */
    private final ConcurrentHashMap<String, MediaDownloadable> mediaDownloadableCache = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final DownloadManager downloads;
    private final DownloadFileCreator fileCreator;
    private boolean meteredDownloadAllowed = true;
    private boolean mobileDownloadAllowed = true;
    private boolean roamingDownloadAllowed = true;

    protected AbstractOfflineCatalog(Context context, DownloadFileCreator fileCreator) {
        this.downloads = DownloadManager.getInstance(context);
        this.fileCreator = fileCreator;
    }

    public void setMeteredDownloadAllowed(boolean allowed) {
        meteredDownloadAllowed = allowed;
    }

    public boolean isMeteredDownloadAllowed() {
        return meteredDownloadAllowed;
    }

    public void setMobileDownloadAllowed(boolean allowed) {
        mobileDownloadAllowed = allowed;
    }

    public boolean isMobileDownloadAllowed() {
        return mobileDownloadAllowed;
    }

    public void setRoamingDownloadAllowed(boolean allowed) {
        roamingDownloadAllowed = allowed;
    }

    public boolean isRoamingDownloadAllowed() {
        return roamingDownloadAllowed;
    }

    public void addDownloadEventListener(MediaDownloadable.DownloadEventListener listener) {
        downloads.addListener(listener);
    }

    public void pauseVideoDownload(String videoId) {
        downloads.pause(videoId);
    }

    public void resumeVideoDownload(String videoId) {
        downloads.resume(videoId);
    }

    public void deleteVideo(String videoId) {
        downloads.delete(videoId);
    }

    public void deleteVideo(Video video) {
        downloads.delete(video.getId());
    }

    public List<Video> findAllQueuedVideoDownload() {
        return downloads.findQueued();
    }

    public DownloadStatus getVideoDownloadStatus(String videoId) {
        return downloads.getStatus(videoId);
    }

    /** Answers the downloaded video (an offline copy once complete), or null when it was never requested. */
    public void findOfflineVideoById(final String videoId, final OfflineCallback<Video> callback) {
        EXECUTOR.execute(() -> {
            try {
                final Video video = downloads.findVideo(videoId);
                main.post(() -> callback.onSuccess(video));
            } catch (final Exception e) {
                main.post(() -> callback.onFailure(e));
            }
        });
    }

    public void getMediaFormatTracksAvailable(final Video video, final MediaDownloadable.MediaFormatListener listener) {
        final MediaDownloadable downloadable = new MediaDownloadable(video);
        main.post(() -> listener.onResult(downloadable, downloadable.getAvailableFormats()));
    }

    public void downloadVideo(final Video video, final OfflineCallback<DownloadStatus> callback) {
        EXECUTOR.execute(() -> {
            try {
                String id = video.getId();
                if (id == null) throw new IllegalArgumentException("Video has no id: " + video);
                MediaDownloadable downloadable = mediaDownloadableCache.remove(id);
                // Only the one file at this URL is fetched, whereas Brightcove's catalog downloads
                // the chosen audio, video and caption tracks of the stream.
                String url = (downloadable != null ? downloadable : new MediaDownloadable(video)).getDownloadUrl();
                if (url == null) throw new IllegalArgumentException("Video has no source: " + video);
                File file = new File(fileCreator.getDownloadDirectory(), id.replaceAll("[^A-Za-z0-9._-]", "_") + extension(url));
                final DownloadStatus status = downloads.enqueue(video, url, file,
                        meteredDownloadAllowed, mobileDownloadAllowed, roamingDownloadAllowed);
                main.post(() -> callback.onSuccess(status));
            } catch (final Exception e) {
                main.post(() -> callback.onFailure(e));
            }
        });
    }

    /**
     * Asks the Widevine licence server named in the video's source for a licence, with the video's
     * "widevineHeaders"; the listener gets "odrmLicenseAcquired" when the server accepts, else
     * "odrmLicenseError".
     */
    public void requestPurchaseLicense(final Video video, final EventListener listener, CustomerRightsTokenConfig config) {
        // The config is ignored here, unlike in Brightcove's catalog, which uses it to build the
        // licence request.
        EXECUTOR.execute(() -> {
            Map<String, Object> properties = new HashMap<>();
            properties.put("video", video);
            String type = "odrmLicenseError";
            try {
                Source source = video.getFirstSource();
                String licenseUrl = source == null ? null : source.getWidevineLicenseUrl();
                if (licenseUrl == null) throw new IllegalArgumentException("No Widevine licence URL for " + video);
                HttpURLConnection connection = (HttpURLConnection) new URL(licenseUrl).openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                Object headers = video.getProperties().get("widevineHeaders");
                if (headers instanceof Map) {
                    for (Map.Entry<?, ?> header : ((Map<?, ?>) headers).entrySet()) {
                        connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                    }
                }
                // The request body is empty and the response body is never read, so no offline
                // licence is stored and only the HTTP status decides the event; Brightcove's
                // catalog sends a Widevine key request and keeps the offline licence it gets back.
                try (OutputStream out = connection.getOutputStream()) {
                    out.flush();
                }
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code / 100 != 2) throw new IllegalStateException("Licence server answered HTTP " + code);
                type = "odrmLicenseAcquired";
            } catch (Exception e) {
                properties.put("error", e);
            }
            final Event event = new Event(type, properties);
            main.post(() -> listener.processEvent(event));
        });
    }

    private static String extension(String url) {
        String path = android.net.Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot);
    }
}
