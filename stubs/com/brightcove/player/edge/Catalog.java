// Stand-in for the Brightcove player SDK, which is not served: looks a video up on the playback API at the base URL given.
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** GET {baseURL}/accounts/{account}/videos/{id} with the policy key; the JSON's sources become the video's. */
public class Catalog {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String accountId;
    private final String baseUrl;
    private final String policy;

    private Catalog(Builder builder) {
        this.accountId = builder.accountId;
        this.baseUrl = builder.baseUrl;
        this.policy = builder.policy;
    }

    public void findVideoByID(final String videoId, final VideoListener listener) {
        EXECUTOR.execute(() -> {
            try {
                final Video video = fetch(videoId);
                main.post(() -> listener.onVideo(video));
            } catch (final Exception e) {
                main.post(() -> listener.onError(Collections.singletonList(new CatalogError(String.valueOf(e)))));
            }
        });
    }

    private Video fetch(String videoId) throws Exception {
        URL url = new URL(baseUrl + "/accounts/" + URLEncoder.encode(accountId, "UTF-8")
                + "/videos/" + URLEncoder.encode(videoId, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Accept", "application/json;pk=" + policy);
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) throw new IllegalStateException("HTTP " + code + " for " + url);
            return toVideo(new JSONObject(read(connection.getInputStream())));
        } finally {
            connection.disconnect();
        }
    }

    private static Video toVideo(JSONObject json) throws Exception {
        Map<String, Object> properties = new HashMap<>();
        properties.put(Video.Fields.ID, json.optString("id", null));
        properties.put(Video.Fields.NAME, json.optString("name", null));
        properties.put(Video.Fields.DESCRIPTION, json.optString("description", null));
        Set<SourceCollection> collections = new LinkedHashSet<>();
        JSONArray sources = json.optJSONArray("sources");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject item = sources.getJSONObject(i);
            String src = item.optString("src", null);
            if (src == null) continue;
            DeliveryType type = deliveryType(item.optString("type"), item.optString("container"));
            Source source = new Source(src, type);
            JSONObject keySystems = item.optJSONObject("key_systems");
            if (keySystems != null) source.getProperties().put("key_systems", toMap(keySystems));
            collections.add(new SourceCollection(source, type));
        }
        return new Video(properties, collections, new ArrayList<>());
    }

    static DeliveryType deliveryType(String mimeType, String container) {
        String type = mimeType.toLowerCase();
        if (type.contains("dash")) return DeliveryType.DASH;
        if (type.contains("mpegurl")) return DeliveryType.HLS;
        if (type.contains("mp4") || "MP4".equalsIgnoreCase(container)) return DeliveryType.MP4;
        return DeliveryType.UNKNOWN;
    }

    private static Map<String, Object> toMap(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }

    static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    public static class Builder {
        private final String accountId;
        /**
         * Left empty unless setBaseURL is called, unlike the SDK, whose builder defaults to the
         * public Brightcove Playback API. Here fetch would then build a URL starting with
         * "/accounts/", which the URL constructor rejects, so the lookup ends in onError.
         */
        private String baseUrl = "";
        private String policy = "";

        public Builder(EventEmitter eventEmitter, String accountId) {
            this.accountId = accountId;
        }

        public Builder setBaseURL(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setPolicy(String policy) {
            this.policy = policy;
            return this;
        }

        public Catalog build() {
            return new Catalog(this);
        }
    }
}
