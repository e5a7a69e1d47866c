// Stand-in for the Brightcove player SDK, which is not served: a video with its properties and sources.
package com.brightcove.player.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Video {
    public static final class Fields {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        /** Set on videos the offline catalog serves from a downloaded file. */
        public static final String OFFLINE_COPY = "offlineCopy";

        private Fields() {
        }
    }

    public enum ProjectionFormat {
        NORMAL
    }

    private final Map<String, Object> properties;
    private final Set<SourceCollection> sourceCollections;
    private final List<Object> cuePoints;

    public Video(Map<String, ?> properties, Set<SourceCollection> sourceCollections, List<Object> cuePoints) {
        this.properties = properties == null ? new HashMap<>() : new HashMap<>(properties);
        this.sourceCollections = sourceCollections == null ? new LinkedHashSet<>() : new LinkedHashSet<>(sourceCollections);
        this.cuePoints = cuePoints == null ? new ArrayList<>() : cuePoints;
    }

    public static Video createVideo(String url, DeliveryType deliveryType) {
        Set<SourceCollection> sources = Collections.singleton(new SourceCollection(new Source(url, deliveryType), deliveryType));
        return new Video(new HashMap<>(), sources, new ArrayList<>());
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getId() {
        Object id = properties.get(Fields.ID);
        return id == null ? null : id.toString();
    }

    public String getName() {
        Object name = properties.get(Fields.NAME);
        return name == null ? null : name.toString();
    }

    public Set<SourceCollection> getSourceCollections() {
        return sourceCollections;
    }

    public List<Object> getCuePoints() {
        return cuePoints;
    }

    /** The first source, or null when the video has none. */
    public Source getFirstSource() {
        for (SourceCollection collection : sourceCollections) {
            for (Source source : collection.getSources()) return source;
        }
        return null;
    }

    public boolean isOfflineCopy() {
        return Boolean.TRUE.equals(properties.get(Fields.OFFLINE_COPY));
    }

    @Override
    public String toString() {
        return "Video(" + getId() + ", " + getName() + ", " + getFirstSource() + ")";
    }
}
