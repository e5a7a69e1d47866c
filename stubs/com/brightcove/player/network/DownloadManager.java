// Stand-in for the Brightcove player SDK, which is not served: downloads video files from their URLs, kept in the "DownloadRequest" table.
package com.brightcove.player.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.offline.MediaDownloadable.DownloadEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request per video id. Status codes are those of {@link DownloadStatus}. A request runs only
 * on a network its stored flags allow; otherwise it waits until queueNextBatch finds one.
 */
public class DownloadManager {
    private static final String TABLE = "DownloadRequest";
    private static DownloadManager instance;

    private final Context context;
    private final SQLiteDatabase db;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService workers = Executors.newFixedThreadPool(2);
    private final Set<DownloadEventListener> listeners = new CopyOnWriteArraySet<>();
    /** Ids of requests handed to a worker; the value asks the worker to stop. */
    private final Map<String, Boolean> running = new ConcurrentHashMap<>();

    public static synchronized DownloadManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new DownloadManager(app);
        return instance;
    }

    private DownloadManager(Context context) {
        this.context = context;
        db = context.openOrCreateDatabase("default", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (videoId TEXT PRIMARY KEY, name TEXT,"
                + " description TEXT, deliveryType TEXT, url TEXT, localPath TEXT, status INTEGER,"
                + " bytesDownloaded INTEGER, totalBytes INTEGER, reason INTEGER, allowedOverMetered INTEGER,"
                + " allowedOverMobile INTEGER, allowedOverRoaming INTEGER)");
        // Requests cut off by the end of the process wait for the next batch.
        ContentValues values = new ContentValues();
        values.put("status", DownloadStatus.STATUS_PENDING);
        db.update(TABLE, values, "status = ?", new String[]{String.valueOf(DownloadStatus.STATUS_DOWNLOADING)});
        queueNextBatch();
    }

    public void addListener(DownloadEventListener listener) {
        listeners.add(listener);
    }

    public synchronized DownloadStatus enqueue(Video video, String url, File file, boolean metered, boolean mobile, boolean roaming) {
        stop(video.getId());
        Source source = video.getFirstSource();
        ContentValues values = new ContentValues();
        values.put("videoId", video.getId());
        values.put("name", video.getName());
        Object description = video.getProperties().get(Video.Fields.DESCRIPTION);
        values.put("description", description == null ? null : description.toString());
        values.put("deliveryType", (source == null ? DeliveryType.UNKNOWN : source.getDeliveryType()).name());
        values.put("url", url);
        values.put("localPath", file.getAbsolutePath());
        values.put("status", DownloadStatus.STATUS_PENDING);
        values.put("bytesDownloaded", 0L);
        values.put("totalBytes", 0L);
        values.put("reason", 0);
        values.put("allowedOverMetered", metered ? 1 : 0);
        values.put("allowedOverMobile", mobile ? 1 : 0);
        values.put("allowedOverRoaming", roaming ? 1 : 0);
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        file.delete();
        final Video requested = findVideo(video.getId());
        main.post(() -> { for (DownloadEventListener l : listeners) l.onDownloadRequested(requested); });
        queueNextBatch();
        return getStatus(video.getId());
    }

    public synchronized void pause(String videoId) {
        int code = getStatus(videoId).getCode();
        if (code != DownloadStatus.STATUS_PENDING && code != DownloadStatus.STATUS_DOWNLOADING
                && code != DownloadStatus.STATUS_WAITING_FOR_NETWORK) return;
        setStatus(videoId, DownloadStatus.STATUS_PAUSED, 0);
        if (!stop(videoId)) notify(videoId, DownloadStatus.STATUS_PAUSED);
    }

    public synchronized void resume(String videoId) {
        int code = getStatus(videoId).getCode();
        if (code != DownloadStatus.STATUS_PAUSED && code != DownloadStatus.STATUS_ERROR) return;
        setStatus(videoId, DownloadStatus.STATUS_PENDING, 0);
        queueNextBatch();
    }

    public synchronized void delete(String videoId) {
        final Video video = findVideo(videoId);
        if (video == null) return;
        boolean wasRunning = stop(videoId);
        String path = queryString("localPath", videoId);
        if (path != null) new File(path).delete();
        db.delete(TABLE, "videoId = ?", new String[]{videoId});
        main.post(() -> {
            for (DownloadEventListener l : listeners) {
                if (wasRunning) l.onDownloadCanceled(video);
                l.onDownloadDeleted(video);
            }
        });
    }

    public synchronized DownloadStatus getStatus(String videoId) {
        try (Cursor c = db.query(TABLE, new String[]{"status", "bytesDownloaded", "totalBytes", "reason"},
                "videoId = ?", new String[]{videoId}, null, null, null)) {
            if (!c.moveToFirst()) return new DownloadStatus();
            return new DownloadStatus(c.getInt(0), c.getLong(1), c.getLong(2), c.getInt(3));
        }
    }

    /** The stored video; an offline copy playing the local file once the download is complete. */
    public synchronized Video findVideo(String videoId) {
        try (Cursor c = db.query(TABLE, new String[]{"name", "description", "deliveryType", "url", "localPath", "status"},
                "videoId = ?", new String[]{videoId}, null, null, null)) {
            if (!c.moveToFirst()) return null;
            File file = new File(c.getString(4));
            boolean offline = c.getInt(5) == DownloadStatus.STATUS_COMPLETE && file.exists();
            DeliveryType type = DeliveryType.valueOf(c.getString(2));
            Source source = new Source(offline ? Uri.fromFile(file).toString() : c.getString(3), type);
            Map<String, Object> properties = new HashMap<>();
            properties.put(Video.Fields.ID, videoId);
            properties.put(Video.Fields.NAME, c.getString(0));
            properties.put(Video.Fields.DESCRIPTION, c.getString(1));
            properties.put(Video.Fields.OFFLINE_COPY, offline);
            return new Video(properties, Collections.singleton(new SourceCollection(source, type)), new ArrayList<>());
        }
    }

    /** Videos whose download is not complete. */
    public synchronized List<Video> findQueued() {
        List<Video> videos = new ArrayList<>();
        try (Cursor c = db.query(TABLE, new String[]{"videoId"}, "status != ?",
                new String[]{String.valueOf(DownloadStatus.STATUS_COMPLETE)}, null, null, null)) {
            while (c.moveToNext()) videos.add(findVideo(c.getString(0)));
        }
        return videos;
    }

    /** Starts waiting requests on a network they allow, and stops running ones it does not. */
    private synchronized void queueNextBatch() {
        List<String> ids = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        List<Boolean> allowed = new ArrayList<>();
        try (Cursor c = db.query(TABLE, new String[]{"videoId", "status", "allowedOverMetered", "allowedOverMobile", "allowedOverRoaming"},
                "status IN (?, ?, ?)", new String[]{String.valueOf(DownloadStatus.STATUS_PENDING),
                        String.valueOf(DownloadStatus.STATUS_DOWNLOADING), String.valueOf(DownloadStatus.STATUS_WAITING_FOR_NETWORK)},
                null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
                codes.add(c.getInt(1));
                allowed.add(isAllowed(c.getInt(2) == 1, c.getInt(3) == 1, c.getInt(4) == 1));
            }
        }
        for (int i = 0; i < ids.size(); i++) {
            final String id = ids.get(i);
            if (!allowed.get(i)) {
                if (codes.get(i) != DownloadStatus.STATUS_WAITING_FOR_NETWORK) {
                    setStatus(id, DownloadStatus.STATUS_WAITING_FOR_NETWORK, 0);
                    if (!stop(id)) notify(id, DownloadStatus.STATUS_WAITING_FOR_NETWORK);
                }
            } else if (!running.containsKey(id)) {
                running.put(id, false);
                setStatus(id, DownloadStatus.STATUS_DOWNLOADING, 0);
                workers.execute(() -> download(id));
            }
        }
    }

    private boolean isAllowed(boolean metered, boolean mobile, boolean roaming) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return false;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE && !mobile) return false;
        if (info.isRoaming() && !roaming) return false;
        return metered || !cm.isActiveNetworkMetered();
    }

    /** Asks a running worker to stop; false when none runs. */
    private boolean stop(String videoId) {
        if (videoId == null || !running.containsKey(videoId)) return false;
        running.put(videoId, true);
        return true;
    }

    /**
     * This stub downloads a video by copying the bytes at one URL into one local file.
     * Brightcove's SDK downloads the video's media for offline play, but a DASH or HLS manifest
     * URL given here yields only the manifest file.
     */
    private void download(String id) {
        String url = queryString("url", id);
        String path = queryString("localPath", id);
        if (url == null || path == null) {
            running.remove(id);
            return;
        }
        File file = new File(path);
        long have = file.exists() ? file.length() : 0L;
        long total = 0L;
        try {
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (have > 0) connection.setRequestProperty("Range", "bytes=" + have + "-");
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code / 100 != 2) throw new IllegalStateException("HTTP " + code + " for " + url);
                if (code != HttpURLConnection.HTTP_PARTIAL) have = 0L;
            } else {
                have = 0L;
            }
            long length = connection.getContentLengthLong();
            total = length >= 0 ? have + length : 0L;
            if (have == 0L) {
                final Video video = findVideo(id);
                final long downloadId = DatabaseUtils.longForQuery(db, "SELECT rowid FROM " + TABLE + " WHERE videoId = ?", new String[]{id});
                main.post(() -> { for (DownloadEventListener l : listeners) l.onDownloadStarted(video, downloadId, new HashMap<String, Serializable>()); });
            }
            long lastReport = 0L;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, have > 0)) {
                byte[] buffer = new byte[65536];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    have += n;
                    if (Boolean.TRUE.equals(running.get(id))) break;
                    if (System.currentTimeMillis() - lastReport > 500) {
                        lastReport = System.currentTimeMillis();
                        progress(id, have, total, DownloadStatus.STATUS_DOWNLOADING);
                    }
                }
            }
            synchronized (this) {
                if (Boolean.TRUE.equals(running.remove(id))) {
                    stopped(id, have, total);
                } else {
                    progress(id, have, have, DownloadStatus.STATUS_COMPLETE);
                }
            }
        } catch (Exception e) {
            synchronized (this) {
                if (Boolean.TRUE.equals(running.remove(id))) {
                    stopped(id, have, total);
                } else {
                    setStatus(id, DownloadStatus.STATUS_ERROR, android.R.string.VideoView_error_text_unknown);
                    notify(id, DownloadStatus.STATUS_ERROR);
                }
            }
        }
    }

    /** A worker stopped on request: pause, delete, the network, or a new request for the same video. */
    private void stopped(String id, long have, long total) {
        int code = getStatus(id).getCode();
        if (code == DownloadStatus.STATUS_PENDING) queueNextBatch();
        else if (code != DownloadStatus.STATUS_NOT_QUEUED) progress(id, have, total, code);
    }

    private synchronized void progress(String id, long have, long total, int code) {
        ContentValues values = new ContentValues();
        values.put("bytesDownloaded", have);
        values.put("totalBytes", total);
        values.put("status", code);
        db.update(TABLE, values, "videoId = ?", new String[]{id});
        notify(id, code);
    }

    private void setStatus(String id, int code, int reason) {
        ContentValues values = new ContentValues();
        values.put("status", code);
        values.put("reason", reason);
        db.update(TABLE, values, "videoId = ?", new String[]{id});
    }

    private synchronized void notify(String id, int code) {
        final Video video = findVideo(id);
        final DownloadStatus status = getStatus(id);
        if (video == null) return;
        main.post(() -> {
            for (DownloadEventListener l : listeners) {
                if (code == DownloadStatus.STATUS_COMPLETE) l.onDownloadCompleted(video, status);
                else if (code == DownloadStatus.STATUS_ERROR) l.onDownloadFailed(video, status);
                else if (code == DownloadStatus.STATUS_PAUSED || code == DownloadStatus.STATUS_WAITING_FOR_NETWORK) l.onDownloadPaused(video, status);
                else l.onDownloadProgress(video, status);
            }
        });
    }

    private synchronized String queryString(String column, String videoId) {
        try (Cursor c = db.query(TABLE, new String[]{column}, "videoId = ?", new String[]{videoId}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
