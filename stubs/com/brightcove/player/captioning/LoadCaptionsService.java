// Stand-in for the Brightcove player SDK, which is not served: reads a caption document and emits it.
package com.brightcove.player.captioning;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import com.brightcove.player.event.EventEmitter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Emits "didLoadCaptions" with "captionsUri", "captionsType" and the document text as "captionsText". */
public class LoadCaptionsService {
    protected final EventEmitter eventEmitter;
    protected final ContentResolver contentResolver;

    public LoadCaptionsService(EventEmitter eventEmitter, ContentResolver contentResolver) {
        this.eventEmitter = eventEmitter;
        this.contentResolver = contentResolver;
    }

    public void loadCaptions(final Uri uri, final String type) {
        new Thread(() -> {
            try (InputStream in = open(uri)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                Map<String, Object> properties = new HashMap<>();
                properties.put("captionsUri", uri);
                properties.put("captionsType", type);
                properties.put("captionsText", out.toString("UTF-8"));
                eventEmitter.emit("didLoadCaptions", properties);
            } catch (Exception e) {
                Log.w("LoadCaptionsService", "Captions not loaded from " + uri, e);
            }
        }, "LoadCaptionsService").start();
    }

    /** http(s) through a URL connection; other schemes (content, file) through the content resolver. */
    protected InputStream open(Uri uri) throws Exception {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) return new URL(uri.toString()).openStream();
        return contentResolver.openInputStream(uri);
    }
}
